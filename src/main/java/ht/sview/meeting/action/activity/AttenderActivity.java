/*
 * In-conference dialog that lists the attenders and chats with one selected attender. onCreate
 * sizes the window, shows a spinner and starts a thread that polls UserCommonImpl until the local
 * user is known. That thread then posts message 1 to uiHandler, which builds the adapters,
 * subscribes to ConferenceManager messages and opens a chat with the first listed attender. From
 * then on dispatchMessage refreshes the attender list on user changes and reloads the chat on
 * incoming messages; onDestroy removes the subscription and the leave receiver.
 */
package ht.sview.meeting.action.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.prirozo.conference.common.CommonFactory;
import com.prirozo.conference.common.impl.UserCommonImpl;
import com.prirozo.conference.confctrl.UserCommon;
import com.prirozo.conference.domain.MessageBean;
import com.prirozo.conference.domain.UserBean;
import com.prirozo.conference.util.StringUtil;

import ht.svbase.util.ResUtil;
import ht.svbase.util.UIHelper;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.ConferenceManager;
import ht.sview.dialog.InConferenceView;
import ht.sview.meeting.adapter.AttenderListAdapter;
import ht.sview.meeting.adapter.ChatMessageAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class AttenderActivity extends BaseConfActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * attenders and self are written by the polling thread and first read on the UI thread after
     * uiHandler gets message 1.
     */
    LinkedList<UserBean> attenders;
    UserBean self;
    ProgressDialog waitDialog;
    BroadcastReceiver leaveReceiver;
    private ListView attenderList;
    private ListView chatList;
    private EditText chatInput;
    private Button sendButton;
    View closeButton;
    private static CommonFactory commonFactory = CommonFactory.getInstance();
    private UserCommonImpl userCommon = (UserCommonImpl) commonFactory
            .getUserCommon();

    private AttenderListAdapter attenderAdapter;
    /**
     * Null until openFirstChat picks an attender other than self; while null, the send button only
     * shows a prompt.
     */
    private UserBean chatTarget;
    private ChatMessageAdapter chatAdapter;
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Hides the spinner for any message, but only message 1 builds the views. initViews
            // must run before registerListener and openFirstChat, because dispatchMessage and
            // openFirstChat both use the adapters it creates.
            waitDialog.hide();

            if (msg.what == 1) {
                initViews();
                registerListener();
                openFirstChat();
            }
        }

        ;
    };
    private ConferenceManager.MessageListener listener = new ConferenceManager.MessageListener() {
        @Override
        public void onMessage(Message msg) {
            dispatchMessage(msg);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");

        setContentView(R.layout.act_inconf_attender);
        // 设置窗体弹出的高度宽度
        Display display = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
        WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
        p.height = (int) (display.getHeight() * 0.5); // 高度设置为屏幕的0.5
        p.width = (int) (display.getWidth() * 0.7); // 宽度设置为屏幕的0.7
        p.alpha = 1.0f; // 设置本身透明度
        p.dimAmount = 0.0f;
        getWindow().setAttributes(p);
        getWindow().setGravity(Gravity.CENTER); // 设置居中

        // debugFlag stays true while this dialog is open and is reset in onDestroy.
        SApplication.debugFlag = true;
        InConferenceView.setChatRedDotVisible(false);
        closeButton = findViewById(R.id.id_close_button);
        closeButton.setOnClickListener(this);

        waitDialog = new ProgressDialog(AttenderActivity.this);
        waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置风格为圆形进度条
        waitDialog.setMessage(getResources().getString(R.string.waiting));
        waitDialog.setCancelable(true);// 设置进度条可取消
        waitDialog.show();

        // Polls every 50 ms with no time limit until getSelf returns a user. The attender list is
        // read on the same pass, so initViews gets the list seen when self first appeared; an
        // interrupt only cuts one sleep short.
        new Thread() {
            public void run() {
                while (true) {
                    //等待tb查询到当前参与会议的人员信息后  才能开始进行聊天界面的初始化（包括listview的初始化）
                    attenders = userCommon.getUserArrayList();
                    self = userCommon.getSelf();
                    if (self != null) {
                        break;
                    }
                    try {
                        sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                uiHandler.sendEmptyMessage(1);
            }
        }.start();

        // Any broadcast with the confLeave action closes this dialog.
        leaveReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AttenderActivity.this.finish();
            }
        };
        registerReceiver(leaveReceiver, new IntentFilter("self.android.intent.action.confLeave"));
    }

    private void initViews() {
        chatInput = (EditText) findViewById(R.id.et_inconf_att_chat);
        sendButton = (Button) findViewById(R.id.btn_inconf_att_chat);
        attenderList = (ListView) findViewById(R.id.lv_inconf_att_list);
        chatList = (ListView) findViewById(R.id.lv_inconf_att_chat);

        attenderAdapter = new AttenderListAdapter(this, attenders, self);
        attenderList.setAdapter(attenderAdapter);
        chatAdapter = new ChatMessageAdapter(this, new ArrayList<MessageBean>(),
                chatList);
        chatList.setAdapter(chatAdapter);
    }

    /**
     * Each adapter gets a clone of the shared list, so later changes in UserCommonImpl show only
     * at the next refresh. Removal, modification and role updates refresh and return; user
     * addition and chat messages fall through to the refresh after the switch; other codes do
     * nothing.
     */
    private void dispatchMessage(Message m) {
        switch (m.what) {
            case UserCommon.ACTION_USER_ADD:
                break;
            case UserCommon.ACTION_USER_REMOVE:
                attenderAdapter.setUsers((LinkedList) userCommon.getUserArrayList()
                        .clone());
                return;
            case UserCommon.ACTION_USER_MODIFY:
                attenderAdapter.setUsers((LinkedList) userCommon.getUserArrayList()
                        .clone());
                return;
            case UserCommon.CHAT_RECEIVE: {
                final MessageBean mb = (MessageBean) m.obj;
                // A message from the current partner reloads that conversation and marks it read,
                // both in userCommon and on the user's bean. A message from anyone else refreshes
                // the attender list, which is refreshed once more after the switch.
                if (chatTarget != null
                        && mb.getUid() == chatTarget.getUid()) {
                    chatAdapter
                            .setMessages((List<MessageBean>) ((ArrayList<MessageBean>) userCommon
                                    .getMessageMap().get(chatTarget.getUid()))
                                    .clone());
                    userCommon.setReadAllMessage(chatTarget.getUid());
                    UserBean user = userCommon.getUser4Phone(chatTarget.getUid());
                    user.setReadedMsg(true);
                } else {
                    attenderAdapter.setUsers((LinkedList) userCommon.getUserArrayList()
                            .clone());
                }
            }
            break;
            case UserCommon.ROLEUPDATE:
                attenderAdapter.setUsers((LinkedList) userCommon.getUserArrayList()
                        .clone());
                return;
            default:
                return;
        }
        // 0 和 3003 之后都刷新参与者列表
        attenderAdapter.setUsers((LinkedList) userCommon.getUserArrayList()
                .clone());
    }

    public void registerListener() {
        List<ConferenceManager.MessageListener> messageListeners = ConferenceManager.getInstance()
                .getMessageListeners();
        // The contains check stops a second call from adding the same listener again, which would
        // deliver each message twice.
        if (!messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    @Override
    protected void onDestroy() {
        List<ConferenceManager.MessageListener> messageListeners = ConferenceManager.getInstance()
                .getMessageListeners();
        // If the dialog closes before the polling thread finishes, the listener was never added
        // and nothing is removed.
        if (messageListeners.contains(listener)) {
            messageListeners.remove(listener);
        }

        unregisterReceiver(leaveReceiver);
        SApplication.debugFlag = false;
        super.onDestroy();
    }

    /***
     * 设置聊天数据--默认第一个参与者
     */
    public void openFirstChat() {
        // Uses the adapter's first row; if that row is self or not a UserBean, no chat target is
        // set. self is non-null here because the polling thread waits for it, and a partner with
        // no stored messages gets an empty list.
        Object o = attenderAdapter.getItem(0);
        if (o instanceof UserBean) {
            UserBean first = (UserBean) o;
            if (first.getUid() != self.getUid()) {
                chatTarget = first;
                userCommon.setCurrentChatingId(chatTarget.getUid());
                if ((userCommon.getMessageMap().get(chatTarget.getUid())) != null) {

                    chatAdapter
                            .setMessages((List<MessageBean>) ((ArrayList<MessageBean>) userCommon
                            .getMessageMap().get(chatTarget.getUid())).clone());

                } else {
                    chatAdapter
                            .setMessages(new ArrayList<MessageBean>());
                }
            }
        }
    }

    private void sendChatMessage() {
        String msg = chatInput.getText().toString().trim();

        // Whitespace-only input is ignored and left in the field.
        if (msg.length() > 0) {
            UserBean toUser;
            boolean isPublic = false;
            int toUid;
            try {
                toUser = userCommon.getUser(chatTarget.getUid());
                // When getUser no longer finds the partner's uid, or the partner is the all-users
                // entry, the message goes to ALL_USER_ID and is marked public.
                if (toUser == null || toUser.getUid() == UserCommon.ALL_USER_ID) {
                    toUid = UserCommon.ALL_USER_ID;
                    isPublic = true;
                } else {
                    toUid = toUser.getUid();
                }
                MessageBean messageBean = new MessageBean();
                messageBean.setDate(StringUtil.dateToStr(new Date(),
                        "HH:mm:ss"));
                messageBean.setMessage(msg);
                messageBean.setUsername(self.getUsername());
                messageBean.setPublic(isPublic);
                messageBean.setUid(toUid);

                // The bean is handed to userCommon before sending; the chat list below is rebuilt
                // from userCommon's message map for the target uid.
                userCommon.sortMessageByTime(messageBean);
                CommonFactory.getInstance().getChatCommom()
                        .chatSendMsg(messageBean);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even when sending threw, so the list is reloaded and the input cleared in
            // either case.
            chatAdapter.setMessages((List<MessageBean>) ((ArrayList<MessageBean>) userCommon
                    .getMessageMap().get(chatTarget.getUid())).clone());
            chatInput.setText("");
        }
    }

    /**
     * Handles only the send button; without a chosen partner it shows the "seleteReceiver" prompt
     * instead of sending.
     */
    public void click(View view) {
        switch (view.getId()) {
            case R.id.btn_inconf_att_chat:
                if (chatTarget != null) {
                    sendChatMessage();
                } else {
                    UIHelper.showMacroMessage(AttenderActivity.this, getResources().getString(ResUtil.getStringId(this,
                            "seleteReceiver")));
                }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResUtil.getId(this, "id_close_button")) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


}
