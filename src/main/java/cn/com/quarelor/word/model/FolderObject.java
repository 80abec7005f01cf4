/*
 * Plain holder for one folder: its numeric id, its title and its count, all set after construction
 * through setters.
 */
package cn.com.quarelor.word.model;

/**
 * 文件夹及其中的文件数
 */
public class FolderObject {

    private long folderId;
    private String folderTitle;
    private int count;

    public long getFolderId() {
        return folderId;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    public String getFolderTitle() {
        return folderTitle;
    }

    public void setFolderTitle(String folderTitle) {
        this.folderTitle = folderTitle;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
