package shadow.com.prirozo.conference;

import com.prirozo.conference.standin.MeetingRoom;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric shadow standing in for the native side of
 * com.prirozo.conference.shareDoc.jni.DSCtrlJni (libAndroidAdapter): shared documents and their
 * pages go to the other members of this app's MeetingRoom.
 */
@Implements(className = "com.prirozo.conference.shareDoc.jni.DSCtrlJni", isInAndroidSdk = false)
public class ShadowDSCtrlJni {

	/** DocumentService passes the title and the page count; answers the new document id. */
	@Implementation
	protected static int shareDoc(String docUrl, int docType) {
		MeetingRoom room = ShadowConfCtrlJni.room;
		if (room == null) {
			return -1;
		}
		return room.shareDoc(ShadowConfCtrlJni.selfId, docUrl, docType);
	}

	/**
	 * DocumentService passes the page's width, height and byte count in the format, dataLen and
	 * zoom places; they go on to the members' page data as such.
	 */
	@Implementation
	protected static int newPage(int docId, int pageNo, int format, int dataLen, byte[] pData, int zoom) {
		MeetingRoom room = ShadowConfCtrlJni.room;
		if (room == null) {
			return -1;
		}
		return room.newPage(ShadowConfCtrlJni.selfId, docId, pageNo, format, dataLen, pData, zoom);
	}
}
