/*
 * Holds one favorite entry: the favorite's id; the owner's id, avatar and nickname; the id of the
 * shared file or folder with its type, image path, file path, name, size and description; the
 * modification time; and the time it was added to favorites, all as public strings.
 */
package ht.sview.bean;

/**
 * 收藏
 * 
 *
 */
public class MyCollectBean {
	public String favorite_id;//收藏的id
	public String user_id;//主人的uuid
	public String user_img;//主人的头像
	public String user_nickname;//主人的名字
	public String user_file_id;//分享文件和分享文件夹的id
	public String type;//类型
	public String img;//图片路径
	public String file;//文件路径
	public String name;//文件名称
	public String size;//文件大小
	public String desc;//文件描述
	public String modify_time;//修改的时间
	public String add_favorite_time;//收藏的时间
	@Override
	public String toString() {
		return "MyCollectBean [favorite_id=" + favorite_id + ", userid="
				+ user_id + ", user_img=" + user_img + ", user_nickname="
				+ user_nickname + ", user_file_id=" + user_file_id + ", type="
				+ type + ", img=" + img + ", file=" + file + ", name=" + name
				+ ", size=" + size + ", desc=" + desc + ", modify_time="
				+ modify_time + ", add_favorite_time=" + add_favorite_time
				+ "]";
	}
	
}
