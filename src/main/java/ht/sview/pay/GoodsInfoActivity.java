/*
 * Lets the user pick an item from a server-loaded goods list, choose Alipay, WeChat or PayPal in a
 * dialog, start the payment, and then shows the outcome in a reusable result dialog. Outcomes
 * arrive by three routes: an Alipay status map posted to the handler, broadcasts on
 * ht.sview.payresult, and PayPal results passed through onActivityResult. Most routes end in
 * showPayResult, often after a server order query. The selected item's fields and payType are
 * shared state that startPay reads. The sure button uses the paid flag to choose between opening
 * the orders screen and broadcasting continuepay, which reopens the pay-type dialog.
 */
package ht.sview.pay;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ht.svbase.util.Log;
import ht.svbase.util.UIHelper;
import ht.sview.R;
import ht.sview.api.SviewApi;
import ht.sview.net.callback2.BaseResultListener;
import ht.sview.pay.bean.GoodsBean;
import ht.sview.pay.bean.WXPayBean;
import ht.sview.pay.order.OrderActivity;
import ht.sview.util.PrefUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsInfoActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {
	public final String TAG = getClass().getSimpleName().toString();
	private ImageView aliStatusIcon, wxStatusIcon,paypalStatusIcon, resultIcon;
	private Button dialogCancelButton;
	private Button sureButton, cancelButton;
	private View payTypeView, resultView;
	/**
	 * Pay-type codes stored in payType; startPay compares against the literals 1 and 2, which
	 * match POS_ALI and POS_WX.
	 */
	private static final int POS_ALI = 1;
	private static final int POS_WX = 2;
	private static final int POS_PAYPAL = 4;
	// Handler 消息类型
	private static final int SDK_PAY_FLAG = 1;
	/**
	 * MSG_PAYPAL_START only shows the "paying" dialog; it is sent first, with the query message
	 * MSG_API_PAY or MSG_PAYPAL_PAY delayed behind it, so the result view replaces the paying view
	 * and not the other way round.
	 */
	private static final int MSG_API_PAY = 2;
	private static final int MSG_PAYPAL_START = 3;
	private static final int MSG_PAYPAL_PAY = 4;
	private LinearLayout resultLayout;
	private RelativeLayout payingLayout;
	private int payType;
	private AlertDialog payTypeDialog, resultDialog;
	private GoodsInfoActivity.PayResultReceiver payResultReceiver;
	/**
	 * Values of the server's "return" field: "0" maps to showPayResult(0) and "1" to
	 * showPayResult(1).
	 */
	public final String zeroCode = "0";
	public final String oneCode = "1";
	/**
	 * Set by showPayResult and read by the sure button: true opens the orders screen, false asks
	 * to pay again.
	 */
	private boolean paid;
	/**
	 * PayPal authorization code stored in onActivityResult and sent to the server by
	 * MSG_PAYPAL_PAY.
	 */
	private String authResult;
	ListView goodsList;
	GoodsAdapter goodsAdapter;
	ArrayList<GoodsBean> goods = new ArrayList<GoodsBean>();
	/**
	 * Filled by onItemClick; an empty goodsNo means nothing is selected, and the pay button and
	 * startPay refuse to go on.
	 */
	private String quantity = "";
	private String goodsNo = "";
	private String extraInfo = "";
	private String price,specs;

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case SDK_PAY_FLAG: {
					// Expects msg.obj to be a string map with the keys result and resultStatus.
					Map<String, String> obj = (Map<String, String>) msg.obj;
					String resultInfo = obj.get("result");// 同步返回需要验证的信息
					String resultStatus = obj.get("resultStatus");
					String memo = obj.get("memo");
					if (UIHelper.notNull(resultStatus)) {
						// Each of these four statuses is settled by asking the server about the
						// trade, not by trusting the status. Tracing the cases: a response with
						// out_trade_no triggers the order query; a response without out_trade_no
						// shows result 2; a missing alipay_trade_app_pay_response object shows
						// result 1; a JSON parse error shows result 2.
						switch (resultStatus) {
							case "9000": //订单支付成功
							case "8000"://正在处理中
							case "6004":
							case "4000": //订单支付失败
								// 判断resultStatus 为非"9000"则代表可能支付失败
								try {
									JSONObject jsonObject = new JSONObject(resultInfo);
									if (jsonObject.has("alipay_trade_app_pay_response")) {
										JSONObject payResponse = jsonObject.getJSONObject("alipay_trade_app_pay_response");
										if (UIHelper.notNull(payResponse) && payResponse.has("out_trade_no")) {
											String outTradeNo = payResponse.optString("out_trade_no");
											SviewApi.queryAliPayOrder(outTradeNo, new BaseResultListener() {
												@Override
												public void onSuccess(Object object) {
													paid = false;
													JSONObject reply = (JSONObject) object;
													if(reply.has("return")){
														String jsonResult = reply.optString("return");
														// The server reply maps "0" to success, "1" to
														// cancel and "1001" to unknown (2), and a reply
														// without "return" is also unknown; any other code
														// changes nothing on screen.
														if(TextUtils.equals(jsonResult, zeroCode)){
															showPayResult(0);
														}else if(TextUtils.equals(jsonResult, oneCode)){
															showPayResult(1);
														}else if(TextUtils.equals(jsonResult, "1001")){
															showPayResult(2);
														}
													}else{
														showPayResult(2);
													}
												}
												@Override
												public void onError(int errorCode) {
													super.onError(errorCode);
													showPayResult(2);
												}
											});
										} else {
											showPayResult(2);
										}

									} else {
										showPayResult(1);
									}

								} catch (JSONException e) {
									e.printStackTrace();
									showPayResult(2);
								}
								break;
							case "6002": //网络连接出错
								UIHelper.showMessage("网络连接出错!");
								showPayResult(1);
								break;
							case "6001": //用户中途取消
								UIHelper.showMessage("取消支付操作!");
								showPayResult(1);
								break;
							// Duplicate requests only show a message and leave the dialogs
							// unchanged.
							case "5000": //重复请求
								UIHelper.showMessage("重复请求!");
								break;
						}
					} else {
						// A null resultStatus is treated as unknown, so the user is pointed to the
						// orders screen.
						showPayResult(2);
					}
					break;
				}
				case MSG_API_PAY:
					// Looks up the order number held by PayManager2, the same one queryPayResult
					// checked for null before queueing this message.
					SviewApi.getOrderByNo(PayManager2.getInstance().getOrderNo(), new BaseResultListener() {
						@Override
						public void onSuccess(Object object) {
							paid = false;
							JSONObject reply = (JSONObject) object;
							if(reply.has("return")){
								String jsonResult = reply.optString("return");
								if(TextUtils.equals(jsonResult, zeroCode)){
									showPayResult(0);
								}else if(TextUtils.equals(jsonResult, oneCode)){
									showPayResult(1);
								}else if(TextUtils.equals(jsonResult, "1001")){
									showPayResult(2);
								}
							}else{
								showPayResult(2);
							}
						}
						@Override
						public void onError(int errorCode) {
							super.onError(errorCode);
							showPayResult(2);
						}
					});
					break;
				case MSG_PAYPAL_START:
					showResultDialog();
					break;
				case MSG_PAYPAL_PAY:
					// Sends the stored PayPal authorization code together with the selected
					// goodsNo; the reply codes map as in the Alipay query.
					SviewApi.payPaypalNotify(PrefUtils.getOnlineId(GoodsInfoActivity.this), authResult, goodsNo, new BaseResultListener() {
						@Override
						public void onSuccess(Object object) {
							paid = false;
							JSONObject reply = (JSONObject) object;
							if(reply.has("return")){
								String jsonResult = reply.optString("return");
								if(TextUtils.equals(jsonResult, zeroCode)){
									showPayResult(0);
								}else if(TextUtils.equals(jsonResult, oneCode)){
									showPayResult(1);
								}else if(TextUtils.equals(jsonResult, "1001")){
									showPayResult(2);
								}
							}else{
								showPayResult(2);
							}
						}
						@Override
						public void onError(int errorCode) {
							super.onError(errorCode);
							showPayResult(2);
						}
					});
					break;
				default:
					break;
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodsinfo);
		cn.ui.statusbar.util.StatusBarHelper.setColor(this, android.support.v4.content.ContextCompat.getColor(this, R.color.theme_color));
		// Starts the asynchronous goods request before initViews, but the callback uses goodsList,
		// which initViews sets in this same call, so the list exists by the time the reply is
		// posted.
		loadGoods();
		initViews();
		// The PayPal service started here is stopped in onDestroy; the receiver registered below
		// is also unregistered there.
		PayManager.getInstance().startPayPalService(this);
		PayHelper.initWxPay(this);
		registerResultReceiver();
	}

	/**
	 * One receiver handles both actions: payresult for reported outcomes and continuepay, which
	 * this activity itself broadcasts from the sure button.
	 */
	private void registerResultReceiver() {
		payResultReceiver = new GoodsInfoActivity.PayResultReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ht.sview.payresult");
		intentFilter.addAction("ht.sview.continuepay");
		registerReceiver(payResultReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		PayManager.getInstance().stopPayPalService(this);
		if (UIHelper.notNull(payResultReceiver)) {
			unregisterReceiver(payResultReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Result 0 means success; 1 means cancelled or failed, with a "continue pay" button; 2 means
	 * unknown, and paid is set to true so the sure button opens the orders screen, where the
	 * message tells the user to check. The dialog is built first if needed, because the icon,
	 * button and layouts exist only after showResultDialog has inflated them.
	 */
	private void showPayResult(int result) {
		if (!UIHelper.notNull(resultDialog)) {
			showResultDialog();
		}
		switch (result) {
			case 0:
				resultIcon.setImageResource(R.drawable.paysuccess);
				paid = true;
				sureButton.setText(R.string.buyresultsuccess);
				break;
			case 1:
				resultIcon.setImageResource(R.drawable.paycancel);
				paid = false;
				sureButton.setText(R.string.continuepay);
				break;
			case 2:
				resultIcon.setImageResource(R.drawable.paycancel);
				paid = true;
				sureButton.setText(R.string.buyresultsuccess);
				UIHelper.showMessage("请前往\"" + getString(R.string.my_orders) + "\"查看支付结果");
				break;
		}
		payingLayout.setVisibility(View.GONE);
		resultLayout.setVisibility(View.VISIBLE);

	}

	private void loadGoods() {
		// The string "0" is passed to the API as given. Only a reply whose "return" is "0" fills
		// the list; any other return code leaves both the list and the empty view as they are.
		SviewApi.listGoods(PrefUtils.getOnlineId(this), "0", new BaseResultListener() {
			@Override
			public void onSuccess(Object object) {
				try {
					JSONObject jt = (JSONObject) object;
					if (jt.has("return") && zeroCode.equals(jt.getString("return"))) {
						String goodsStr = jt.getString("goods");
						Type listType = new TypeToken<List<GoodsBean>>() {}.getType();
						Gson gson = new Gson();
						// Replaces the goods field, which onItemClick indexes by position, so the
						// adapter must be built from this same list.
						goods = gson.<ArrayList<GoodsBean>>fromJson(goodsStr, listType);
						if (goods.size() > 0) {
							findViewById(R.id.hasgoodslv).setVisibility(View.VISIBLE);
							goodsAdapter = new GoodsAdapter(GoodsInfoActivity.this, goods);
							goodsList.setAdapter(goodsAdapter);
						} else {
							// An empty list and any parse error or request error all show the
							// no-goods view.
							showNoGoods();
						}
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
					showNoGoods();
				}
			}

			@Override
			public void onError(int errorCode) {
				super.onError(errorCode);
				showNoGoods();
			}
		});
	}

	private void showNoGoods() {
		findViewById(R.id.nogoodsrv).setVisibility(View.VISIBLE);
		findViewById(R.id.hasgoodslv).setVisibility(View.GONE);
	}

	private void initViews() {
		findViewById(R.id.relativeLayout_back).setOnClickListener(this);
		findViewById(R.id.pay).setOnClickListener(this);
		goodsList = (ListView) findViewById(R.id.payitem);
		goodsList.setSelection(1);
		goodsList.setOnItemClickListener(itemClickListener);
		
		((TextView) findViewById(R.id.svbase_textView_title)).setText(R.string.buyspace);
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Each selection sets quantity to 1, clears extraInfo and copies the item's number,
			// price and specs for startPay and PayPal.
			GoodsBean item = goods.get(position);
			quantity = "1";
			goodsNo = item.getNo();
			extraInfo = "";
			price = item.getPrice();
			specs = item.getSpecs();
			goodsAdapter.setSelectedPosition(position);
			// Invalidating the data set redraws the rows, so the adapter can show the newly
			// selected position.
			goodsAdapter.notifyDataSetInvalidated();
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.relativeLayout_back:
				this.finish();
				break;
			case R.id.pay:
				if (goodsNo.equals("")) {
					Toast.makeText(this, getString(R.string.choseorder), Toast.LENGTH_LONG).show();
				} else {
					showPayTypeDialog(GoodsInfoActivity.this);
				}
				break;
			case R.id.paybyweixin:
				selectPayType(POS_WX);
				break;
			case R.id.paybyzhifubao:
				selectPayType(POS_ALI);
				break;
			case R.id.paybypaypal:
				selectPayType(POS_PAYPAL);
				break;
			case R.id.dialog_cancel:
				if (UIHelper.notNull(payTypeDialog)) {
					payTypeDialog.dismiss();
				}
				break;
			case R.id.dialog_topay:
				if (UIHelper.notNull(payTypeDialog)) {
					payTypeDialog.dismiss();
				}
				startPay();
				break;
			case R.id.btn_wxresult_cancel:
				if (UIHelper.notNull(resultDialog)) {
					resultDialog.dismiss();
				}
				break;
			// If paid is false, the continuepay broadcast reaches PayResultReceiver, which reopens
			// the pay-type dialog.
			case R.id.btn_wxresult_sure:
				if(paid){
					if (UIHelper.notNull(resultDialog)) {
						resultDialog.dismiss();
					}
					startActivity(new Intent(this, OrderActivity.class));
				}else{
					if (UIHelper.notNull(resultDialog)) {
						resultDialog.dismiss();
					}
					Intent reload = new Intent();
					reload.setAction("ht.sview.continuepay");
					sendBroadcast(reload);

				}
				break;
		}

	}

	/**
	 * 交给PayManager处理PayPal授权结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// PayManager interprets the request and result codes. On success the handler first shows
		// the paying dialog, then sends the code to the server 800 ms later. Cancel and error both
		// show result 1 directly.
		PayManager.getInstance().handleActivityResult(this, requestCode, resultCode, data, new PayManager.PayCallback() {

			@Override
			public void onSuccess(String code) {
				authResult = code;
				Message msg = Message.obtain();
				msg.what = MSG_PAYPAL_START;
				handler.sendMessage(msg);
				Message paypalMessage = new Message();
				paypalMessage.what = MSG_PAYPAL_PAY;
				handler.sendMessageDelayed(paypalMessage, 800);
			}

			@Override
			public void onAuthorized() {

			}

			@Override
			public void onCancel() {
				showResultDialog();
				showPayResult(1);
			}

			@Override
			public void onInvalidConfig() {

			}

			@Override
			public void onError() {
				showResultDialog();
				showPayResult(1);
			}
		});
	}

	/**
	 * Built once and reused, and reset to the "paying" view each time it is shown. showPayResult
	 * switches it to the result view afterwards. Width is half the screen on a pad and three
	 * quarters otherwise; for example, a 1080 px phone screen gives 810 px. Height is 240 dp
	 * converted to pixels.
	 */
	private void showResultDialog() {
		if (!UIHelper.notNull(resultDialog)) {
			resultDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).create();
			resultDialog.setCanceledOnTouchOutside(false);
			resultDialog.show();
			resultView = View.inflate(this, R.layout.result_pay, null);
			resultIcon = (ImageView) resultView.findViewById(R.id.iv_wxresult);
			sureButton = (Button) resultView.findViewById(R.id.btn_wxresult_sure);
			cancelButton = (Button) resultView.findViewById(R.id.btn_wxresult_cancel);
			payingLayout = (RelativeLayout) resultView.findViewById(R.id.rl_paying);
			resultLayout = (LinearLayout) resultView.findViewById(R.id.ll_result);
			resultDialog.setContentView(resultView);
			sureButton.setOnClickListener(this);
			cancelButton.setOnClickListener(this);
		} else {
			resultDialog.show();
		}
		payingLayout.setVisibility(View.VISIBLE);
		resultLayout.setVisibility(View.GONE);
		
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = resultDialog.getWindow().getAttributes(); //resultDialog.getWindow() 返回一个 Window对象
		if(UIHelper.isPad(this)){
			lp.width = display.getWidth() / 2; //设置宽度,设备宽度的一半
		}else{
			lp.width = display.getWidth() *3 / 4; //设置宽度
		}
		lp.height = UIHelper.dip2px(this, 240);
		resultDialog.getWindow().setAttributes(lp);
	}

	/**
	 * The dialog is inflated once and only reshown later. Every opening selects WeChat again, so
	 * payType is reset to POS_WX even after an earlier choice. The context may come from the
	 * broadcast receiver.
	 */
	private void showPayTypeDialog(Context context) {
		if (!UIHelper.notNull(payTypeDialog)) {
			payTypeDialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).create();
			payTypeDialog.setCanceledOnTouchOutside(false);
			payTypeDialog.show();
			payTypeView = View.inflate(context, R.layout.dialog_choicepaytype, null);
			aliStatusIcon = (ImageView) payTypeView.findViewById(R.id.status_ali);
			wxStatusIcon = (ImageView) payTypeView.findViewById(R.id.status_wx);
			paypalStatusIcon = (ImageView) payTypeView.findViewById(R.id.status_paypal);
			dialogCancelButton = (Button) payTypeView.findViewById(R.id.dialog_cancel);
			dialogCancelButton.setOnClickListener(this);
			payTypeView.findViewById(R.id.paybyweixin).setOnClickListener(this);
			payTypeView.findViewById(R.id.paybyzhifubao).setOnClickListener(this);
			payTypeView.findViewById(R.id.paybypaypal).setOnClickListener(this);
			payTypeView.findViewById(R.id.dialog_topay).setOnClickListener(this);
			
			Display display = getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams params = payTypeDialog.getWindow().getAttributes(); //payTypeDialog.getWindow() 返回一个 Window对象
			params.width = display.getWidth(); //设置宽度
			params.horizontalMargin = UIHelper.dip2px(this, 15);
			payTypeDialog.getWindow().setAttributes(params);
			payTypeDialog.setContentView(payTypeView);
		} else {
			payTypeDialog.show();
		}
		selectPayType(POS_WX);
	}

	private void startPay() {
		if (goodsNo.equals("")) {
			Toast.makeText(this, getString(R.string.choseorder), Toast.LENGTH_LONG).show();
		} else {
			// PayPal runs through PayManager, and its outcome comes back in onActivityResult.
			// Alipay and WeChat first create an order on the server.
			if (payType == POS_PAYPAL){
				PayManager.getInstance().startPayment(this, price, specs);
			}
			if (payType == 1) {
				SviewApi.submitGoodsOrder(PrefUtils.getOnlineId(this), quantity, goodsNo, extraInfo,
						new BaseResultListener() {
							@Override
							public void onSuccess(Object object) {
								try {
									JSONObject jsonObject = (JSONObject) object;
									if (jsonObject.has("return") && TextUtils.equals("0", jsonObject.getString("return"))) {
										if(jsonObject.has("body")){
											String orderStr = jsonObject.getString("body");
											// The order string from "body" goes to PayHelper
											// together with this handler, whose SDK_PAY_FLAG case
											// reads the Alipay status map.
											PayHelper.payWithChannel(GoodsInfoActivity.this, handler, orderStr);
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
			} else if(payType == 2){
				SviewApi.queryGoodsOrder(PrefUtils.getOnlineId(this), quantity, goodsNo, extraInfo,new BaseResultListener() {
					@Override
					public void onSuccess(Object object) {
						JSONObject jsonObject = (JSONObject) object;
						if (jsonObject.has("return")) {
							if (TextUtils.equals("0", jsonObject.optString("return"))) {
								Gson gson = new Gson();
								// The whole reply object is mapped onto WXPayBean before it is
								// handed to PayHelper for the WeChat payment.
								WXPayBean wxpayBean = gson.fromJson(jsonObject.toString(), WXPayBean.class);
								if (UIHelper.notNull(wxpayBean)) {
									PayHelper.payWxWithBean(wxpayBean, GoodsInfoActivity.this);
								} else {
									Log.e(TAG, "wxpayBean is null!!");
								}
							} else if (TextUtils.equals("1", jsonObject.optString("return"))) {
								Log.e(TAG, jsonObject.optString("msg"));
							}
						}
					}
					@Override
					public void onError(int errorCode) {
						super.onError(errorCode);
						Log.e(TAG, "getWXPay is error!");
					}
				});
			}
		}
	}

	/**
	 * The three status icons are null until showPayTypeDialog has inflated the dialog, so this may
	 * only run after that.
	 */
	public void selectPayType(int selectType) {
		payType = selectType;
		aliStatusIcon.setImageResource(selectType == POS_ALI ? R.drawable.cbox_checked : R.drawable.cbox_uncheck);
		wxStatusIcon.setImageResource(selectType == POS_WX ? R.drawable.cbox_checked : R.drawable.cbox_uncheck);
		paypalStatusIcon.setImageResource(selectType == POS_PAYPAL ? R.drawable.cbox_checked : R.drawable.cbox_uncheck);
	}

	public class PayResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("ht.sview.continuepay")){
				showPayTypeDialog(context);
			}
			if(intent.getAction().equals("ht.sview.payresult")){
				// PAYRESULT must be a numeric string. A value of 1 shows the cancel result at
				// once, 2 starts a server query through queryPayResult, and any other value is
				// ignored.
				int result = Integer.valueOf(intent.getStringExtra("PAYRESULT"));
				if(result == 1){
					showResultDialog();
					showPayResult(result);
				}else if(result == 2){
					queryPayResult();
				}
			}
		}
	}

	/**
	 * Does nothing without an order number from PayManager2. Otherwise it shows the paying dialog,
	 * then one second later the MSG_API_PAY case queries that order.
	 */
	public void queryPayResult(){
		String orderNo = PayManager2.getInstance().getOrderNo();
		if(UIHelper.notNull(orderNo)){
			Message msg = Message.obtain();
			msg.what = MSG_PAYPAL_START;
			handler.sendMessage(msg);

			Message msg2 = Message.obtain();
			msg2.what = MSG_API_PAY;
			handler.sendMessageDelayed(msg2, 1000);
		}
	}





}
