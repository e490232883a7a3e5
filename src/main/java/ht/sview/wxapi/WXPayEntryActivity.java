/*
 * Shows a small pay-status window sized to the screen and hands the launching intent, and any
 * later one, to the WeChat open SDK. It then turns the SDK's responses into broadcasts inside the
 * app. onCreate builds the views, creates the IWXAPI with PayManager2's app id and passes it the
 * intent, with this activity as the event handler. onResp maps the result code to a PAYRESULT
 * value, and its helper sendResultBroadcast also closes the activity. The two buttons close the
 * window, and the sure button either opens OrderActivity or broadcasts a continue-pay action.
 */
package ht.sview.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import ht.svbase.util.Log;
import ht.svbase.util.UIHelper;
import ht.sview.R;
import ht.sview.pay.PayManager2;
import ht.sview.pay.order.OrderActivity;

/**
 * 微信支付回调Activity,在 Package 包名.wxapi 下
 */
public class WXPayEntryActivity extends Activity implements View.OnClickListener,IWXAPIEventHandler{
	
	/**
	 * Created in onCreate; onNewIntent relies on it already being set.
	 */
	private IWXAPI api;
	private ImageView resultImage;
	private Button sureButton;
	private Button cancelButton;
	private RelativeLayout payingLayout;
	private LinearLayout resultLayout;
	
	private boolean returnToOrder = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initViews();
        // The API is created after initViews, so the window is laid out before any intent is
        // dispatched to onResp.
        api = WXAPIFactory.createWXAPI(this,
        		PayManager2.WX_APP_ID);
        api.handleIntent(getIntent(), this);
	}



	@Override
	public void onReq(BaseReq arg0) {
		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the newest one, not the one the
		// activity was created with.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onResp(BaseResp resp) {
				// Only responses whose type equals 5 produce a broadcast; any other type is
				// ignored and the activity stays open.
				if (resp.getType() == 5) {
					Log.e("returnCode->",resp.errCode);
					switch(resp.errCode){
					case PayManager2.WX_ERR_USER_CANCEL:{
						// User cancel is reported as PAYRESULT "1"; the broadcast helper also
						// finishes the activity.
						sendResultBroadcast("ht.sview.payresult", "1");
						break;
						}
					case PayManager2.WX_ERR_COMM:	//签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等
					// Both the common-error case and success fall through to the same PAYRESULT
					// "2"; other codes send nothing.
					case PayManager2.WX_ERR_OK:{
							sendResultBroadcast("ht.sview.payresult", "2");
							break;
						}
					default:
						break;
					}
					
				}
	}

	private void initViews() {
		setContentView(R.layout.activity_wxpay_entry);
		resultImage = (ImageView) findViewById(R.id.iv_wxresult);
		sureButton = (Button) findViewById(R.id.btn_wxresult_sure);
		cancelButton = (Button) findViewById(R.id.btn_wxresult_cancel);
		sureButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		payingLayout = (RelativeLayout) findViewById(R.id.rl_paying);
		resultLayout = (LinearLayout) findViewById(R.id.ll_result);
		// The paying view starts visible and the result view hidden.
		payingLayout.setVisibility(View.VISIBLE);
		resultLayout.setVisibility(View.GONE);
		
		//根据设备尺寸自适应大小
		Display d = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Example for width: on a non-tablet screen 1080 px wide the window becomes 1080 * 3 / 4 =
		// 810 px; a tablet gets half the width. The height is a fixed 240 dp converted to pixels
		// for the device density.
		if (UIHelper.isPad(this))
		    lp.width = d.getWidth() / 2; // 宽度为屏幕的1/2  
		else {
			lp.width = d.getWidth() * 3 / 4; // 宽度为屏幕的3/4  
		}
		lp.height = UIHelper.dip2px(this, 240);
	    getWindow().setAttributes(lp);
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_wxresult_cancel:{
		    this.finish();
			break;
			}
		case R.id.btn_wxresult_sure:{
			this.finish();
			// When returnToOrder is false, the continue-pay action is broadcast with no PAYRESULT
			// extra.
			if(returnToOrder){
				Intent intent = new Intent(this,OrderActivity.class);
				startActivity(intent);
			}else{
				sendResultBroadcast("ht.sview.continuepay", null);
				this.finish();
			}
			break;
			}
		default:
			break;
		}
	}
	
	/**
	 * 以指定的 action 发送广播，payresult 非空时作为 PAYRESULT 附带，随后关闭页面
	 */
	public void sendResultBroadcast(String action,String payresult) {
		Intent intent = new Intent();
		intent.setAction(action);
		// Setting the package limits delivery to receivers inside this app's own package.
		intent.setPackage(getPackageName());
		if(UIHelper.notNull(payresult))
			intent.putExtra("PAYRESULT", payresult);
		this.sendBroadcast(intent);
		this.finish();
	}
}
