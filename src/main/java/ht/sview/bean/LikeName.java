/*
 * Holds one person who liked something: a user id, an id and that person's name; toString prints
 * id under the label netID.
 */
package ht.sview.bean;

/**
 * 点赞人的名字用的人的bean
 * 
 * 
 */
public class LikeName {
    public String userId;
    public String id;
    public String like_user_name;// 这个被赞过的人的名字

    @Override
    public String toString() {
        return "LikeName{" +
                "netID='" + id + '\'' +
                ", like_user_name='" + like_user_name + '\'' +
                ", userId='" + userId + '\'' +
                '}';
    }
}
