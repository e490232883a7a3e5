/*
 * Groups the integer codes and string keys shared by the conference client: participant roles,
 * shared content types, request and result codes passed between activities, preference and bundle
 * keys, connection states, and paging and polling settings.
 */
package ht.sview;

public class ConferenceConstants {

	// Role
	public static final int ROLE_HOST = 1;
	public static final int ROLE_GUEST = 2;

	public static final String SELECTED_TAGS_KEY = "selectedTags";;
	public static final String SELECTED_IDS_KEY = "selectedIDs";

	/**
	 * Content type codes are not contiguous: there is no type 4, so code that switches on these
	 * values has no case for it.
	 */
	public static final int TYPE_DOCUMENT = 1;
	public static final int TYPE_IMAGE = 2;
	public static final int TYPE_VIDEO = 3;
	public static final int TYPE_AUDIO = 5;
	public static final int TYPE_SHARE = 6;
	public static final int TYPE_ANNOTATION = 7;

	public final static int REQUEST_CODE_PICK = 0x7b;

	public final static int REQUEST_CODE_CONFERENCE = 0x3e9;

	// Search by voice / by scan (SearchActivity's onActivityResult tests request codes 1 and 3)
	public static final int SEARCH_BY_SPEACH_REQUEST_CODE = 1;
	public static final int SEARCH_BY_SCAN_REQUEST_CODE = 3;
	public static final int SPEAK_TO_SEARCH_RESULT_CODE = 2;
	public static final int SCAN_TO_SEARCH_RESULT_CODE = 4;

	public static final String PREFERENCES_NAME = "client_preferences";
	public static final String XMPP_USERNAME_KEY = "XMPP_USERNAME";
	public static final int STATE_IDLE = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	public static final String FRAGMENT_TAG_KEY = "FRAGMENTTAG";
	public static final String FOLDER_ID_KEY = "folder_id";
	public static final String MESSAGE_ID_KEY = "message_id";

	public static final String MESSAGE_BEAN_KEY = "msg_bean";

	/**
	 * Zero differs from every other int constant here, so it cannot be confused with a role, type,
	 * state or request code.
	 */
	public static final int NONE = 0;

	/**
	 * Unlike the constants above, these six are not final, so any code can reassign them at
	 * runtime.
	 */
	public static String UPDATE_KEY = "updateKey";
	public static int POLL_INTERVAL = 300;
	public static int RETRY_COUNT = 3;
	public static int PAGE_SIZE = 100;
	public static int DEFAULT_SORT = 1;
	public static int LIMIT_MAX = 101;

}
