/*
 * Receives push-SDK callbacks and turns transparent message payloads into activity launches. The
 * payload is read as JSON, and its "type" field picks the screen to open: friend requests, model
 * transfers, or the message list as the fallback. The client id the SDK reports is saved to shared
 * preferences. The other callbacks do nothing or only log.
 */
package ht.sview.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import ht.sview.account.friend.AcceptAddFriendActivity;
import ht.sview.activity.ModelTransferActivity;
import ht.sview.activity.MyMsgActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 继承 GTIntentService 接收来自个推的消息
 */
public class DemoIntentService extends GTIntentService {

    public DemoIntentService() {

    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {}

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        // The bytes are decoded with the platform default charset.
        byte[] payload = msg.getPayload();
        String s = new String(payload);
        
        Log.d("payload", s.toString());

		try {
			// A payload that is not valid JSON throws here, is logged, and then falls through to
			// the message-list launch below.
			JSONObject obj = new JSONObject(s);

			if (obj.has("type")) {
				// Type 2 opens the friend-request screen and type 3 opens the transfer screen. Any
				// other value, or a missing "type", falls through to the message list.
				int type = (int) obj.get("type");
				if (type == 2) {
					Intent uptoflawai = new Intent(this, AcceptAddFriendActivity.class);
					// A service context has no activity task, so each launch needs the NEW_TASK
					// flag.
					uptoflawai.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(uptoflawai);
                    return;
				} else if(type == 3){
					Intent intent = new Intent(this, ModelTransferActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The "3" extra tells ModelTransferActivity which fragment to show.
					intent.putExtra("FRAGMENTTAG", "3");
					startActivity(intent);

                    return;
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}


		/**
		 * 如果有数据
		 */
		if (s != null) {

			// Every payload not handled by the type branches above reaches this launch.
			Intent intent = new Intent(this, MyMsgActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}

    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        ht.svbase.util.Log.e("GTIntentService", "onReceiveClientId -> " + "clientid = " + clientid);

		// The client id is stored under the "XMPP_USERNAME" key. commit() writes synchronously, so
		// the value is persisted before the callback returns.
		SharedPreferences pref = getSharedPreferences("client_preferences", MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = pref.edit();
		preferencesEditor.putString("XMPP_USERNAME", clientid);
        preferencesEditor.commit();
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {}

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {}

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        ht.svbase.util.Log.Err("onNotificationMessageArrived--------"+msg.getContent());
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {

        ht.svbase.util.Log.Err("onNotificationMessageClicked--------"+msg);

    }


}
