/*
 * Singleton that encodes a chat message's username and text into UTF-16 byte arrays, puts their
 * bytes in the expected order, and passes them with the recipient id and public flag to native
 * code.
 */
package com.prirozo.conference.chat;

import android.util.Log;

import com.prirozo.conference.chat.jni.ChatJni;
import com.prirozo.conference.domain.MessageBean;
import com.prirozo.conference.util.StringUtil;

import java.io.UnsupportedEncodingException;

public class ChatService {
	
	private static ChatService chatService ;
	
	private ChatService(){}
	
	public static ChatService getInstance(){
		if(chatService == null)
			chatService = new ChatService() ;
		
		return chatService ;
	}

	//send text 
	public void chat_Send_ChatMsg(MessageBean msg) {
		Log.i("chatSend", msg.getMessage().toString());
		byte[] chatContents = null;
		byte[] chatTypes = null;
	
		try {
			chatTypes = StringUtil.removeUnicodeByteTitle(new String(msg
					.getUsername().trim()).getBytes("unicode"));
			chatContents = StringUtil.removeUnicodeByteTitle(new String(
					msg.getMessage()).getBytes("unicode"));
			// On a big-endian host each two-byte unit is swapped, so 'A' encoded as 00 41 is sent
			// as 41 00.
			if (StringUtil.isBigendian()) {
				chatTypes = changeBytes(chatTypes);
				chatContents = changeBytes(chatContents);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ChatJni.sendChatData(chatTypes, chatTypes.length, chatContents, chatContents.length, msg.getUid(), msg.isPublic());
	}
	
	/**
	 * Swaps every adjacent byte pair into a new array, leaving the input untouched; it expects an
	 * even length.
	 */
	public static  byte[] changeBytes(byte[] bytes){
		  byte[] reverseBytes =new byte[bytes.length];
		  int i = 0;
		  while(reverseBytes.length > i){
		   reverseBytes[i] = bytes[i+1];
		   reverseBytes[i+1]=bytes[i];
		   i = i + 2;
		  }
		  return reverseBytes;
		}
}
