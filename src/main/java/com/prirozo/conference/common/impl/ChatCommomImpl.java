package com.prirozo.conference.common.impl;

import com.prirozo.conference.chat.ChatService;
import com.prirozo.conference.common.CommonFactory;
import com.prirozo.conference.domain.MessageBean;

/**
 * Chat: sends a message through the native chat service and hands a received one to the user
 * list, which keeps the messages per user and posts them (3003) to its screen.
 */
public class ChatCommomImpl extends BaseCommon {

	public void chatSendMsg(MessageBean message) {
		ChatService.getInstance().chat_Send_ChatMsg(message);
	}

	/**
	 * Needs a UserCommonImpl registered as the user common; another type throws
	 * ClassCastException, and none at all throws NullPointerException.
	 */
	public void onChatReceiveMsg(MessageBean message) {
		((UserCommonImpl) CommonFactory.getInstance().getUserCommon()).receiveMessage(message);
	}
}
