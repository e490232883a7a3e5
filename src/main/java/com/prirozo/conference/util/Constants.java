/*
 * Holds shared constants: key names for SharedPreferences and intent extras, push and server
 * settings, whiteboard stroke widths, colors and shape names, update and video-window codes,
 * regular expressions for checking input, and date-time patterns. The class has no methods, and
 * other code reads the fields directly. For example, ContactsUtil passes CONTACTS_PHONENUMBER and
 * EDIT_EMAIL to StringUtil.checkInput. All fields but the two storage paths are literals; those
 * two are computed when the class initializes.
 */
package com.prirozo.conference.util;

import android.os.Environment;

/**
 * 项目常量类型
 */
public class Constants {
	//默认服务器地址
	public final static String DEFAULT_URL = "m.meeting.example";
	//个人信息，用来保存用户信息
	public static final String SHARED_PREFERENCES = "Conference";
	//是否自动登录
	public static final String LOGIN_JOINNAME = "joinname";
	//用户名
	public static final String LOGIN_NAME = "loginName";
	//密码
	public static final String LOGIN_PASS = "loginPass";
	//昵称
	public static final String LOGIN_NICKNAME = "loginNickname";
	//绑定手机号码
	public static final String LOGIN_EXNAME = "loginEXname";
	//登录用户角色
	public static final String LOGIN_ROLE = "loginRole";
	//默认清晰度
	public static final String DEFAULT_RESOLUTION = "defaultresolution";

	//会议列表类型
	public static final String CONF_LIST_TYPE = "confListType";
	// 今天
	public static final String TODAY = "today";
	// 未来
	public static final String FUTURE = "future";

	/****************************推送常量******************************/
	//推送action
    public static final String XMPP_PUSH_ACTION="com.infowarelab.conference";
    /**
     * Key under which the push mark is stored. XMPP_HOST and XMPP_PORT below are likewise key
     * names, not the host and port values themselves.
     */
    public static final String XMPP_MARK="xmppMark";
    //连接服务器地址
	public static final String XMPP_HOST = "xmppHost";
	//连接服务器端口
	public static final String XMPP_PORT = "xmppPort";
	
	
	
	
	
	/***************************服务器相关*********************************/
	//加入会议国际版传递地址参数
	public final static String SITE="siteUrl";
	//加入会议国际版传递siteid 
	public static final String SITE_ID = "siteId";
	//加入会议传递的siteName
	public final static String SITE_NAME="siteName";
	
	/***************************会议相关（共享白板）*********************************/
	// 涂画默认大小
	public static final int FILL_FLAG = 0;
	/**
	 * STROKE_FLAG shares the value 1 with MUST_UPDATE, and FILL_FLAG shares 0 with
	 * NOT_NEED_UPDATE, so the groups can only be told apart by where the value is used. In the
	 * STROKE_LINE constants below, the suffix is a position and the string is the width, so
	 * STROKE_LINE3 is "4".
	 */
	public static final int STROKE_FLAG = 1;
	//非常强制更新
	public static final int MUST_UPDATE = 1;
	//非强制更新
	public static final int SHOULD_UPDATE = 2;
	//不需要更新
	public static final int NOT_NEED_UPDATE = 0;
	
	/** 共享白板-默认线条 -- 1 */
	public static final String STROKE_LINE1 = "1";
	/** 共享白板-默认线条 -- 2 */
	public static final String STROKE_LINE2 = "2";
	/** 共享白板-默认线条 -- 4 */
	public static final String STROKE_LINE3 = "4";
	/** 共享白板-默认线条 -- 8 */
	public static final String STROKE_LINE4 = "8";
	/** 共享白板-默认线条 -- 12 */
	public static final String STROKE_LINE5 = "12";
	/** 共享白板-默认线条 -- 16 */
	public static final String STROKE_LINE6 = "16";
	
	/** 共享白板-画笔 */
	public static final String PAINT_TYPE_PEN = "pen";


	/** 共享白板-颜色 -- 白色 */
	public static final String COLOR_WHITE = "#FFFFFF";
	/** 共享白板-颜色 -- 黑色 */
	public static final String COLOR_BLACK = "#000000";
	/** 共享白板-颜色 -- 绿色 */
	public static final String COLOR_GREEN = "#00FF00";
	/** 共享白板-颜色 -- 红色 */
	public static final String COLOR_RED = "#FF0000";
	/** 共享白板-颜色 -- 蓝色 */
	public static final String COLOR_BLUE = "#0000FF";
	/** 共享白板-颜色 -- 黄色 */
	public static final String COLOR_YELLOW = "#FFFF00";
	/**
	 * Shape names are lowercase strings, and SHAPE_RIGHT, SHAPE_WRONG and SHAPE_CLOSE further down
	 * are three more of them. The COLOR constants above are uppercase "#RRGGBB", the same form
	 * ColorUtil.toHex produces, whereas ColorUtil.changeColor(int) produces lowercase text.
	 */
	public static final String SHAPE_RECT = "rect";

	public static final String SHAPE_ELLIPSE = "ellipse";
	public static final String SHAPE_LINE = "line";

	public static final String SHAPE_POLY_LINE = "polyline";

	public static final String SHAPE_POLYGON = "polygon";

	public static final String SHAPE_POINTER = "pointer";
	/**
	 * Spelled "hilight", so text built with the spelling "highlight" will not equal it.
	 */
	public static final String STROKE_HILIGHT = "hilight";// 高亮

