/*
 * Shows the signed-in user's history in a list and lets them select entries and delete them on the
 * server. The request for the history runs in initListeners, and it fills historyList and creates
 * the adapter only when the result is non-empty, so adapter stays null for an empty or failed
 * load. The edit, select-all and delete handlers set up in initViews all work through that adapter
 * and its selected-id collection. The delete count in the bottom bar is refreshed after every
 * change to the selection. The callbacks touch recyclerView, noHistoryLayout and backButton, so
 * they depend on initViews having bound those views first.
 */
package ht.sview.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.magicwindow.Session;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ht.svbase.util.Log;
import ht.svbase.util.UIHelper;
import ht.sview.BaseActivity;
import ht.sview.R;
import ht.sview.bean.HistoryBean;
import ht.sview.history.HistoryAdapter;
import ht.sview.api.SviewApi;
import ht.sview.net.callback2.BaseResultListener;
import ht.sview.util.PrefUtils;
import ht.sview.widget.ListDividerDecoration;
import ht.sview.widget.swipelistlayout.SwipeListLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyHistoryActivity extends BaseActivity {

    private RecyclerView recyclerView;

    private LinearLayout noHistoryLayout;
    private ImageView backButton;

    private TextView editButton;
    private TextView cancelButton;

    private LinearLayout bottomLayout;

    private TextView bottomDeleteButton;

    private HistoryAdapter adapter;

    /**
     * These are sent to listHistory as strings. Nothing in this class changes them, so only the
     * first page of up to 10 entries is requested.
     */
    private String pageSize = "10";
    private String pageIndex = "1";
    private String filter = null;

    /**
     * This list is replaced by the parsed response rather than appended to, and select-all walks
     * it to collect ids.
     */
    private ArrayList<HistoryBean> historyList = new ArrayList<>();

    /**
     * Flipped on every tap of the edit button, but the screen changes only when an adapter exists.
     */
    private boolean editMode = false;

    @Override
    protected void initListeners() {
        SviewApi.listHistory(PrefUtils.getOnlineId(this), "0", pageSize, pageIndex, filter, new BaseResultListener() {
            @Override
            public void onSuccess(Object obj) {
                try {
                    Log.e("ojb-> ", obj.toString());
                    JSONObject result = (JSONObject) obj;
                    // Only a "return" of "0" counts as success. A missing key or any other value
                    // leaves the list and the visibility as they were.
                    if (result.has("return") && "0".equals(result.getString("return"))) {
                        String list = result.getString("list");
                        // The TypeToken carries the element type HistoryBean to Gson, which an
                        // erased List.class could not.
                        Type type = new TypeToken<List<HistoryBean>>() {}.getType();
                        historyList = new Gson().fromJson(list, type);
                        // An empty list shows the no-history layout and skips creating the
                        // adapter, so later handlers find adapter still null.
                        updateListVisibility(historyList.size() > 0);

                        if (historyList.size() > 0) {
                            adapter = new HistoryAdapter(MyHistoryActivity.this, historyList);
                            adapter.setItemClickListener(new HistoryAdapter.ItemClickListener() {
                                @Override
                                public void onItemClick(int pos) {

                                }
                            });
                            recyclerView.setAdapter(adapter);
                        }
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onError(int failType) {
                super.onError(failType);
            }
        });
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyHistoryActivity.this.finish();
            }
        });
    }

    /**
     * Exactly one of the list and the empty placeholder is visible, and a hidden view is GONE so
     * it takes no space.
     */
    private void updateListVisibility(boolean hasHistory) {
        recyclerView.setVisibility(hasHistory ? View.VISIBLE : View.GONE);
        noHistoryLayout.setVisibility(hasHistory ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void initViews() {
        // The layout must be set before any findViewById call, or every lookup returns null.
        setContentView(R.layout.activity_my_history);
        recyclerView = (RecyclerView) findViewById(R.id.rv_my_history);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        recyclerView.addItemDecoration(new ListDividerDecoration(this, LinearLayoutManager.VERTICAL));

        // When the user starts dragging the list, each swipe row the adapter reports as open is
        // closed with animation and dropped from its open set.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        if (adapter != null && adapter.getOpenLayouts().size() > 0) {
                            for (SwipeListLayout slip : adapter.getOpenLayouts()) {
                                slip.setStatus(SwipeListLayout.SwipeStatus.Close, true);
                                adapter.getOpenLayouts().remove(slip);
                            }
                        }
                        break;
                }
            }
        });

        noHistoryLayout = (LinearLayout) findViewById(R.id.tv_no_histroy);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom);
        backButton = (ImageView) findViewById(R.id.image_back);
        editButton = (TextView) findViewById(R.id.tv_his_bar_delete);
        cancelButton = (TextView) findViewById(R.id.tv_his_bar_cancel);
        TextView selectAllButton = (TextView) findViewById(R.id.tv_selectall);
        bottomDeleteButton = (TextView) findViewById(R.id.tv_delete);

        // The cancel button starts hidden and its click does nothing. Leaving edit mode happens
        // through the edit button, whose label switches to the cancel text.
        cancelButton.setVisibility(View.GONE);

        // Adds the id of every loaded entry that is not already selected, so repeated taps create
        // no duplicates. It then redraws the rows and shows the new total, e.g. 4 entries with 1
        // selected gives 4.
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < historyList.size(); i++) {
                    String id = historyList.get(i).getId();
                    if (!adapter.getSelectedIds().contains(id)) {
                        adapter.getSelectedIds().add(id);
                    }
                }
                adapter.notifyDataSetChanged();

                updateDeleteCount(adapter.getSelectedIds().size());
            }
        });


        bottomDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent when no entry is selected. Otherwise the selected ids go to the
                // server as one JSON array made by Gson.
                if (adapter.getSelectedIds().size() > 0) {
                    SviewApi.removeHistory(PrefUtils.getOnlineId(MyHistoryActivity.this), new Gson().toJson(adapter.getSelectedIds()), new BaseResultListener() {
                        @Override
                        public void onSuccess(Object obj) {
                            try {
                                JSONObject jsonObject = (JSONObject) obj;
                                if (jsonObject.has("return")) {
                                    String result = jsonObject.getString("return");
                                    if ("0".equals(result)) {
                                        UIHelper.showMessage(MyHistoryActivity.this.getString(R.string.ViewDeletesuccess));
                                        // Stepping i back after a removal re-checks the element
                                        // that shifted into slot i. For example, with [a,b,c] and
                                        // {a,b} selected, a is removed at 0, b moves to 0 and is
                                        // removed, then c stays.
                                        for (int i = 0; i < adapter.getHistoryList().size(); i++) {
                                            HistoryBean bean = adapter.getHistoryList().get(i);
                                            if (adapter.getSelectedIds().contains(bean.getId())) {
                                                adapter.getHistoryList().remove(i);
                                                i--;
                                                Log.e("deleteScanData-> ", bean.getId());
                                            }
                                        }
                                        // The selection is cleared only after the removals,
                                        // because the loop above reads it, and the count then
                                        // shows 0.
                                        adapter.getSelectedIds().clear();
                                        adapter.notifyDataSetChanged();

                                        updateDeleteCount(adapter.getSelectedIds().size());
                                    } else if ("1".equals(result)) {
                                        Log.e("delete_scan_error->", result);
                                        adapter.notifyDataSetChanged();
                                    }
                                }

                            } catch (Exception e) {
                                Log.e("delete_scan_error->", e.toString());
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the edit button turns editing on, the bottom bar appears and the adapter is
                // put in edit mode. When it turns editing off, the selection is cleared first so
                // no stale ids survive into the next session.
                editMode = !editMode;
                if (UIHelper.notNull(adapter)) {
                    if (editMode) {
                        ((TextView) view).setText(getString(R.string.cancel));
                        bottomLayout.setVisibility(View.VISIBLE);

                        adapter.setEditMode(true);
                        adapter.notifyDataSetChanged();
                    } else {
                        bottomLayout.setVisibility(View.GONE);
                        ((TextView) view).setText(getString(R.string.edit));

                        editMode = false;
                        adapter.getSelectedIds().clear();
                        adapter.setEditMode(editMode);
                        adapter.notifyDataSetChanged();
                    }

                    // Entering edit mode shows the current selection size, and leaving it always
                    // shows 0 because the selection was just cleared.
                    updateDeleteCount(adapter.getSelectedIds().size());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // The Session class from the imported library is told about resume and pause alongside the
        // activity lifecycle.
        Session.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        Session.onPause(this);
        super.onPause();
    }

    /**
     * Builds the label from the delete string plus the count in parentheses, e.g. 3 gives
     * "<delete>(3)".
     */
    public void updateDeleteCount(int count) {
        bottomDeleteButton.setText(getString(R.string.delete) + "(" + count + ")");
    }
}
