/*
 * Turns incoming native chat events into MessageBean objects stamped with the local HH:mm time and
 * hands them to the shared chat handler, unless IS_LEAVED is set. A trailing marker is stripped
 * and CRLF line ends become LF first.
 */
package com.prirozo.conference.chat.callback;

import com.prirozo.conference.callback.CallbackManager;
import com.prirozo.conference.common.CommonFactory;
import com.prirozo.conference.confctrl.UserCommon;
import com.prirozo.conference.domain.MessageBean;
import com.prirozo.conference.util.StringUtil;

import java.util.Date;

import org.apache.log4j.Logger;

public class ChatCallbackImpl implements ChatCallback {

	private Logger log = Logger.getLogger(this.getClass().getName());
	
	@Override
	public void onReceiveChat(final int recvID, final int senID,
			String username, String chatText, boolean isPublic) {
		log.info("onReceiveChat senId="+recvID+" recvId="+senID+" sender="+username+" message="+chatText+" ispublic="+isPublic);
		if (!CallbackManager.IS_LEAVED) {
			chatText = checkMessage(chatText) ;
			MessageBean messageBean = new MessageBean() ;
			messageBean.setUsername(username) ;
			messageBean.setDate(StringUtil.dateToStr(new Date(), "HH:mm")) ;
			messageBean.setMessage(chatText.replaceAll("\r\n", "\n")) ;
			messageBean.setPublic(isPublic) ;
			messageBean.setComeMeg(true) ;
			// Public messages are addressed to UserCommon.ALL_USER_ID; private ones keep recvID.
			if (isPublic) {
				messageBean.setUid(UserCommon.ALL_USER_ID);
			} else {
				messageBean.setUid(recvID) ;
			}
			CommonFactory.getInstance().getChatCommom().onChatReceiveMsg(messageBean) ;
		}
	}

	/**
	 * Strips the six-character suffix "~%){;<" when present: "hi~%){;<" (8 chars) returns "hi"; a
	 * string of exactly six characters is returned unchanged.
	 */
	private String checkMessage (String message) {
		if (message.length() > 6 && message != null) {
			String substring = message.substring(message.length() - 6, message.length()) ;
			if (substring.equals("~%){;<")) {
				return message.substring(0, message.length() - 6 ) ;
			} else {
				return message ;
			}
		} else {
			return message ;
		}
	}
}
