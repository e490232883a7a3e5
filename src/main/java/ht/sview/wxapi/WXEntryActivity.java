package ht.sview.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * Callback activity that receives WeChat messages.
 */
public class WXEntryActivity extends WXCallbackActivity {

}