	/**
	 * Unlike the literal fields, this path is computed when Constants is first initialized, from
	 * the external storage directory at that moment. It ends with "/" so that a file name can be
	 * appended directly.
	 */
	public static final String INFOWARELAB_FOLDER_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/Infowarelab/";
	/**
	 * The Update subfolder of the same base, also computed at class initialization.
	 */
	public static final String UPDATA_FOLDER_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/Infowarelab/Update/";
	/** 个人中心用户信息的传递键 */
	public final static String EXTRA_USERBEAN="userBean";
	/** 正确的形状类型 */
	public static final String SHAPE_RIGHT = "right";
	/** 错误的形状类型 */
	public static final String SHAPE_WRONG = "wrong";
	/** 闭合形状类型 */
	public static final String SHAPE_CLOSE = "close";
	/**
	 * The regular expressions below are full-string patterns anchored with ^ and $.
	 * CONTACTS_PHONENUMBER accepts an 11-digit number starting with 1, optionally preceded by 600,
	 * 86 or 86+, so ContactsUtil can keep the last 11 characters: "8613800000000" passes and
	 * becomes "13800000000". SITE_IP also allows an optional port from 0 to 65535.
	 */
	public final static String MYLIST = "myList";
	
	
	/***************************正则表达式*************************************/
	//site的正则表示式
	public static final String PATTERN_SITE="^[. :a-zA-z0-9/]*$";
	//正则表达式,只能输入中英文,横线，下划线，空格等
	public static final String PATTERN = "^[-. a-zA-Z_0-9\u4e00-\u9fa5]*$";
	// 正则手机号码
	public static final String EDIT_PHONENUMBER = "^1\\d{10}$";
	// 验证联系人的电话号码是否合法
	public static final String CONTACTS_PHONENUMBER = "^(600|86[+]?)?1\\d{10}$";
	// 验证邮件
	public static final String EDIT_EMAIL = "^([A-Z0-9a-z._%+-]*)@([-_]?[a-zA-Z0-9]+(?:[-_][a-zA-Z0-9]+)*)[\\.][A-Za-z]{2,3}([\\.][A-Za-z]{2})?$";
	/** 验证输入名字部分 */
	public static final String EDIT_NAME = "^[\\w -]+$";
	/**验证Site Name 是否是ip*/
	public final static String SITE_IP = "^((25[0-5]|2[0-4]\\d|[0-1]?[0-9]?\\d{1})\\.){3}(25[0-5]|2[0-4]\\d|[0-1]?[0-9]?\\d{1})(:6[0-4]\\d{3}|:65[0-4]\\d{2}|:655[0-2]\\d|:6553[0-5]|:[0-5]?\\d?\\d?\\d?\\d)?$";
	/**验证Site Name 否是URL（mail.baidu.com）*/
	public final static String SITE_URL = "^[-a-zA-z0-9]+(\\.[-a-zA-z0-9]+)?\\.([a-zA-z]+)(\\:[0-9]+)?$";

	
	
	/***************************会议相关***********************************/
	/**点击关闭按钮，关闭窗口*/
	public static final int CLOSEVIDEO_CLICKCLOSE=1001;
	/**点击视频图像自动打开视频窗口*/
	public static final int CLOSEVIDEO_CLICKOPEN=1002;
	/**视频窗口关闭状态*/
	public static final int CLOSEVIDEO_CLOSESTATE=1003;
	/**视频窗口打开状态*/
	public static final int CLOSEVIDEO_OPENSTATE=1004;
	/**隐藏navigationbar*/
	public final static int HIDEVIEW=3001;
	/**显示navigationbar*/
	public final static int SHOWVIEW=3002;
	/**手势向左滑动*/
	public final static int LEFTFLING=3003;
	/**手势向右滑动*/
	public final static int RIGHTFLING=3004;
	/**点击登录按钮标记*/
	public static final String ISJOION_CONF = "isjoinconf";
	/**加入会议参数*/
	public final static String JOIN_CONF_PARAM = "joinConf";

	// 无法断开原因，退出会议
	public final static String CONFERENCE_EXIT = "conference_exit";
	//推送通知的tag
	public static final String TAG_NOTIFICATION = "tag_notification";
	//推送会议ID
	public final static String CONF_ID = "confId";
	//推送会议密码
	public final static String CONF_PASS = "confPass";
	//推送会议类型，用于区分是否有直播服务器
	public final static String HAS_LIVE_SERVER = "liveServer";
	//推送运行app会议标签
	public final static String CONF_KEY = "confKey";
	


	/***************************其他相关***********************************/
	//睡眠时间，3秒
	public static final int SLEEPING_TIME = 3000;
	// 得到服务器站点名称失败
	public static final int ERROR_GET_SITENAME = -1;
	// 日期格式
	public static final String DATE_PATTERN = "yyyy-MM-dd";
	// 时间格式
	public static final String TIME_PATTERN = "HH:mm:ss";
	//日期时间格式
	public static final String DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
	//接收服务器时间格式
	public static final String DATE_T_TIME_PATTERN="yyyy-MM-dd'T'HH:mm:ss.SSS";
	// 服务类型
	public static final String SITE_SERVICE = "meeting";
	// 服务器
	public static final String SITE_TYPE = "box";
    // 用户加入会议所在域
    public static final String USER_AREA = "top";
	// 用户ID
	public static final String USER_ID = "userid";
	// 用户姓名
	public static final String USER_NAME = "userName";




}
