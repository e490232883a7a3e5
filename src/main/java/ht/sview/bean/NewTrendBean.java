/*
 * Holds one shared model with its file, snapshot, owner, tag and counter details, plus its lists
 * of comments and likes. All fields are public and set by Gson, and only getTags guards against a
 * null list.
 */
package ht.sview.bean;

import java.util.ArrayList;

/**
 * One shared model ("trend") as the server's share/list and share/info return it, with its
 * comments and likes. Read by Gson.
 */
public class NewTrendBean {

    public String sn;
    public String shareid;
    public String name;
    public String filename;
    public String file_name;
    public String file_path;
    public String snap_path;
    public String image;
    public String md5;
    public String photo;
    /**
     * File size is a long number, while viewcount stays text.
     */
    public long filesize;
    public String viewcount;
    public String userid;
    public String nickname;
    public String sharetime;
    public String des;
    public String source;
    /**
     * The lists start empty, but Gson writes null into them when the JSON value is null.
     */
    public ArrayList<LabelBean.TagsBean> tags = new ArrayList<LabelBean.TagsBean>();
    public ArrayList<CommentsBean> comments = new ArrayList<CommentsBean>();
    public ArrayList<LikesBean> likes = new ArrayList<LikesBean>();

    public String getSn() {
        return sn;
    }

    /**
     * Replaces a null list with a new empty one and stores it, so later callers and adds all share
     * one list.
     */
    public ArrayList<LabelBean.TagsBean> getTags() {
        if (tags == null) {
            tags = new ArrayList<LabelBean.TagsBean>();
        }
        return tags;
    }

    /**
     * A comment on a share; type "0" is a comment, "1" a reply to another user (tonickname).
     */
    public static class CommentsBean {
        public String commentid;
        public String content;
        public String nickname;
        public String tonickname;
        public String type;
        public String userid;
        public String photo;
        public String commenttime;

        public String getCommentid() {
            return commentid;
        }

        public String getContent() {
            return content;
        }

        public String getNickname() {
            return nickname;
        }

        public String getTonickname() {
            return tonickname;
        }

        public String getType() {
            return type;
        }

        public String getUserid() {
            return userid;
        }

        public String getPhoto() {
            return photo;
        }

        public String getCommenttime() {
            return commenttime;
        }
    }

    /**
     * A like on a share.
     */
    public static class LikesBean {
        /**
         * Carries only ids and the liker's nickname, with no time or photo.
         */
        public String likeid;
        public String userid;
        public String nickname;

        public String getLikeid() {
            return likeid;
        }

        public String getUserid() {
            return userid;
        }

        public String getNickname() {
            return nickname;
        }
    }
}
