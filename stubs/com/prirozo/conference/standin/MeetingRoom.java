package com.prirozo.conference.standin;

import com.prirozo.conference.callback.CallbackManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the conference server behind the native library libAndroidAdapter: the meeting
 * rooms of this machine (this JVM). Members join with the CallbackManager given to confInit, and
 * the room answers through it as the server would: join result, roster changes, chat to the
 * other members, shared documents and their pages, the host's close. Audio and video carry no
 * media here.
 */
public class MeetingRoom {

	/** Roster role bits (UserCommon): host device, and the mobile device every member here is. */
	public static final int RT_DEVICE_HOST = 0x1;
	public static final int DEVICE_MOBILE = 0x100;

	public static class Member {
		public final int uid;
		public final String name;
		public final int role;
		public final CallbackManager callback;

		Member(int uid, String name, int role, CallbackManager callback) {
			this.uid = uid;
			this.name = name;
			this.role = role;
			this.callback = callback;
		}
	}

	static class Page {
		final int pageId;
		final int width;
		final int height;
		final int length;
		final byte[] data;

		Page(int pageId, int width, int height, int length, byte[] data) {
			this.pageId = pageId;
			this.width = width;
			this.height = height;
			this.length = length;
			this.data = data;
		}
	}

	static class Doc {
		final int docId;
		final String title;
		final int pageCount;
		final List<Page> pages = new ArrayList<Page>();

		Doc(int docId, String title, int pageCount) {
			this.docId = docId;
			this.title = title;
			this.pageCount = pageCount;
		}
	}

	private static final Map<String, MeetingRoom> rooms = new HashMap<String, MeetingRoom>();
	private static int nextUid = 100000;

	private final String confId;
	private final Map<Integer, Member> members = new LinkedHashMap<Integer, Member>();
	private final Map<Integer, Doc> docs = new LinkedHashMap<Integer, Doc>();
	private int nextDocId = 1;

	private MeetingRoom(String confId) {
		this.confId = confId;
	}

	/** The open room of a meeting, or null. */
	public static synchronized MeetingRoom get(String confId) {
		return rooms.get(confId);
	}

	public static synchronized void reset() {
		rooms.clear();
	}

	/**
	 * A member enters the room (opened on the first join). uid 0, or one already in the room,
	 * gets a new id. Nobody is told yet: see welcome.
	 */
	public static Member enter(String confId, int uid, String name, boolean host, CallbackManager callback) {
		synchronized (MeetingRoom.class) {
			MeetingRoom room = rooms.get(confId);
			if (room == null) {
				room = new MeetingRoom(confId);
				rooms.put(confId, room);
			}
			if (uid == 0 || room.members.containsKey(uid)) {
				uid = nextUid++;
			}
			Member member = new Member(uid, name, (host ? RT_DEVICE_HOST : 0) | DEVICE_MOBILE, callback);
			room.members.put(uid, member);
			return member;
		}
	}

	/**
	 * The member who entered is told the join result, then every member of the roster (itself
	 * first) and every document shared so far; the others are told of the new member.
	 */
	public void welcome(Member member) {
		List<Member> others;
		List<Doc> shared;
		synchronized (MeetingRoom.class) {
			others = othersThan(member.uid);
			shared = new ArrayList<Doc>(docs.values());
		}
		member.callback.getConfCallback().onJoinConference(0);
		member.callback.getConfCallback().onRosterUpdate(0, member.uid, member.name, member.role);
		for (Member other : others) {
			member.callback.getConfCallback().onRosterUpdate(0, other.uid, other.name, other.role);
			other.callback.getConfCallback().onRosterUpdate(0, member.uid, member.name, member.role);
		}
		for (Doc doc : shared) {
			member.callback.getDsCallback().onShareDoc(doc.docId, 0, doc.title, doc.pageCount);
			for (Page page : doc.pages) {
				member.callback.getDsCallback().onPageData(doc.docId, page.pageId, page.length, page.data,
						page.width, page.height, true);
			}
		}
	}

	/** A member leaves: the others see it go; the room ends with its last member. */
	public void leave(int uid) {
		Member gone;
		List<Member> others;
		synchronized (MeetingRoom.class) {
			gone = members.remove(uid);
			if (gone == null) {
				return;
			}
			others = new ArrayList<Member>(members.values());
			if (members.isEmpty()) {
				rooms.remove(confId);
			}
		}
		for (Member other : others) {
			other.callback.getConfCallback().onRosterUpdate(1, gone.uid, gone.name, gone.role);
		}
	}

	/** Leave cause the server gives the members when the host closes the meeting (ConferenceCommon.HOSTCLOSECONF). */
	public static final int HOST_CLOSED = 40300;

	/**
	 * The host closes the meeting: every other member is told it is left with cause HOST_CLOSED
	 * (and then leaves, as its client does).
	 */
	public void close(int hostUid) {
		List<Member> others;
		synchronized (MeetingRoom.class) {
			others = othersThan(hostUid);
		}
		for (Member m : others) {
			m.callback.getConfCallback().onConferenceLeave(HOST_CLOSED);
		}
	}

	/**
	 * Chat from a member: a public one goes to every other member, a private one to the member
	 * with that uid (if in the room).
	 */
	public void chat(int fromUid, String senderName, String text, int toUid, boolean isPublic) {
		List<Member> targets = new ArrayList<Member>();
		synchronized (MeetingRoom.class) {
			for (Member m : members.values()) {
				if (m.uid == fromUid) {
					continue;
				}
				if (isPublic || m.uid == toUid) {
					targets.add(m);
				}
			}
		}
		for (Member m : targets) {
			m.callback.getChatCallback().onReceiveChat(fromUid, toUid, senderName, text, isPublic);
		}
	}

	/** A member shares a document: it gets an id and the other members are told of it. */
	public int shareDoc(int fromUid, String title, int pageCount) {
		Doc doc;
		List<Member> targets;
		synchronized (MeetingRoom.class) {
			doc = new Doc(nextDocId++, title, pageCount);
			docs.put(doc.docId, doc);
			targets = othersThan(fromUid);
		}
		for (Member m : targets) {
			m.callback.getDsCallback().onShareDoc(doc.docId, 0, title, pageCount);
		}
		return doc.docId;
	}

	/** A page of a shared document: kept, and sent to the other members as page data. */
	public int newPage(int fromUid, int docId, int pageId, int width, int height, byte[] data, int length) {
		List<Member> targets;
		Doc doc;
		synchronized (MeetingRoom.class) {
			doc = docs.get(docId);
			if (doc == null) {
				return -1;
			}
			doc.pages.add(new Page(pageId, width, height, length, data));
			targets = othersThan(fromUid);
		}
		for (Member m : targets) {
			m.callback.getDsCallback().onNewPage(docId, doc.pageCount, pageId, 0);
			m.callback.getDsCallback().onPageData(docId, pageId, length, data, width, height, true);
		}
		return 0;
	}

	private List<Member> othersThan(int uid) {
		List<Member> list = new ArrayList<Member>();
		for (Member m : members.values()) {
			if (m.uid != uid) {
				list.add(m);
			}
		}
		return list;
	}
}
