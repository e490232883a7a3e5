package shadow.com.prirozo.conference;

import java.nio.charset.StandardCharsets;

import com.prirozo.conference.standin.MeetingRoom;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric shadow standing in for the native side of
 * com.prirozo.conference.chat.jni.ChatJni (libAndroidAdapter): a chat goes to the other members
 * of this app's MeetingRoom. Names and text come as UTF-16LE (ChatService's byte order).
 */
@Implements(className = "com.prirozo.conference.chat.jni.ChatJni", isInAndroidSdk = false)
public class ShadowChatJni {

	@Implementation
	protected static int sendChatData(byte[] chatType, int chatTypeLen, byte[] chatContent,
			int chatContentLen, int uid, boolean isPublic) {
		MeetingRoom room = ShadowConfCtrlJni.room;
		if (room == null) {
			return -1;
		}
		String sender = new String(chatType, 0, chatTypeLen, StandardCharsets.UTF_16LE);
		String text = new String(chatContent, 0, chatContentLen, StandardCharsets.UTF_16LE);
		room.chat(ShadowConfCtrlJni.selfId, sender, text, uid, isPublic);
		return 0;
	}
}
