/*
 * Plain record of a user's profile and space figures; toString labels id as "userid" and does not
 * include vip.
 */
package ht.sview.bean;

public class UserBean {

	public String id;
	public String name;
	public String nickname;
	public String sex;
	public String phone;
	public String email;
	public String relationship;
	public String photo;
	public String createtime;
	public long userspacesize;
	public long usedspacesize;


	/**
	 * The only field that also has a getter and setter; all the others are read and written
	 * directly.
	 */
	public String vip;

	public String getVip() {
		return vip;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	@Override
	public String toString() {
		return "UserBean{" +
				"userid='" + id + '\'' +
				", name='" + name + '\'' +
				", nickName='" + nickname + '\'' +
				", sex='" + sex + '\'' +
				", phone='" + phone + '\'' +
				", email='" + email + '\'' +
				", relationship='" + relationship + '\'' +
				", photo='" + photo + '\'' +
				", createtime='" + createtime + '\'' +
				", userspacesize=" + userspacesize +
				", usedspacesize=" + usedspacesize +
				'}';
	}
}
