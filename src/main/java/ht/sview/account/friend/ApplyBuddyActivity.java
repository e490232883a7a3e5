/*
 * Sends a friend request to one user named by the launching Intent. onCreate reads the sender's
 * online id from preferences and the receiver's id and nickname from the "userID" and
 * "userNickname" extras. It fills the message box with a template that includes the nickname, then
 * wires the back and send actions. Sending goes through SviewApi.applyFriend, and only its success
 * callback is handled here.
 */
package ht.sview.account.friend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ht.svbase.util.UIHelper;
import ht.sview.R;
import ht.sview.api.SviewApi;
import ht.sview.net.callback2.BaseResultListener;
import ht.sview.util.PrefUtils;
import ht.sview.view.NormalTopBar;

public class ApplyBuddyActivity extends Activity {

    private NormalTopBar topBar;
    private TextView sendButton;
    private EditText contentEdit;
    private String senderOnlineId;
    private String receiverUserId;
    private String receiverNickname;

    @Override
    @SuppressLint("WrongConstant")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applay_buddy);
        contentEdit = (EditText) findViewById(R.id.edit_applay_content);
        topBar = (NormalTopBar) findViewById(R.id.topBar);
        topBar.setTitle(getString(R.string.text_add_friend));
        sendButton = (TextView) topBar.findViewById(R.id.topBar_action_create);
        sendButton.setVisibility(View.VISIBLE);
        sendButton.setText(getString(R.string.ctrl_send));
        // Read once at creation and sent unchanged with the request.
        senderOnlineId = PrefUtils.getOnlineId(this);

        // If the launching Intent lacks these extras, both fields are null.
        receiverUserId = getIntent().getStringExtra("userID");
        receiverNickname = getIntent().getStringExtra("userNickname");

        // The nickname is put into the apply_content template, and the user can edit the result
        // before sending.
        contentEdit.setText(String.format(getString(R.string.apply_content), receiverNickname));
        bindListeners();
    }

    private void bindListeners() {
        // Only back is handled; the sort and search callbacks are left empty.
        topBar.setOnTopBarListener(new NormalTopBar.TopBarListener() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onSortClick() {

            }

            @Override
            public void onSearchClick() {

            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply_type "2" is used for this direct request. The typed content is sent as the
                // content, and an empty string is passed for name. On success a message is shown
                // and the screen closes.
                SviewApi.applyFriend(senderOnlineId, receiverUserId, "2", contentEdit.getText().toString(), "", new BaseResultListener() {
                    @Override
                    public void onSuccess(Object result) {
                        UIHelper.showMessage(getString(R.string.apply_send_success));
                        finish();
                    }
                });

            }
        });
    }

}
