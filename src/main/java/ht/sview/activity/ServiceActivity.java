/*
 * Shows a support screen with a feedback entry, a customer-service chat entry and a list of
 * question groups loaded from the server. onCreate wires the three click handlers and starts
 * loadQuestions. The network callback fills the shared problems list and only then builds the
 * RecyclerView, whose adapter reads that same list. Tapping a group passes its entries to
 * QuestionActivity. The feedback entry goes through startPage, which checks the network and login
 * state before choosing the destination activity.
 */
package ht.sview.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import ht.svbase.util.UIHelper;
import ht.sview.R;
import ht.sview.account.LoginActivity;
import ht.sview.api.ApiUrls;
import ht.sview.api.SviewApi;
import ht.sview.net.callback2.BaseResultListener;
import ht.sview.bean.QuestionBean;
import ht.sview.util.DeviceInfo;
import ht.sview.util.NetworkUtil;
import ht.sview.util.PrefUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ServiceActivity extends AppCompatActivity {

    /**
     * Filled only by the loadQuestions callback and handed by reference to QuestionAdapter, so the
     * adapter shows whatever this list holds.
     */
    private List<QuestionBean.ProblemsBean> problems = new ArrayList<QuestionBean.ProblemsBean>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
        cn.ui.statusbar.util.StatusBarHelper.setColor(this, ContextCompat.getColor(this, R.color.theme_color));
        RelativeLayout rl_feedback = (RelativeLayout) findViewById(R.id.rl_feedback);
        RelativeLayout rl_service = (RelativeLayout) findViewById(R.id.rl_service);
        ImageView returnIcon = (ImageView) findViewById(R.id.returnicon);
        TextView titleTxt = (TextView) findViewById(R.id.svbase_textView_title);
        titleTxt.setText(getString(R.string.service));

        // Runs before the list view exists; the RecyclerView is configured later, inside the
        // success callback.
        loadQuestions();

        rl_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // needLogin is false and no target is given, so startPage opens
                // PrivateManageActivity carrying this extra.
                intent.putExtra("enter", PrivateManageActivity.TYPE_ADVICE);
                startPage("Mine_advice", false, intent, null);
            }
        });

        rl_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.m7.imkfsdk.b_2 kf5Chat = new com.m7.imkfsdk.b_2(ServiceActivity.this);
                String userId = PrefUtils.getOnlineId(ServiceActivity.this);
                String userName = PrefUtils.getNickName(ServiceActivity.this);
                // Hands the client identifier, the stored nickname and the stored online id, in
                // that order, to b_2.a.
                kf5Chat.a(ApiUrls.clientIdentifier,userName,userId);
            }
        });

        returnIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Starts an activity for intent if the network is available; otherwise it shows net_error and
     * does nothing. When needLogin is true and no online id is stored, the same intent, with its
     * extras, is sent to LoginActivity. Otherwise it goes to targetActivity, or to
     * PrivateManageActivity when that is null. intent must be non-null because setClass is called
     * on it.
     */
    public void startPage(String action, boolean needLogin, Intent intent, Class<?> targetActivity) {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            UIHelper.showMessage(getString(R.string.net_error));
            return;
        }
        String onlineId = PrefUtils.getOnlineId(this);
        if (needLogin && TextUtils.isEmpty(onlineId)) {
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
        } else {
            if (targetActivity == null) {
                intent.setClass(this, PrivateManageActivity.class);
            } else {
                intent.setClass(this, targetActivity);
            }
            startActivity(intent);
        }
    }
    private void loadQuestions(){
        // Cleared first so that a repeated load replaces the list rather than appending to it.
        problems.clear();
            String online_id = PrefUtils.getOnlineId(this);
            String deviceId = DeviceInfo.getDeviceId(this);
            // Both ids and the "0" argument are sent as given, and only the success callback is
            // handled.
            SviewApi.checkVersion(online_id, deviceId, "0", new BaseResultListener() {
                @Override
                public void onSuccess(Object t) {
                    try {
                        // Example: a response with two problem groups adds two entries, so the
                        // list shows two rows. Any parse failure, including a null problems field
                        // reaching addAll, is caught and only printed. That leaves the list empty
                        // and the RecyclerView unset.
                        String result=t.toString();
                        Gson gson = new Gson();
                        QuestionBean questionBean = gson.fromJson(result, QuestionBean.class);
                        List<QuestionBean.ProblemsBean> questions = questionBean.getProblems();
                        problems.addAll(questions);
                        setupRecyclerView();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
    }

    /**
     * Builds a fresh layout manager and adapter over the problems list on each call, and adds one
     * more divider decoration per call.
     */
    private void setupRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        QuestionAdapter adapter = new QuestionAdapter(problems);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL));
    }
    public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.QuestionHolder> {

        /**
         * The same list object as the activity's problems field, not a copy.
         */
        private List<QuestionBean.ProblemsBean> problems;

        public QuestionAdapter(List<QuestionBean.ProblemsBean> problems) {
            this.problems = problems;
        }

        @Override
        public void onBindViewHolder(QuestionHolder holder, final int position) {
            holder.titleView.setText(problems.get(position).getTitle());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured when the row is bound. The click reads that item's
                    // sub-list and sends it as the Serializable extra "list", so the runtime list
                    // must implement Serializable or the cast throws.
                    List<QuestionBean.ProblemsBean.ListBean> listBPrivateClouds = problems.get(position).getList();
                    Intent intent = new Intent(ServiceActivity.this, QuestionActivity.class);
                    intent.putExtra("list", (Serializable)listBPrivateClouds);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return problems.size();
        }

        @Override
        public QuestionHolder onCreateViewHolder(ViewGroup parent, int position) {
            // Inflated with attachToRoot false so that the RecyclerView adds the row itself while
            // the parent's layout params still apply.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question, parent, false);
            return new QuestionHolder(v);
        }

        public class QuestionHolder extends RecyclerView.ViewHolder {
            public final TextView titleView;

            public QuestionHolder(View v) {
                super(v);
                this.titleView = (TextView) v.findViewById(R.id.title);
            }
        }
    }

}
