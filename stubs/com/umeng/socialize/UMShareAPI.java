/*
 * Stand-in for the UMeng share/sign-in SDK (com.umeng.socialize, not on Maven Central), which
 * replaces the QQ/WeChat/Weibo/Facebook/Twitter apps and their servers.
 */
/*
 * Sign-in: doOauthVerify authorises at once (onComplete, action 0) and getPlatformInfo answers
 * with a profile made from the request (onComplete, action 2): uid is the platform name and the
 * device's Android id, name is the platform name, and no picture or gender.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    public static final int ACTION_AUTHORIZE = 0;
    public static final int ACTION_GET_PROFILE = 2;

    private final Context context;

    private UMShareAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    public static UMShareAPI get(Context context) {
        return new UMShareAPI(context);
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        Map<String, String> data = new HashMap<String, String>();
        data.put("uid", uid(platform));
        listener.onComplete(platform, ACTION_AUTHORIZE, data);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        Map<String, String> profile = new HashMap<String, String>();
        profile.put("uid", uid(platform));
        profile.put("name", platform.name());
        profile.put("iconurl", "");
        listener.onComplete(platform, ACTION_GET_PROFILE, profile);
    }

    private String uid(SHARE_MEDIA platform) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return platform.name().toLowerCase() + "_" + androidId;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
