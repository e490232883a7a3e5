/*
 * Holds one annotation left on a shared item: who wrote it (id, avatar and nickname), an image,
 * the annotated content and the time, all as public strings that callers fill in directly.
 */
package ht.sview.bean;

/**
 * 分享中留言信息的
 * 
 * 
 */
public class AnnotateBean {
    public String annotate_id;
    public String user_id;// 这个人的userid
    public String user_img;// 这个人的头像
    public String user_nickname;// 这个人的名字
    public String annotate_image;
    public String annotate_file_context;// 这个文件被留言的具体内容
    public String annotate_time;// 这个留言的时间
    @Override
	public String toString() {
		// The text prints user_id under the label userid, not under its field name.
		return "AnnotateBean [annotate_id=" + annotate_id + ", userid="
				+ user_id + ", user_img=" + user_img + ", user_nickname="
				+ user_nickname + ", annotate_image=" + annotate_image
				+ ", annotate_file_context=" + annotate_file_context
				+ ", annotate_time=" + annotate_time + "]";
	}
}
