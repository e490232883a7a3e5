/*
 * Holds one incoming friend request: the applicant's photo, nickname and id, the relationship
 * between the two people, and the time of the request.
 */
package ht.sview.bean;

/**
 * 朋友申请用的bean
 * 
 * 
 */
public class ReqFriendBean {
    public String apply_user_photo; // 申请人的头像
    public String apply_user_nickname;// 申请人的昵称
    public String relationship; // 两个人的关系
    public String apply_time; // 申请的时间
    public String apply_user_id; // 申请人的id
    @Override
    public String toString() {
        // apply_user_id is left out of this text.
        return "ReqFriendBean [apply_user_photo=" + apply_user_photo
                + ", apply_user_nickname=" + apply_user_nickname
                + ", relationship=" + relationship + ", apply_time="
                + apply_time + "]";
    }
}
