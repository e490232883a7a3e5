package ht.sview.bean;

/**
 * 邀请之后从服务器检索到的好友
 * 
 * 
 */
public class ContactFriendBean {
    /**
     * A plain holder; every field may be null.
     */
    public String name;
    public String user_id;// 这个人的id
    public String apply_type;// 申请好友的类型
    public String relation_ship;// 和对方的关系
    public String user_img;// 这个人的头像
    public String user_nickname;// 这个人的名字
}
