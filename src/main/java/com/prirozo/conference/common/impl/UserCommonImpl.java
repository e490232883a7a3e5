/*
 * Keeps the conference roster, per-user chat history and the local user's privileges, and reports
 * changes to a UI Handler. onRosterInfoUpdate maintains the synchronized users list, sorted with
 * UserBean as the Comparator, and puts copies of each user into per-role maps grouped in
 * allUserMap. users also holds a pseudo-user with ALL_USER_ID for public chat. receiveMessage
 * files messages in messageMap and flags the matching roster entry as unread. Privilege and role
 * callbacks update local flags and push them to the audio, video, document and file components
 * obtained from CommonFactory. cleanUserList drops the handler and empties the roster, maps and
 * messages.
 */
package com.prirozo.conference.common.impl;

import com.prirozo.conference.chat.ChatService;
import com.prirozo.conference.common.CommonFactory;
import com.prirozo.conference.confctrl.ConfCtrlService;
import com.prirozo.conference.confctrl.UserCommon;
import com.prirozo.conference.domain.MessageBean;
import com.prirozo.conference.domain.UserBean;
import com.prirozo.conference.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 成员
 */
public class UserCommonImpl extends BaseCommon implements UserCommon {
	
	private final Logger log = Logger.getLogger(getClass());
	
	/**
	 * Changed only by onEnablePublicChat while a handler is set, and cleared by cleanUserList.
	 */
	private boolean publicChatPriviledge = false;
	
	/**
	 * 私聊功能权限
	 */
	private boolean privateChatPriviledge = false;
	
	private CommonFactory commonFactory = CommonFactory.getInstance();
	
	private boolean isHost = false;
	
	private boolean test = false;
	
	/**
	 * 本端用户信息
	 */
	private UserBean self;
	
	/**
	 * 本端私聊功能
	 */
	private boolean isPrivateChatPriviledge  = false;
	
	/**
	 * 本端批注功能
	 */
	private boolean isAnnotatinoPriviledge = false;
	
	/**
	 * 本端语音功能
	 */
	private boolean isAudioPriviledge = false;
	
	/**
	 * 本端共享文档功能
	 */
	private boolean isDocSharePriviledge = false;
	
	/**
	 * 本端预览功能
	 */
	private boolean isVideoPreviewPriviledge = false;
	
	/**
	 * 文档上传权限
	 */
	private boolean isFileUpPriviledge = false;
	
	/**
	 * 文档下载权限
	 */
	private boolean isFileDownPriviledge = false;
	
	/**
	 * 聊天服务对象
	 */
	private ChatService chatService = ChatService.getInstance();
	
	/**
	 * Roster entries that callbacks edit in place; re-sorted after adds, removes and role changes.
	 */
	private List<UserBean> users = Collections.synchronizedList(new LinkedList<UserBean>());
	
	private int selfId = 0;
	
	/**
	 * Maps each role code to a uid→UserBean map. The entries are new beans built by
	 * converUserBean, not the objects in users, so audio and video changes made on users do not
	 * show here.
	 */
	private Map<Integer, Map<Integer,UserBean>> allUserMap = new HashMap<Integer,Map<Integer,UserBean>>(); 
	
	private Map<Integer,UserBean> hostMap = new HashMap<Integer,UserBean>();
	
	private Map<Integer,UserBean> speakerMap = new HashMap<Integer,UserBean>();
	
	private Map<Integer,UserBean> selfMap = new HashMap<Integer,UserBean>();
	
	private Map<Integer,UserBean> othersMap = new HashMap<Integer,UserBean>();
	
	/**
	 * 消息Map对象
	 */
	private Map<Integer,ArrayList<MessageBean>> messageMap = new HashMap<Integer,ArrayList<MessageBean>>();
	
	/**
	 * 成员缓存
	 */
	private Map<Integer,UserBean> userCache = new HashMap<Integer,UserBean>();
	
	/**
	 * 当前聊天窗用户
	 */
	private Integer currentUserId = 0;
	
	/**
	 * 消息总个数
	 */
	private int messageCount = 0;
	
	/**
	 * The pseudo-user is added first. The four role maps are then registered, so that getUserCount
	 * and the removal loop in onRosterInfoUpdate see them.
	 */
	public UserCommonImpl() {
		addUserAll();
		allUserMap.put(ROLE_HOST, hostMap);
		allUserMap.put(ROLE_SPEAKER, speakerMap);
		allUserMap.put(ROLE_SELF, selfMap);
		allUserMap.put(ROLE_OTHERS, othersMap);
	}
	
