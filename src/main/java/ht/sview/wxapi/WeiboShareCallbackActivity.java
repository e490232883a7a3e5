/*
 * Activity that receives Weibo share callbacks through the base class.
 */
package ht.sview.wxapi;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WeiboShareCallbackActivity extends WBShareCallBackActivity {
}
