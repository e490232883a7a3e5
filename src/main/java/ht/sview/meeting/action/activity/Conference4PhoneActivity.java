/*
 * Hosts the in-meeting screen on a phone: a ViewFlipper holding the conference video panel, plus
 * listeners for call state, network changes, device rotation and the leave broadcast. onCreate
 * builds the views, registers the receivers and shows a spinner that a background thread hides
 * through hideHandler once the user service reports the current user. Rotation readings update
 * orientation, previousOrientation and lastRotation, which decide the camera rotation set on the
 * video panel. The rotation listener is enabled on resume and disabled on pause. onDestroy
 * unregisters both receivers and, when the start intent carried openvideo, stops the audio
 * session.
 */
package ht.sview.meeting.action.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.OrientationEventListener;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import com.prirozo.conference.common.CommonFactory;
import com.prirozo.conference.common.impl.AudioCommonImpl;
import com.prirozo.conference.common.impl.UserCommonImpl;

import ht.sview.R;
import ht.sview.util.CallAudioListener;

/**
 * 进入会议页面
 * 
 */
public class Conference4PhoneActivity extends BaseConfActivity implements RadioGroup.OnCheckedChangeListener {
    
    /**
     * Static reference set in onCreate so that other code can reach the running screen; it is not
     * cleared here.
     */
    public static Conference4PhoneActivity instance; //本类实例
    
    private static CommonFactory staticFactory = CommonFactory.getInstance();
    
    private ViewFlipper viewFlipper; //各视图切换器
    private ConferenceVideoPanel displayController; //视频控制器
    private UserCommonImpl userCommon = (UserCommonImpl)staticFactory.getUserCommon();
    private BroadcastReceiver networkReceiver;
    private boolean wifiAlertPending = true;
    public boolean ready;
    public BroadcastReceiver leaveReceiver;
    public boolean restarting = false;
    public static int initialMode = 1; //初始化模式
    
    public int screenHeight = 0; //高度
    public int lastHeight=0; //最后一个高度
    public int screenWidth = 0; //宽度
    public int lastWidth = 0; //最后一个宽度
    
    public int pendingState = 0; //挂起状态
    public int pendingFlag = 0; //挂起标记

    private int selectedView = 0; //选中视图
    private OrientationEventListener orientationListener;

    private TelephonyManager telephonyManager; //手机状态适配器

