/*
 * Stand-in for the UMeng share/sign-in SDK (com.umeng.socialize, not on Maven Central), which
 * replaces the QQ/WeChat/Weibo/Facebook/Twitter apps and their servers.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public interface UMAuthListener {
    void onStart(SHARE_MEDIA platform);

    /** action 0: authorised; 2: the user's profile is in data. */
    void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

    void onError(SHARE_MEDIA platform, int action, Throwable t);

    void onCancel(SHARE_MEDIA platform, int action);
}
