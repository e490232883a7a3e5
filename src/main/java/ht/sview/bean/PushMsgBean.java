/*
 * Holds one message record read from the server and can be serialized, for example into an Intent
 * extra. Only isread has a setter, so the read mark can be changed locally while every other field
 * stays as received. compareTo sorts records by createtime text in reverse.
 */
package ht.sview.bean;

import java.io.Serializable;

/**
 * One message record (record/list): a system push (msgtype with title, message, image, link) or a
 * social notice (nickname, photo, content, share). isread is 0 (unread) or 1 (read).
 * Ordered newest first by createtime.
 */
public class PushMsgBean implements Serializable, Comparable<PushMsgBean> {
    private static final long serialVersionUID = 1L;

    private String id;
    private String msgtype;
    private String title;
    private String message;
    private String content;
    private String imgurl;
    private String conurl;
    private String createtime;
    /**
     * An int, so a record without the key reads as 0, that is, unread.
     */
    private int isread;
    private String type;
    private String photo;
    private String nickname;
    /**
     * Java serialization needs every field to be serializable, and ShareBean is, through
     * ShareInfoBean.
     */
    private ShareBean share;

    public String getId() {
        return id;
    }

    public String getMsgtype() {
        return msgtype;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getContent() {
        return content;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getConurl() {
        return conurl;
    }

    public String getCreatetime() {
        return createtime;
    }

    public int getIsread() {
        return isread;
    }

    public void setIsread(int isread) {
        this.isread = isread;
    }

    public String getType() {
        return type;
    }

    public String getPhoto() {
        return photo;
    }

    public String getNickname() {
        return nickname;
    }

    public ShareBean getShare() {
        return share;
    }

    @Override
    public int compareTo(PushMsgBean other) {
        // Nulls become "" and sort last. Equal times give 0, so a stable sort keeps those records
        // in their incoming order.
        String a = createtime == null ? "" : createtime;
        String b = other.createtime == null ? "" : other.createtime;
        return b.compareTo(a);
    }

    public static class ShareBean extends ShareInfoBean {
        private static final long serialVersionUID = 1L;
    }
}