    ProgressDialog progressDialog;
    AudioManager audioManager;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conference_ctrl);
        instance = this; //初始化本类实例

        /*初始化手机*/
        initPhoneListener();
        
        /*初始化视图*/
        initViews();
        
        /*进度条*/
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(R.string.waiting));
        progressDialog.setCancelable(true);
        progressDialog.show();
        /*new timerThread 当得到 self 则progress hide*/
        new Thread(){
            public void run(){
                while(true){
                    if(userCommon.getSelf()!=null)break;
                    try {
                        this.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                hideHandler.sendEmptyMessage(0);
            }
        }.start();
        /*下线广播接收*/
        if(leaveReceiver == null)
        {
        	leaveReceiver = new BroadcastReceiver()
            {

    			@Override
    			public void onReceive(Context context, Intent intent) {
    				finish();
    			}
            };
        }
        else
        {
        	unregisterReceiver(leaveReceiver);
        	leaveReceiver = null;
        	leaveReceiver = new BroadcastReceiver()
            {

    			@Override
    			public void onReceive(Context context, Intent intent) {
    				finish();
    			}
            };
        }
        registerReceiver(leaveReceiver, new IntentFilter(
				"self.android.intent.action.confLeave"));
        startOrientationListener();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    };

    /**
     * 初始化手机
     */
    private void initPhoneListener() {
        if(telephonyManager == null) {
            telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            // The null check ensures the call-state listener is attached only once per instance.
            telephonyManager.listen(new CallAudioListener(), PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    private void initViews() {
        viewFlipper = (ViewFlipper)findViewById(R.id.conf_4phone_viewflipper);
        displayController = new ConferenceVideoPanel(this, null);
        // The video panel's view is inserted at index 0, which is the child showView selects when
        // selectedView is 0.
        viewFlipper.addView(displayController.createView(),0);
        registerNetworkReceiver();
        readScreenSize();
    }
    
    private void registerNetworkReceiver() {
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onNetworkChanged();
            }
        };
        
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // onNetworkChanged runs on each connectivity broadcast; this receiver is unregistered in
        // onDestroy.
        registerReceiver(networkReceiver, intentFilter);
    }

    private void onNetworkChanged() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        
        // wifiAlertPending limits the notice to one per loss of Wi-Fi: it
        // is cleared after the first disconnected event and set again when Wi-Fi reconnects.
        if (NetworkInfo.State.CONNECTED != connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState()) {
            if (wifiAlertPending) {
                showWifiNotice();
            }
            
            wifiAlertPending = false;
        } else {
            wifiAlertPending = true;
        }
    }

    public ConferenceVideoPanel getDisplayController() {
        return displayController;
    }

    private void showWifiNotice() {
        // Builds a dialog whose negative button opens the system wireless settings and whose
        // positive button dismisses it.
        new AlertDialog.Builder(this).setTitle(R.string.wifiNoticeTitle).setMessage(R.string.wifiNoticeMessage)
                                     .setNegativeButton(R.string.network_seeting, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                                                            }
                                                        })
                                     .setPositiveButton(R.string.know, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                            }
                                                        })
                                     .create();
    }
    
    
    private void readScreenSize() {
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
    }
    

	@Override
	protected void onRestart() {
		// The video panel's handler is reset before the activity becomes visible again.
		restarting=false;
		displayController.resetHandler();
		super.onRestart();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkId) {
		// Only the video radio button maps to a view index (0); any other id leaves selectedView
		// as it was before showView runs.
		if (checkId == R.id.radio_button_video) {
			selectedView = 0;
		}
		
		showView(selectedView);
	}

    /**
     * 得到 self 后隐藏进度条
     */
    Handler hideHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            progressDialog.hide();
        }
    };

	
	@Override
    protected void onResume() {
        super.onResume();
        displayController.showConferenceVideo();
        if (orientationListener != null) {
            orientationListener.enable();
        }
    }

    /**
     * 切换视图，用 viewFlipper
     * 
     * @param selectedView
     */
    private void showView(int selectedView) {
        // An index of -1 or the child already shown is ignored. Moving to any child other than 0
        // first sends a reset message to the video panel.
        if (selectedView == -1 || selectedView == viewFlipper.getDisplayedChild()) {
            return;
        }
        if (selectedView != 0) {
            displayController.sendResetMessage();
        }
        
        viewFlipper.setDisplayedChild(selectedView);
    }


    public ViewFlipper getViewFlipper() {
        return viewFlipper;
    }

    @Override
    protected void onDestroy() {
    	unregisterReceiver(leaveReceiver);
        unregisterReceiver(networkReceiver);
        /* 如果是语音通信则退出语音 */
        if(getIntent().getBooleanExtra("openvideo", false)){
        	stopAudio();
        }
        
    	super.onDestroy();
	};
    
    /**
     * 语音连接的停止
     */
    public void stopAudio(){
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Stops sending and receiving before destroying the voice engine, then turns the
		// speakerphone off.
		audioCommon.stopSend();
		audioCommon.stopReceive();
		audioCommon.destroyVoe();
		audioManager.setSpeakerphoneOn(false);
    }
    
    
    /**
     * Orientation codes are 0 for upright, and 1 and -1 for the two sideways positions set by the
     * listener. previousOrientation holds the code before the last change, and lastRotation holds
     * the last camera rotation the listener applied.
     */
    public int orientation = 0;
    public int previousOrientation = 0;
    public int lastRotation = 0;
    CommonFactory commonFactory = CommonFactory.getInstance();
    AudioCommonImpl audioCommon = (AudioCommonImpl)commonFactory.getAudioCommon();
    /**
     * In landscape, the camera rotation comes from the pair of current and previous codes: -1
     * after 0 gives -90, -1 after 1 gives 0, and 1 after 0 or -1 gives 180; other pairs leave it
     * unchanged. In portrait, the code resets to 0 and the portrait camera is used. The video
     * style always takes the final orientation code.
     */
    public void adjustOrientation(Configuration newConfig) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (orientation == -1) {
                if (previousOrientation == 0) {
                    displayController.setCameraRotation(-90);
                }else if (previousOrientation == 1) {
                    displayController.setCameraRotation(0);
                }
            }else if (orientation == 1) {
                if (previousOrientation == 0) {
                    displayController.setCameraRotation(180);
                }else if (previousOrientation == -1){
                    displayController.setCameraRotation(180);
                }
            }
		}
		else {
			orientation = 0;
			displayController.enablePortraitCamera();
			lastRotation = 0;
		}
			
		displayController.setVideoStyle(orientation);
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	private final void startOrientationListener() {
		orientationListener = new OrientationEventListener(this) {
			@Override
			public void onOrientationChanged(int degrees) {
				// Readings from 271 to 314 degrees give -1, and readings from 45 to 120 give 1.
				// Readings from 121 to 270 leave the code unchanged, and everything else gives 0,
				// including the -1 reported when the device lies flat. previousOrientation is
				// updated only when the code actually changes.
				if(degrees<315&&degrees>270)
				{
					if(orientation != -1){
						previousOrientation = orientation;
						orientation = -1;					
					}
				}
				else if( (degrees>=45&&degrees<315))
				{
					if(degrees>=45&&degrees<=120){
						if(orientation != 1){
							previousOrientation = orientation;
							orientation = 1;
						}
					}					
				}
				else{
					if(orientation != 0){
						previousOrientation = orientation;
						orientation = 0;
					}
				}
				
				// The camera turns only on a direct swap between the two sideways codes, and
				// lastRotation stops the same rotation being applied on every reading. For
				// example, 300 degrees then 90 gives -1 then 1, so 180 is applied once.
				if(previousOrientation == -1 && orientation == 1){
					if(lastRotation != 1){
						displayController.setCameraRotation(180);
						lastRotation = 1;
					}
				}
				else if(previousOrientation == 1 && orientation == -1){
					if(lastRotation != -1){
						displayController.setCameraRotation(0);
						lastRotation = -1;
					}
				}
			}
		};
		// Enabled here and again in onResume; onPause disables it so no readings arrive while the
		// screen is hidden.
		orientationListener.enable();
	}
    
    
    @Override
    protected void onPause() {
        if (orientationListener != null) {
            orientationListener.disable();
        }
        super.onPause();
    }
}
