/*
 * Holds one comment notice as read-only fields, with the shared item and the reply list as nested
 * types that reuse ShareInfoBean and NewTrendBean.CommentsBean.
 */
package ht.sview.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A comment notice: who commented, when, the text, the share it is on and the reply thread.
 */
public class UnreadCommentBean {

    private String commentid;
    private String photo;
    private String nickname;
    private String commenttime;
    private String content;
    private ShareBean share;
    private List<CommentsBean> comments = new ArrayList<CommentsBean>();

    public String getCommentid() {
        return commentid;
    }

    public String getPhoto() {
        return photo;
    }

    public String getNickname() {
        return nickname;
    }

    public String getCommenttime() {
        return commenttime;
    }

    public String getContent() {
        return content;
    }

    public ShareBean getShare() {
        return share;
    }

    /**
     * Never returns null: if the field is null, a new empty list is stored in it and returned, so
     * callers can iterate or add without a null check.
     */
    public List<CommentsBean> getComments() {
        if (comments == null) {
            comments = new ArrayList<CommentsBean>();
        }
        return comments;
    }

    public static class ShareBean extends ShareInfoBean {
        private static final long serialVersionUID = 1L;
    }

    public static class CommentsBean extends NewTrendBean.CommentsBean {
    }
}
