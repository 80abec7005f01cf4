/*
 * Holds one notice from the statistics query. Only title and fjlj have getters: title names the
 * PDF screen, and a non-empty fjlj is the attachment path. content, id and noticeType_id can be
 * set but are not read back here.
 */
package cn.quarelor.data_nantong.model;

/**
 * 统计查询的公告通知
 */
public class CountSecondInfo {

    private String content;
    private String id;
    private String noticeType_id;
    private String title;
    /** 附件地址(PDF) */
    private String fjlj;

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNoticeType_id(String noticeType_id) {
        this.noticeType_id = noticeType_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFjlj() {
        return fjlj;
    }

    public void setFjlj(String fjlj) {
        this.fjlj = fjlj;
    }
}
