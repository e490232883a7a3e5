/*
 * Stand-in for the UMeng share/sign-in SDK (com.umeng.socialize, not on Maven Central), which
 * replaces the QQ/WeChat/Weibo/Facebook/Twitter apps and their servers.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {
    void onStart(SHARE_MEDIA platform);

    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}