	public boolean getPublicChatPriviledge(){
		return publicChatPriviledge;
	}
	
	public boolean getPrivateChatPriviledge() {
		return privateChatPriviledge;
	}

	@Override
	public void onRosterInfoUpdate(final UserBean user, int action) {
		
		log.info("modifyUserToContact name=" + user.getUsername() 
				+" id=" + user.getUid() + " ation=" + action 
				+" isHaveVideo=" + user.isHaveVideo() + " isVideoOpen=" + user.isVideoOpen() 
				+" isAudioOpen=" + user.isAudioOpen() + " isShareVideo=" + user.isShareVideo());
		checkCache();
		
		// On add, a uid equal to ConfCtrlService's self id becomes self, and isHost follows its
		// role. The user object is stored in users, and a separate copy goes into the role map.
		if(action==ACTION_USER_ADD) {
			int selfID = getOwnID();
			log.info("selfID="+selfID);
			if(user.getUid() == selfID){
				self = user;
				if(self.getRole()==ROLE_HOST){
					isHost = true;
				}else{
					isHost = false;
				}
			}
			users.add(user);
			modifyForMaps(ACTION_USER_ADD, user.getUid(), user.getUsername(), user.getRole());
			Collections.sort(users,new UserBean());
			getUserArrayList();
			test  = true;
		} else if(action==ACTION_USER_REMOVE) {
			// The uid is removed from every role map, not only the one for its current role.
			removeUser(user);
			for (Map<Integer,UserBean> roleMap : allUserMap.values()) {
				roleMap.remove(user.getUid());
			}
		} else { //修改
			for (final UserBean userBean : users) {
				if(userBean.getUid()==user.getUid()) {
					userBean.setUsername(user.getUsername());
					userBean.setRole(user.getRole());
				}
			}
		}
		if (handler != null){
			// The UI receives the action code as Message.what and the incoming user as obj.
			handler.sendMessage(handler.obtainMessage(action, user));
		}else{
			log.info("user handler is null");
		}
	}
	
