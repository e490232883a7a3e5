/*
 * Carries one comment on shared content: its id, the commenter's id and nickname, the text, and
 * the time it was made, all as public strings.
 */
package ht.sview.bean;

/**
 * 评论的的类
 * 
 * 
 */
public class Comment {
    public String comment_id;
    public String user_id;// 这个人的userid
    public String user_nickname;// 评论人的名字
    public String content;// 评论的具体内容
    public String comment_time;// 评论发生的时间
    @Override
	public String toString() {
		return "Comment [comment_id=" + comment_id + ", userid=" + user_id
				+ ", user_nickname=" + user_nickname + ", content=" + content
				+ ", comment_time=" + comment_time + "]";
	}
}
