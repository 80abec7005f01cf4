/*
 * Plain holder for a bookmarked page, with no logic of its own. It keeps fid, the id of the file
 * it belongs to, the page number, a title, and the creation time as text rather than a Date.
 */
package cn.com.quarelor.word.model;

/**
 * 文件某一页的收藏
 */
public class FavFileObject {

    private int fid;
    private int fileId;
    private int page;
    private String title;
    private String createDate;

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
}