	/**
	 * Precondition: the sender uid, or ALL_USER_ID for a public message, must be in users, because
	 * getUser4Phone returns null otherwise. That entry is then flagged as having unread messages
	 * before the message is stored.
	 */
	public void receiveMessage(MessageBean message) {
		System.out.println("receiveMessage");
		checkCache();
		if (message.isPublic()) {
			ArrayList<MessageBean> messages = messageMap.get(ALL_USER_ID);
			if(messages==null){
				messages = new ArrayList<>();
				messageMap.put(ALL_USER_ID, messages);
			}
			UserBean user = getUser4Phone(ALL_USER_ID);
			user.setReadedMsg(false);
		} else {
			ArrayList<MessageBean> messages = messageMap.get(message.getUid());
			if(messages==null) {
				messages = new ArrayList<>();
				messageMap.put(message.getUid(), messages);
			}
			UserBean user = getUser4Phone(message.getUid());
			user.setReadedMsg(false);
		}
		sortMessageByTime(message);
		
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(CHAT_RECEIVE, message));
		}
	}
	/**
	 * Appends the message to the list keyed by message.getUid() without reordering, then
	 * recomputes showTime over the whole list. The first message always shows its time. Each later
	 * message hides its time when it falls within 3 minutes of the last message that showed one;
	 * otherwise it shows its time and becomes the new anchor. Example: 10:00 shows; 10:02 (2 min)
	 * hides; 10:04 (4 min) shows and becomes the anchor; 10:05 (1 min) hides. Times are parsed as
	 * "HH:mm", so 23:59 followed by 00:01 counts as 1438 minutes apart.
	 */
	public void sortMessageByTime(MessageBean message){
		ArrayList<MessageBean> messages = messageMap.get(message.getUid());
		if(messages==null){
			messages = new ArrayList<>();
			messageMap.put(message.getUid(), messages);
		}
		messages.add(message);
		int sortIndex = 0;
		messages.get(sortIndex).setShowTime(true);
		for(int i=1;i<messages.size();i++){
			MessageBean messageBean = messages.get(i);
			Date date1 = StringUtil.strToDate(messages.get(sortIndex).getDate(), "HH:mm");
			Date date2 = StringUtil.strToDate(messageBean.getDate(), "HH:mm");
			long millis = date2.getTime()-date1.getTime();
			long minutes = millis / 60 /1000;
			if(Math.abs(minutes)<=3){
				messageBean.setShowTime(false);
			}else{
				messageBean.setShowTime(true);
				sortIndex = i;
			}
		}
	}
	
	/**
	 * Counts only messages that are unread and incoming (isComeMeg); an unknown uid gives 0.
	 */
	public int getNotReadedMessage(int uid){
		int notReadedCount = 0;
		ArrayList<MessageBean> messages = messageMap.get(uid);
		if(messages==null) return 0;
		for (MessageBean messageBean : messages) {
			if(!messageBean.isReaded() && messageBean.isComeMeg())
				notReadedCount++;
		}
		return notReadedCount;
	}
	
	public void setReadAllMessage(int uid){
		ArrayList<MessageBean> messages = messageMap.get(uid);
		if(messages==null) return;
		for (MessageBean messageBean : messages) {
			messageBean.setReaded(true);
		}
	}
	
	/**
	 * Returns the total number of stored messages for uid, read or not; an unknown uid gives 0.
	 */
	public int getLastNotReadedMessage(int uid){
		ArrayList<MessageBean> messages = messageMap.get(uid);
		if(messages==null) return 0;
		return messages.size();
	}

	/**
	 * 获取主持人信息
	 */
	public UserBean getHost() {
		// HashMap order makes the choice arbitrary if there are several hosts; with an empty
		// hostMap, iterator().next() throws NoSuchElementException.
		return hostMap.entrySet().iterator().next().getValue();
	}
	
	/**
	 * 获取本人信息
	 */
	public UserBean getSelf(){
		return self;
	}
	
	/**
	 * 获取当前用户
	 * @param id 用户Id
	 */
	public UserBean getUser(int id){
		// Linear scan of users. It never returns null: an unknown id yields a new blank UserBean,
		// which has its uid set only when ALL_USER_ID was requested.
		UserBean mobileChatUserCache;
		for (Iterator<UserBean > iterator = users.iterator(); iterator
				.hasNext();) {
			mobileChatUserCache = iterator.next();
			if(mobileChatUserCache.getUid()==id)
				return mobileChatUserCache;
		}
		if(id==ALL_USER_ID){
			UserBean  copy = new UserBean();
			copy.setUid(ALL_USER_ID);
			return copy;
		}
		return new UserBean();
	}

	/**
	 * 用户个数
	 */
	public int getUserCount(){
		// Sums the sizes of the role maps, so the ALL_USER_ID pseudo-user in users is not counted.
		int total = 0;
	    for(Map.Entry<Integer, Map<Integer,UserBean>> entry : allUserMap.entrySet()) {
	    	total += entry.getValue().size();
	    }
	    return total;
	}
	public void setCurrentChatingId(Integer currentId){
		this.currentUserId = currentId;
	}
	public UserBean getCurrentChating(){
		return getUser(currentUserId);
	}
	
	/**
	 * 检查缓存中是否有用户更新时的缓存信息
	 */
	public void checkCache() {
		// Requires a non-null handler whenever the cache holds entries.
		if(userCache.size()>0) {
			for(Map.Entry<Integer, UserBean> entry : userCache.entrySet()) {
				log.info(" 2");
				handler.sendMessage(handler.obtainMessage(ACTION_USER_ADD, entry.getValue()));
			}
		}
		userCache.clear();
	}
	/**
	 * ACTION_USER_ADD and ACTION_USER_MODIFY store a new copy under the role's map; any other
	 * action removes the uid. Roles other than host, speaker and self go to othersMap.
	 */
	private UserBean modifyForMaps(int action, int userId, String userName,int role) {
		UserBean user = converUserBean(userId, userName, role);
		if(action==ACTION_USER_ADD || action==ACTION_USER_MODIFY) { 
			if(role==ROLE_HOST){
				hostMap.put(user.getUid(), user);
			}else if (role==ROLE_SPEAKER){
				speakerMap.put(user.getUid(), user);
			}else if(role==ROLE_SELF){
				log.info("self userId === " + user.toString());
				selfMap.put(user.getUid(), user);
			}else {
				othersMap.put(user.getUid(), user);
			}
		} else { //删除
			if(role==ROLE_HOST){
				hostMap.remove(user.getUid());
			}else if (role==ROLE_SPEAKER){
				speakerMap.remove(user.getUid());
			}else if(role==ROLE_SELF){
				selfMap.remove(user.getUid());
			}else {
				othersMap.remove(user.getUid());
			}
		}
		return user;
	}
	
	private UserBean converUserBean(int userId, String userName,int role){
		UserBean mobileUser = new UserBean();
		mobileUser.setUid(userId);
		mobileUser.setUsername(userName);
		mobileUser.setRole(role);
		log.info("userInfo uid:" + userId + " name:" + userName +" role:" + role);
		return mobileUser;
	}


	@Override
	public void onChangeAudioState(int userId, boolean haveMic,
			boolean isAudioOpen) {
		System.out.println("onChangeAudioState " + isAudioOpen);
		// getUser never returns null, so the check always passes. For a uid not in users nothing
		// matches in the loop, and nothing changes or is sent.
		UserBean user = getUser(userId);
		if(user != null){
			for(UserBean listed :users){
				if(listed.getUid() == user.getUid()){
					user.setHaveMic(haveMic);
					user.setAudioOpen(isAudioOpen);
					if (handler != null){
						handler.sendEmptyMessage(ACTION_USER_MODIFY);
					}
				}
			}
		}
	}

	@Override
	public void onChangeVideoState(int userId, boolean isVideoOpen) {
		System.out.println("onChangeVideoState " + isVideoOpen);
		// Sends one ACTION_USER_MODIFY, with no payload, for each users entry that matches the
		// uid.
		for(UserBean user : users){
			if(user.getUid() == userId){
				if(isVideoOpen){
					user.setVideoOpen(true);
				}else{
					user.setVideoOpen(false);
				}
				if (handler != null) {
					handler.sendEmptyMessage(ACTION_USER_MODIFY);
				}
			}
		}
	}

	@Override
	public void isHaveVideo(int userId, boolean isHaveVideo) {
		for(UserBean user : users){
			if(user.getUid() == userId){
				if(!isHaveVideo){
					user.setHaveVideo(true);
				}else{
					user.setHaveVideo(false);
				}
				if (handler != null) {
					handler.sendEmptyMessage(ACTION_USER_MODIFY);
				}
			}
		}
	}
	
	
	@Override
	public void onChangeUserRole(int userId, int newRole) {
		log.info("onChangeUserRole uid = " + userId + " newRole: " + newRole);
		UserBean user = getUser(userId);
		// Only self can be null here, so role changes are ignored until the local user has been
		// added through onRosterInfoUpdate.
		if (user != null && self != null) {
			
			// This must come before the privilege calls. For the local user, this is the same
			// object as self (the instance added to users), and onUpdateUserPriviledge branches on
			// getSelf().getRole().
			user.setRole(newRole);
			
			if(userId==self.getUid()) {
				// Host and speaker get every listed privilege; for role 1 onUpdateUserPriviledge
				// grants them whatever hasPri says. The privileges stored for this user are kept
				// as they were, for a later role to restore.
				boolean privateChat = isPrivateChatPriviledge, annotation = isAnnotatinoPriviledge,
						docShare = isDocSharePriviledge, audio = isAudioPriviledge;
				if(newRole==ROLE_HOST) {//本人当选主持人
					isHost = true;
					onUpdateUserPriviledge(DOCSHARE_PRIVILIGE,true);
					onUpdateUserPriviledge(ANNOTATION_PRIVILIGE,true);
					onUpdateUserPriviledge(PUBLIC_CHAT_PRIVILIGE,true);
					onUpdateUserPriviledge(PRIVATE_CHAT_PRIVILIGE,true);
					onUpdateUserPriviledge(AUDIO_PRIVILIGE,true);
				} else if(newRole==ROLE_SPEAKER) {//本人当选为演讲者
					onUpdateUserPriviledge(DOCSHARE_PRIVILIGE,true);
					onUpdateUserPriviledge(ANNOTATION_PRIVILIGE,true);
					onUpdateUserPriviledge(PUBLIC_CHAT_PRIVILIGE,true);
					onUpdateUserPriviledge(PRIVATE_CHAT_PRIVILIGE,true);
					onUpdateUserPriviledge(AUDIO_PRIVILIGE,true);
					isHost = false;
				} else {
					onUpdateUserPriviledge(PRIVATE_CHAT_PRIVILIGE,isPrivateChatPriviledge);
					onUpdateUserPriviledge(ANNOTATION_PRIVILIGE,isAnnotatinoPriviledge);
					onUpdateUserPriviledge(DOCSHARE_PRIVILIGE,isDocSharePriviledge);
					onUpdateUserPriviledge(AUDIO_PRIVILIGE,isAudioPriviledge);
					onUpdateUserPriviledge(VIDEO_PRIVILIGE,isVideoPreviewPriviledge);
					isHost = false;
				}
				isPrivateChatPriviledge = privateChat;
				isAnnotatinoPriviledge = annotation;
				isDocSharePriviledge = docShare;
				isAudioPriviledge = audio;
				
			}
			Collections.sort(users,new UserBean());
			if(handler!=null) {
				// ROLEUPDATE with the uid is posted for every role change, whether or not the user
				// is local.
				handler.sendMessage(handler.obtainMessage(ROLEUPDATE, userId));
			}
		}
	}

	@Override
	public void onUpdateUserPriviledge(int priId, boolean hasPri) {
		switch (priId) {
		
		case PUBLIC_CHAT_PRIVILIGE:
			if (getSelf().getRole() == ROLE_HOST) {
				onEnablePublicChat(true);
			} else {
				onEnablePublicChat(hasPri);
			}
			break;

		case PRIVATE_CHAT_PRIVILIGE:
			if(getSelf().getRole() == ROLE_HOST) {
				isPrivateChatPriviledge = true;
				onEnablePrivateChat(true);
			}else {
				isPrivateChatPriviledge = hasPri;
				onEnablePrivateChat(hasPri);
			}
			break;

		case AUDIO_PRIVILIGE:
			if(getSelf().getRole() == ROLE_HOST) {
				isAudioPriviledge = true;
				((AudioCommonImpl)commonFactory.getAudioCommon()).setMICWork(true);
			}else {
				isAudioPriviledge = hasPri;
				((AudioCommonImpl)commonFactory.getAudioCommon()).setMICWork(hasPri);
			}
			break;
		case VIDEO_PRIVILIGE:
			if(getSelf().getRole() == ROLE_HOST) {
				isVideoPreviewPriviledge = true;
				((VideoCommonImpl)commonFactory.getVideoCommon()).onEnablePreview(true);
			}else {
				isVideoPreviewPriviledge = hasPri;
				((VideoCommonImpl)commonFactory.getVideoCommon()).onEnablePreview(hasPri);
			}
			break;

		case ANNOTATION_PRIVILIGE:
			if(getSelf().getRole() == ROLE_HOST) {
				isAnnotatinoPriviledge = true;
				((DocCommonImpl)commonFactory.getDocCommon()).onEnableAnnotation(true);
			}else {
				isAnnotatinoPriviledge = hasPri;
				((DocCommonImpl)commonFactory.getDocCommon()).onEnableAnnotation(hasPri);
			}
			
			break;

		case DOCSHARE_PRIVILIGE:
			if(getSelf().getRole() == ROLE_HOST) {
				isDocSharePriviledge = true;
				((DocCommonImpl)commonFactory.getDocCommon()).onEnableShareDoc(true);
			}else {
				isDocSharePriviledge = hasPri;
				((DocCommonImpl)commonFactory.getDocCommon()).onEnableShareDoc(hasPri);
			}
			
			break;
			
		case FILEUP_PRIVILIGE:
			if (getSelf().getRole() == ROLE_HOST) {
				isFileUpPriviledge = true;
				// The file component is looked up on each call and may be absent; the local flag
				// is updated either way.
				if(commonFactory.getFileCommon()!=null){
					commonFactory.getFileCommon().setFileUpPriviledge(true);
				}
			}else {
				isFileUpPriviledge = hasPri;
				if(commonFactory.getFileCommon()!=null){
					commonFactory.getFileCommon().setFileUpPriviledge(hasPri);
				}
			}
			
			break;
			
		case FILEDOWN_PRIVILIGE:
			if (getSelf().getRole() == ROLE_HOST) {
				isFileDownPriviledge = true;
				if(commonFactory.getFileCommon()!=null){
					commonFactory.getFileCommon().setFileDownPriviledge(true);
				}
			}else {
				isFileDownPriviledge = hasPri;
				if(commonFactory.getFileCommon()!=null){
					commonFactory.getFileCommon().setFileDownPriviledge(hasPri);
				}
			}
			break;
		}
	}

	/**
	 * Posts CHAT_PRIVATE_ON or CHAT_PRIVATE_OFF and records the flag only while a handler is set;
	 * with no handler, privateChatPriviledge keeps its old value.
	 */
	public void onEnablePrivateChat(boolean enabled) {
		if (handler != null) {
			if(enabled){
				handler.sendEmptyMessage(CHAT_PRIVATE_ON);
			}else{
				handler.sendEmptyMessage(CHAT_PRIVATE_OFF);
			}
			privateChatPriviledge = enabled;
		}
	}

	public void onEnablePublicChat(boolean enabled) {
		if (handler != null) {
			if(enabled){
				handler.sendEmptyMessage(CHAT_PUBLIC_ON);
			}else{
				handler.sendEmptyMessage(CHAT_PUBLIC_OFF);
			}
			publicChatPriviledge = enabled;
		}
	}

	public Map<Integer,ArrayList<MessageBean>> getMessageMap() {
		return messageMap;
	}

	public void setMessageMap(Map<Integer, ArrayList<MessageBean>> messageMap) {
		this.messageMap = messageMap;
	}
	private void addUser(UserBean modifiedUser) {
		users.add(modifiedUser);
	}
	private void modifyUser(UserBean modifiedUser) {
		for (int i=0;i<users.size();i++) {
			UserBean mobileChatUserCache = users.get(i);
			if (mobileChatUserCache.getUid() == modifiedUser.getUid()) {
				break;
			}
		}
	}
	/**
	 * Removes the first entry with a matching uid and returns its index from before the re-sort,
	 * or -1 when no entry matches.
	 */
	private int removeUser(UserBean removedUser) {
		log.info("users size before remove" + users.size());
		for (int i=0;i<users.size();i++) {
			UserBean mobileChatUserCache =  users.get(i);
			if (mobileChatUserCache.getUid() == removedUser.getUid()) {
				users.remove(mobileChatUserCache);
				log.info(users.size());
				Collections.sort(users,new UserBean());
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns a new list that shares the same UserBean objects, so edits to its elements affect
	 * the roster.
	 */
	public LinkedList<UserBean> getUserArrayList(){
		LinkedList<UserBean> copy = new LinkedList<UserBean>();
		for(UserBean userBean : users) {
			copy.add(userBean);
		}
		return copy;
	}
	
	/**
	 * 清空用户列表
	 */
	public  void cleanUserList() {
		log.info("cleanUserList");
		this.handler = null;
		this.publicChatPriviledge = false;
		this.privateChatPriviledge = false;
		this.users.clear();
		clearMap();
		addUserAll();
	}
	private void addUserAll(){
		UserBean allUser = new UserBean();
		allUser.setUid(ALL_USER_ID);
		allUser.setRole(6);
		users.add(allUser);
	}
	
	private void clearMap() {
		this.hostMap.clear();
		this.selfMap.clear();
		this.speakerMap.clear();
		this.othersMap.clear();
		this.messageMap.clear();
		this.messageCount = 0;
	}
	/**
	 * Same scan as getUser, but returns null for an unknown id instead of a blank bean.
	 */
	public UserBean getUser4Phone(int id){
		UserBean mobileChatUserCache;
		for (Iterator<UserBean > iterator = users.iterator(); iterator
				.hasNext();) {
			mobileChatUserCache = iterator.next();
			if(mobileChatUserCache.getUid()==id){
				log.info(" ======= " + mobileChatUserCache.isReadedMsg());
				return mobileChatUserCache;
			}
		}
		return null;
	}

	public boolean isTest() {
		return test;
	}

	public void setTest(boolean test) {
		this.test = test;
	}

	@Override
	public int getOwnID() {
		// Read from ConfCtrlService on each call rather than stored here.
		return ConfCtrlService.getInstance().getSelfID();
	}
	
	public boolean isHost() {
		return isHost;
	}

	/**
	 * 设置用户名称
	 */
	public void setUserName(int uid,String name){
		ConfCtrlService.getInstance().setUserName(uid, name);
	}
}
