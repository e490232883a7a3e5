/*
 * Holds one like notice read from the server: the liker's photo and nickname, the time, and the
 * share that was liked.
 */
package ht.sview.bean;

/**
 * A like notice: who liked which share, and when.
 */
public class LikeBean {

    private String photo;
    private String nickname;
    private String createtime;
    private ShareBean share;

    public String getPhoto() {
        return photo;
    }

    public String getNickname() {
        return nickname;
    }

    public String getCreatetime() {
        return createtime;
    }

    public ShareBean getShare() {
        return share;
    }

    /**
     * Adds only its own serialVersionUID; every share field comes from ShareInfoBean.
     */
    public static class ShareBean extends ShareInfoBean {
        private static final long serialVersionUID = 1L;
    }
}
