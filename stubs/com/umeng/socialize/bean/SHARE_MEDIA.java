/*
 * Stand-in for the UMeng share/sign-in SDK (com.umeng.socialize, not on Maven Central), which
 * replaces the QQ/WeChat/Weibo/Facebook/Twitter apps and their servers.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, WEIXIN_FAVORITE, SINA, FACEBOOK, FACEBOOK_MESSAGER, TWITTER, LINE
}
