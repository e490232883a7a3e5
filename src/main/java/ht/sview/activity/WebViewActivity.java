/*
 * Shows a web page in a WebView and turns links to an order page into an in-app payment by Alipay,
 * WeChat or PayPal. An order link yields orderId and opens the pay-type dialog, and the chosen
 * payType drives requestPay, which fetches order data from SviewApi for PayHelper or PayManager.
 * Results return through payHandler messages, PayResultReceiver broadcasts and onActivityResult.
 * Each path ends in showResultDialog followed by showPayState, and that order matters because the
 * result views are created by the dialog. The fields orderId, payType, payResult and paySuccess
 * carry state between these steps.
 */
package ht.sview.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.socialize.media.UMImage;

import ht.svbase.util.Log;
import ht.svbase.util.UIHelper;
import ht.sview.BaseActivity;
import ht.sview.R;
import ht.sview.account.SearchConstants;
import ht.sview.api.SviewApi;
import ht.sview.net.callback2.BaseResultListener;
import ht.sview.bean.VipBean;
import ht.sview.pay.PayHelper;
import ht.sview.pay.PayManager;
import ht.sview.pay.PayManager2;
import ht.sview.pay.bean.WXPayBean;
import ht.sview.pay.order.OrderActivity;
import ht.sview.util.AnalyticsHelper;
import ht.sview.util.PrefUtils;
import ht.sview.util.ShareHelper;
import ht.sview.view.NormalTopBar;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Tag for the log calls in the WeChat order request.
	 */
	public final String logTag =this.getClass().getSimpleName().toString();
	private WebView webView;
	private ProgressBar progressBar;
	private TextView shareButton;
	private NormalTopBar topBar;
	private String webUrl;

	private Button cancelButton;
	private ImageView aliStatus, wxStatus,paypalStatus;
	private LinearLayout resultLayout;
	private RelativeLayout payingLayout;
	private Button resultCancelButton, resultSureButton;
	private ImageView resultImage;
	private WebViewActivity.PayResultReceiver payReceiver;
	/**
	 * Decides what the result dialog's confirm button does: true opens the order list, false
	 * broadcasts a request to pay again.
	 */
	private boolean paySuccess = false;

	private int payType;// 1 zhifubao 2 weixin 4 paypal
	private String orderId;
	/**
	 * Sent unchanged with both the Alipay and the WeChat order requests, as is extraData.
	 */
	private String tradeType = "1";
	private String extraData = "";
	private AlertDialog payDialog, resultDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// WeChat setup and receiver registration happen once per activity; onDestroy unregisters
		// the receiver.
		PayHelper.initWxPay(this);
		registerPayReceiver();
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_webview);
		shareButton=(TextView)findViewById(R.id.share);
		topBar=(NormalTopBar)findViewById(R.id.topBar);
		webView =(WebView)findViewById(R.id.webView); 
		progressBar = (ProgressBar)findViewById(R.id.pb_progress);
		webUrl =getIntent().getStringExtra("weburl");
		// The share button appears only when the launching intent's "from" extra is exactly "net".
		if("net".equals(getIntent().getStringExtra("from"))){
			shareButton.setVisibility(View.VISIBLE);
		}else{
			shareButton.setVisibility(View.GONE);
		}
		webView.getSettings().setJavaScriptEnabled(true);

	}

	@Override
	protected void initListeners() {

	}

	private void share(String url) {
		ShareHelper sh = new ShareHelper(this, new UMImage(this, R.drawable.sview_logo), url, getString(R.string.share_text), getString(R.string.share_text));
		sh.share();
	}

	@Override
	protected void initData() {

		topBar.findViewById(R.id.bar_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				WebViewActivity.this.activity.finish();
			}
		});

		shareButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				share(webUrl);
			}
		});
		
		webView.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true for every URL keeps all navigation inside this WebView: order
				// links are handled here, and any other URL is loaded in place. The order id is
				// the text after the last slash, so ".../pay/12345" gives "12345", while a URL
				// ending in "/" gives an empty id and no dialog.
				if(url!=null&&url.contains(SearchConstants.forPhoneGoodnoUrl)){
					orderId = url.substring(url.lastIndexOf("/")+1);
					if(!TextUtils.isEmpty(orderId)){
						showPayDialog(WebViewActivity.this);
					}
				}else{
					view.loadUrl(url);
				}
				return true;
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
				// The page's own title replaces the bar title only when it is non-empty.
				String title=view.getTitle();
				if(!TextUtils.isEmpty(title)){
					topBar.setTitle(title);
				}
			}
		});

		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);

				// Progress from 0 to 100 drives the bar that onPageStarted shows and
				// onPageFinished hides.
				progressBar.setProgress(progress);
			}
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);


			}

		});
		webView.loadUrl(webUrl);
	}

	private void registerPayReceiver() {
		// 注册广播接收器，接收支付结果和继续支付消息
		payReceiver = new WebViewActivity.PayResultReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ht.sview.payresult");
		filter.addAction("ht.sview.continuepay");
		registerReceiver(payReceiver,filter);
	}

	private void showPayDialog(Context context) {
		// The dialog and its views are built on first use and reused afterwards; setPayType
		// depends on the three status icons created here.
		if (!UIHelper.notNull(payDialog)) {
			payDialog = new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT).create();
			payDialog.setCanceledOnTouchOutside(false);
			// show() comes before setContentView because AlertDialog installs its own layout when
			// it is first shown, which would replace a view set earlier.
			payDialog.show();
			View view = View.inflate(context, R.layout.dialog_choicepaytype, null);
			aliStatus = (ImageView) view.findViewById(R.id.status_ali);
			wxStatus = (ImageView) view.findViewById(R.id.status_wx);
			paypalStatus = (ImageView) view.findViewById(R.id.status_paypal);
			cancelButton = (Button) view.findViewById(R.id.dialog_cancel);
			cancelButton.setOnClickListener(this);
			view.findViewById(R.id.paybyweixin).setOnClickListener(this);
			view.findViewById(R.id.paybyzhifubao).setOnClickListener(this);
			view.findViewById(R.id.dialog_topay).setOnClickListener(this);
			view.findViewById(R.id.paybypaypal).setOnClickListener(this);

			Display display = getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams dialogLayoutParams = payDialog.getWindow().getAttributes();
			// The dialog spans the full display width with a 15dp horizontal margin.
			dialogLayoutParams.width = display.getWidth();
			dialogLayoutParams.horizontalMargin = UIHelper.dip2px(this, 15);
			payDialog.getWindow().setAttributes(dialogLayoutParams);

			payDialog.setContentView(view);
		} else {

			payDialog.show();
		}
		// Every opening preselects WeChat, whatever was chosen before.
		setPayType(2);
	} 


	@SuppressLint("HandlerLeak")
	public Handler payHandler = new Handler() {
		// What codes: 1 carries an Alipay result map, 2 queries the WeChat order, 3 only shows the
		// result dialog in its paying state, and 4 reports a PayPal result to the server.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: {// 支付宝
				// The dialog stays in its paying state until a branch below sets a final state.
				showResultDialog();
				Map<String, Object> resultMap = (Map<String, Object>) msg.obj;

				String result = (String) resultMap.get("result");// 同步返回需要验证的信
				String resultStatus = (String) resultMap.get("resultStatus");// 同步返回需要验证的信
				String memo = (String) resultMap.get("memo");// 同步返回需要验证的信


				// A missing status is treated as unknown (state 2), which points the user to the
				// order list.
				if (!UIHelper.notNull(resultStatus)) {
					showPayState(2);
					return;
				}
				// The four statuses fall through to one block, which asks the server about the
				// trade in out_trade_no rather than using the client status.
				switch (resultStatus) {
				case "9000":
				case "8000":
					// 支付成功，通知服务端，更新数据
				case "6004":
					// 支付结果未知，需要通知服务端查询
				case "4000":
					// 支付失败。
					try {
						JSONObject jsonArray = new JSONObject(result);

						if (jsonArray.has("alipay_trade_app_pay_response")) {
							JSONObject jsonObject = jsonArray.getJSONObject("alipay_trade_app_pay_response");

							if(UIHelper.notNull(jsonObject)&&jsonObject.has("out_trade_no")){
								// A server return of "0" means paid, "1" means not paid and "1001"
								// means unknown; a missing return is also shown as unknown.
								SviewApi.queryAliPayOrder(jsonObject.optString("out_trade_no"), new BaseResultListener() {

									@Override
									public void onSuccess(Object result) {
										paySuccess = false;
										JSONObject json=(JSONObject)result;
										if(json.has("return")){
											String msg=json.optString("return");
											if(TextUtils.equals(msg, "0")){
												showPayState(0);
											}else if(TextUtils.equals(msg, "1")){
												showPayState(1);
											}else if(TextUtils.equals(msg, "1001")){
												showPayState(2);
											}
										}else{
											showPayState(2);
										}
									}
									@Override
									public void onError(int code) {			
										super.onError(code);
										showPayState(2);
									}
								});
							}else{
								showPayState(2);
							}
						}else{
							// A result without alipay_trade_app_pay_response is shown as not paid,
							// which offers to pay again.
							showPayState(1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// An unparseable result is shown as unknown.
						showPayState(2);
					}
					break;
				case "6001":
					UIHelper.showMessage("取消支付操作!");
					showPayState(1);
					break;
				case "6002":
					UIHelper.showMessage("网络连接出错!");
					showPayState(1);
					break;
				// A repeated request only shows a message and leaves the dialog in its paying
				// state.
				case "5000":
					UIHelper.showMessage("重复请求!");
					// 已经在执行请求
					break;
				}
			}
			break;

			case 2:// 微信
				// Runs one second after queryPayResult opened the dialog, using the order number
				// held by PayManager2.
				SviewApi.getOrderByNo(PayManager2.getInstance().getOrderNo(), new BaseResultListener() {

					@Override
					public void onSuccess(Object result) {
						paySuccess = false;
						JSONObject json=(JSONObject)result;
						if(json.has("return")){
							String msg=json.optString("return");
							if(TextUtils.equals(msg, "0")){
								showPayState(0);
							}else if(TextUtils.equals(msg, "1")){
								showPayState(1);
							}else if(TextUtils.equals(msg, "1001")){
								showPayState(2);
							}
						}else{
							showPayState(2);
						};
					}
					@Override
					public void onError(int code) {			
						super.onError(code);
						showPayState(2);};
					});
					break;
				case 3:
					showResultDialog();
					break;
				case 4:// PayPal

					// Sends payResult, stored by onActivityResult, together with the current
					// orderId, 800 ms after message 3 opened the dialog.
					SviewApi.payPaypalNotify(PrefUtils.getOnlineId(WebViewActivity.this), payResult, orderId, new BaseResultListener(){

						@Override
						public void onSuccess(Object result) {
							paySuccess = false;
							JSONObject json=(JSONObject)result;
							if(json.has("return")){
								String msg=json.optString("return");
								if(TextUtils.equals(msg, "0")){
									showPayState(0);
								}else if(TextUtils.equals(msg, "1")){
									showPayState(1);
								}else if(TextUtils.equals(msg, "1001")){
									showPayState(2);
								}
							}else{
								showPayState(2);
							};						}
						@Override
						public void onError(int code) {			
							super.onError(code);
							showPayState(2);
						}
					});
					break;
			}
		};
	};

	/**
	 * The states are: 0, paid, where confirm opens orders; 1, not paid, where confirm offers to
	 * pay again; and 2, unknown, which shows the cancel image but whose confirm still opens
	 * orders, with a message pointing to the orders screen. The result views must already exist,
	 * so showResultDialog has to be called first.
	 */
	private void showPayState(int state) {

		switch (state) {
		case 0:
			resultImage.setImageResource(R.drawable.paysuccess);
			paySuccess = true;
			resultSureButton.setText(R.string.buyresultsuccess);
			break;
		case 1:
			resultImage.setImageResource(R.drawable.paycancel);
			paySuccess = false;
			resultSureButton.setText(R.string.continuepay);
			break;
		case 2:
			resultImage.setImageResource(R.drawable.paycancel);
			paySuccess = true;
			resultSureButton.setText(R.string.buyresultsuccess);
			UIHelper.showMessage("请前往\"" + getString(R.string.my_orders) + "\"查看支付结果");
			break;

		default:
			break;
		}
		// Every call, including one with an unknown state value, swaps the paying panel for the
		// result panel.
		payingLayout.setVisibility(View.GONE);
		resultLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay:
			if (orderId.equals("")) {
				Toast.makeText(this, getString(R.string.choseorder), Toast.LENGTH_LONG).show();
			} else {
				showPayDialog(this);
			}
			break;
		case R.id.relativeLayout_back:
			this.finish();
			break;
		case R.id.paybyweixin:

			setPayType(2);

			break;
		case R.id.paybyzhifubao:
			setPayType(1);
			break;
		case R.id.paybypaypal:
			setPayType(4);
			break;
		case R.id.dialog_cancel:
			if (UIHelper.notNull(payDialog)) {
				payDialog.dismiss();
			}
			break;
		// Closes the choice dialog and starts the request for the current payType.
		case R.id.dialog_topay:
			if (UIHelper.notNull(payDialog)) {
				payDialog.dismiss();
			}
			requestPay();
			break;

		case R.id.btn_wxresult_cancel:
			if (UIHelper.notNull(resultDialog)) {
				resultDialog.dismiss();
			}
			break;

		case R.id.btn_wxresult_sure:
			// When not paid, the continuepay broadcast reaches PayResultReceiver, which reopens
			// the pay dialog.
			if (paySuccess) {
				if (UIHelper.notNull(resultDialog)) {
					resultDialog.dismiss();
				}
				startActivity(new Intent(this, OrderActivity.class));

			} else {
				if (UIHelper.notNull(resultDialog)) {
					resultDialog.dismiss();

				}
				Intent intent = new Intent();
				intent.setAction("ht.sview.continuepay");
				sendBroadcast(intent);
			}

			break;
		}
	}

	public class PayResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A continuepay broadcast reopens the pay-type dialog; a payresult broadcast carries
			// PAYRESULT as a string.
			if ("ht.sview.continuepay".equals(intent.getAction())) {
				showPayDialog(context);
			}
			if ("ht.sview.payresult".equals(intent.getAction())) {
				int result;
				try {
					// A missing or non-numeric extra throws NumberFormatException, and the
					// broadcast is then ignored.
					result = Integer.valueOf(intent.getStringExtra("PAYRESULT"));
				} catch (NumberFormatException e) {
					return;
				}
				// A result of 1 shows a failed payment at once, 2 asks the server through
				// queryPayResult, and any other number is ignored.
				if(result==1){
					showResultDialog();
					showPayState(result);
				}else if(result==2){
					queryPayResult();
				}

			}

		}
	}

	private void showResultDialog() {
		// Built once; each call resets it to the paying panel and resizes it.
		if (!UIHelper.notNull(resultDialog)) {
			resultDialog = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT).create();
			resultDialog.setCanceledOnTouchOutside(false);
			resultDialog.show();
			View view = View.inflate(this, R.layout.result_pay, null);
			resultImage = (ImageView) view.findViewById(R.id.iv_wxresult);
			resultSureButton = (Button) view.findViewById(R.id.btn_wxresult_sure);
			resultCancelButton = (Button) view.findViewById(R.id.btn_wxresult_cancel);
			payingLayout = (RelativeLayout) view.findViewById(R.id.rl_paying);

			resultLayout = (LinearLayout) view.findViewById(R.id.ll_result);
			resultDialog.setContentView(view);

			resultSureButton.setOnClickListener(this);
			resultCancelButton.setOnClickListener(this);

		}else{
			resultDialog.show();
		}
		payingLayout.setVisibility(View.VISIBLE);
		resultLayout.setVisibility(View.GONE);
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams dialogLayoutParams = resultDialog.getWindow().getAttributes();
		// Width is half the display on a tablet and three quarters otherwise, so a 1080 px display
		// gives 810 px; height is fixed at 240dp.
		if (UIHelper.isPad(this)) {
			dialogLayoutParams.width = display.getWidth() / 2;
		} else {
			dialogLayoutParams.width = (display.getWidth() * 3) / 4;
		}
		dialogLayoutParams.height = UIHelper.dip2px(this, 240);
		resultDialog.getWindow().setAttributes(dialogLayoutParams);

	}

	private void requestPay() {
		// Needs an order id taken from an order link.
		if (orderId.equals("")) {
			Toast.makeText(this, getString(R.string.choseorder), Toast.LENGTH_LONG).show();
			return;
		}
		// For PayPal, the server's order info supplies the item name and current price for
		// PayManager, whose outcome comes back in onActivityResult.
		if (payType == 4) {
			SviewApi.getOrderInfo(PrefUtils.getOnlineId(this), orderId, new BaseResultListener() {
				@Override
				public void onSuccess(Object result) {
					JSONObject jo = (JSONObject) result;
					Gson gson = new Gson();
					VipBean vipBean = gson.fromJson(jo.toString(), VipBean.class);
	    			String name  = vipBean.getName();
	    			String price = vipBean.getCurPrice();
	    			PayManager.getInstance().startPayment(WebViewActivity.this, price, name);
				}
				@Override
				public void onError(int errorCode) {
					super.onError(errorCode);
				}
			});
		}
		if (payType == 1) {
			// For Alipay, a return of "0" with a body hands that body to PayHelper together with
			// payHandler; other replies and errors show nothing.
			SviewApi.submitGoodsOrder(PrefUtils.getOnlineId(this), tradeType, orderId, extraData, new BaseResultListener() {

				@Override
				public void onSuccess(Object result) {

					try {


						JSONObject jo = (JSONObject) result;

						if (jo.has("return")) {
							if (TextUtils.equals("0",jo.getString("return"))) {
								if (jo.has("body")) {
									String content = jo.getString("body");
									PayHelper.payWithChannel(WebViewActivity.this, payHandler, content);
								}

							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onError(int errorCode) {
					super.onError(errorCode);

				}
			});
		} else if (payType == 2) {
			// For WeChat, the whole reply is parsed into WXPayBean; a return of "1" only logs the
			// server's msg.
			SviewApi.queryGoodsOrder(PrefUtils.getOnlineId(this), tradeType, orderId, extraData, new BaseResultListener() {
				@Override
				public void onSuccess(Object result) {
					JSONObject jo = (JSONObject) result;
					if (jo.has("return")) {
						if (TextUtils.equals("0",jo.optString("return"))) {
							Gson gson = new Gson();
							WXPayBean wxpayBean = gson.fromJson(jo.toString(), WXPayBean.class);
							if (UIHelper.notNull(wxpayBean)) {
								PayHelper.payWxWithBean(wxpayBean, WebViewActivity.this);
							} else {
								Log.e(logTag, "wxpayBean is null!!");
							}
						} else if (TextUtils.equals("1",jo.optString("return"))) {
							Log.e(logTag, jo.optString("msg"));
						}
					}
				}

				@Override
				public void onError(int errorCode) {
					super.onError(errorCode);
					Log.e(logTag, "getWXPay is error!");

				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only PayManager's outcome is handled here.
		PayManager.getInstance().handleActivityResult(WebViewActivity.this, requestCode, resultCode, data,
				new PayManager.PayCallback() {
			@Override
			public void onSuccess(String result) {
				payResult = result;

				// Message 3 opens the paying dialog now, and message 4 sends the server
				// notification 800 ms later.
				Message msg2 = Message.obtain();
				msg2.what = 3;
				payHandler.sendMessage(msg2);

				Message msg = new Message();
				msg.what = 4;
				payHandler.sendMessageDelayed(msg, 800);
			}
			@Override
			public void onError() {
				// Failure and cancel both show the not-paid state, which offers to pay again.
				UIHelper.showMessage("支付失败!");
				showResultDialog();
				showPayState(1);
			}
			@Override
			public void onCancel() {
				UIHelper.showMessage("取消支付操作!");
				showResultDialog();
				showPayState(1);
			}

			@Override
			public void onInvalidConfig() {

			}

			@Override
			public void onAuthorized() {

			}

		});

	}

	/**
	 * PayPal result string, set in onActivityResult and sent by message 4.
	 */
	private String payResult;

	/**
	 * Records the chosen type and checks only its icon, so a type other than 1, 2 or 4 unchecks
	 * all three.
	 */
	public void setPayType(int type) {

		payType = type;

		if (type == 1) {
			aliStatus.setImageResource(R.drawable.cbox_checked);
		} else
			aliStatus.setImageResource(R.drawable.cbox_uncheck);

		if (type == 2) {
			wxStatus.setImageResource(R.drawable.cbox_checked);
		} else
			wxStatus.setImageResource(R.drawable.cbox_uncheck);

		if(type==4){
			paypalStatus.setImageResource(R.drawable.cbox_checked);
		}else{
			paypalStatus.setImageResource(R.drawable.cbox_uncheck);
		}
	}

	public void queryPayResult() {

		// Does nothing unless UIHelper.notNull accepts PayManager2's order number. Otherwise it
		// opens the paying dialog and queries the order one second later through message 2.
		if (UIHelper.notNull(PayManager2.getInstance().getOrderNo())) {
			Message msg = Message.obtain();
			msg.what = 3;
			payHandler.sendMessage(msg);

			Message msg3 = Message.obtain();
			msg3.what = 2;
			payHandler.sendMessageDelayed(msg3, 1000);
		}

	}
	
	@Override
	protected void onResume() {  
		super.onResume();
		// Analytics tracking is resumed and paused together with the activity.
		AnalyticsHelper.resumeTracking(this);
	}  

	@Override
	protected void onPause() {  
		super.onPause();
		AnalyticsHelper.pauseTracking(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (UIHelper.notNull(payReceiver)) {
			unregisterReceiver(payReceiver);
		}
	}
}
