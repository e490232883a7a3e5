/*
 * Holds the fields of a referenced share. Gson fills them, and only getters are offered.
 */
package ht.sview.bean;

import java.io.Serializable;

/**
 * The share a message, comment or like refers to (its "share" object).
 */
public class ShareInfoBean implements Serializable {
    /**
     * LikeBean.ShareBean and PushMsgBean.ShareBean extend this class, declare their own UID and
     * add no fields.
     */
    private static final long serialVersionUID = 1L;
    private String shareid;
    private String image;
    private String filename;
    /**
     * A long, so a missing size reads as 0.
     */
    private long filesize;
    private String des;
    private String userid;
    private String nickname;

    public String getShareid() {
        return shareid;
    }

    public String getImage() {
        return image;
    }

    public String getFilename() {
        return filename;
    }

    public long getFilesize() {
        return filesize;
    }

    public String getDes() {
        return des;
    }

    public String getUserid() {
        return userid;
    }

    public String getNickname() {
        return nickname;
    }
}
