package shadow.com.prirozo.conference;

import com.prirozo.conference.callback.CallbackManager;
import com.prirozo.conference.standin.MeetingRoom;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Robolectric shadow standing in for the native side of
 * com.prirozo.conference.confctrl.jni.ConfCtrlJni (libAndroidAdapter): joins this app to a
 * MeetingRoom of this machine.
 */
@Implements(className = "com.prirozo.conference.confctrl.jni.ConfCtrlJni", isInAndroidSdk = false)
public class ShadowConfCtrlJni {

	static CallbackManager callback;
	static MeetingRoom room;
	static int selfId;

	@Implementation
	protected static int confInit(CallbackManager callbackManager, byte[] confInfo, int len) {
		callback = callbackManager;
		return 0;
	}

	/**
	 * confInfo is the site's joinConf (or startConf) reply: the meeting number, the user id and
	 * name and the user's role ("1" host) are read from its message/ps/p k-v pairs.
	 */
	@Implementation
	protected static int joinConf(byte[] confInfo, int len) {
		Map<String, String> props = readProps(new String(confInfo, 0, len, StandardCharsets.UTF_8));
		String confId = props.get("meetingno");
		if (confId == null || callback == null) {
			if (callback != null) {
				callback.getConfCallback().onJoinConference(-1);
			}
			return -1;
		}
		int uid = 0;
		try {
			uid = Integer.parseInt(props.get("userid"));
		} catch (NumberFormatException e) {
			uid = 0;
		}
		String name = props.get("userinfoname");
		boolean host = "1".equals(props.get("userrole"));
		leaveRoom();
		MeetingRoom.Member member = MeetingRoom.enter(confId, uid, name, host, callback);
		MeetingRoom joined = MeetingRoom.get(confId);
		synchronized (ShadowConfCtrlJni.class) {
			room = joined;
			selfId = member.uid;
		}
		joined.welcome(member);
		return 0;
	}

	@Implementation
	protected static int leaveConf() {
		leaveRoom();
		return 0;
	}

	/** The host closes the meeting: the other members are told (see MeetingRoom.close). */
	@Implementation
	protected static int closeConference() {
		MeetingRoom r = room;
		if (r == null) {
			return -1;
		}
		r.close(selfId);
		return 0;
	}

	@Implementation
	protected static int confExit(byte[] reason, int len) {
		return 0;
	}

	@Implementation
	protected static int getSelfID() {
		return selfId;
	}

	static void leaveRoom() {
		MeetingRoom r;
		int id;
		synchronized (ShadowConfCtrlJni.class) {
			r = room;
			id = selfId;
			room = null;
		}
		if (r != null) {
			r.leave(id);
		}
	}

	private static Map<String, String> readProps(String xml) {
		Map<String, String> props = new HashMap<String, String>();
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml))).getDocumentElement();
			NodeList ps = root.getElementsByTagName("p");
			for (int i = 0; i < ps.getLength(); i++) {
				Element p = (Element) ps.item(i);
				NodeList k = p.getElementsByTagName("k");
				NodeList v = p.getElementsByTagName("v");
				if (k.getLength() > 0) {
					props.put(k.item(0).getTextContent().toLowerCase(),
							v.getLength() > 0 ? v.item(0).getTextContent() : "");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return props;
	}
}
