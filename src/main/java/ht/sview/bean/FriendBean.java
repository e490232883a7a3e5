/*
 * Represents a friend in a list: a user id, an avatar, a nickname, a pinyin form of the nickname
 * and a checked flag. The pinyin key comes from PinyinConverter and drives compareTo, so lists
 * sort by it. Parcelable lets instances cross Android component boundaries, and the Parcel
 * constructor reads the fields in the order writeToParcel writes them.
 */
package ht.sview.bean;

import android.os.Parcel;
import android.os.Parcelable;

import ht.sview.util.PinyinConverter;

public class FriendBean implements Parcelable, Comparable<FriendBean>{

	public String friend_user_id;
	public String friend_img;
	public String friend_nickname;
	public String nickPinYin;
	public boolean isChecked;

	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		else if (o instanceof FriendBean) {
			FriendBean f = (FriendBean) o;
			// All four strings must match, and all four on this object must be non-null; isChecked
			// is ignored. On any mismatch the method falls back to Object identity, so it returns
			// true only for the same instance.
			if (this.friend_user_id.equals(f.friend_user_id)
					&& this.friend_img.equals(f.friend_img)
					&& this.friend_nickname.equals(f.friend_nickname)
					&& this.nickPinYin.equals(f.nickPinYin)) {
				return true;
			} else {
				return super.equals(o);
			}
		} else {
			return super.equals(o);
		}
	}

	public FriendBean(String friend_user_id, String friend_img,
			String friend_nickname) {
		super();
		this.friend_user_id = friend_user_id;
		this.friend_img = friend_img;
		this.friend_nickname = friend_nickname;
		this.nickPinYin = PinyinConverter.getInstance().convertToPinyinDirect(
				friend_nickname);
	}

	/**
	 * Recomputes nickPinYin from the current friend_nickname. Call it after changing the nickname
	 * or after using the no-arg constructor, because compareTo reads nickPinYin and throws when it
	 * is null.
	 */
	public void setPinYin() {
		this.nickPinYin = PinyinConverter.getInstance().convertToPinyinDirect(
				friend_nickname);
	}

	public FriendBean() {
		super();
	}

	@Override
	public int compareTo(FriendBean another) {
		return this.nickPinYin.compareTo(another.nickPinYin);
	}

	@Override
	public String toString() {
		return "FriendBean [friend_user_id=" + friend_user_id + ", friend_img="
				+ friend_img + ", friend_nickname=" + friend_nickname
				+ ", nickPinYin=" + nickPinYin + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<FriendBean> CREATOR = new Creator<FriendBean>() {

		@Override
		public FriendBean createFromParcel(Parcel source) {
			return new FriendBean(source);
		}

		@Override
		public FriendBean[] newArray(int size) {
			return new FriendBean[size];
		}
	};

	/**
	 * Reads five values in the order writeToParcel writes them. Adding or moving a field needs the
	 * same change in both places, or every later field is read into the wrong slot.
	 */
	protected FriendBean(Parcel in) {
		this.friend_user_id = in.readString();
		this.friend_img = in.readString();
		this.friend_nickname = in.readString();
		this.nickPinYin = in.readString();
		// The flag travels as one byte: 1 for true, 0 for false.
		this.isChecked = in.readByte() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(friend_user_id);
		dest.writeString(friend_img);
		dest.writeString(friend_nickname);
		dest.writeString(nickPinYin);
		dest.writeByte((byte) (isChecked ? 1 : 0));
	}

}
