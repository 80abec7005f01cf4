/*
 * Carries one push message's id, title and type, all as strings. Nothing here parses or checks
 * them, so each value is read back exactly as it was set.
 */
package cn.quarelor.data_nantong.push;

/**
 * 推送消息：编号、标题和类型
 */
public class RemoteResultObj {

    private String pushId;
    private String msgTitle;
    private String type;

    public String getPushId() {
        return pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
