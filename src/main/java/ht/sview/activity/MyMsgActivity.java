/*
 * Shows the signed-in user's push messages as a paged list, fetched through SviewApi.listRecords
 * ten at a time, with unread messages kept ahead of read ones. onCreate and onNewIntent both go
 * through refresh, which restarts at page 1. After that, tapping the list footer requests the next
 * page while hasMore is true. The first non-empty page creates the adapter and wires its row
 * callbacks. Later pages are appended to the adapter's own list, which msgList then points at, and
 * the whole list is re-sorted. Deletes go through a confirm dialog and removeRecords, and tapping
 * an unread row marks it read through markRecordsRead.
 */
package ht.sview.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ht.svbase.util.Log;
import ht.svbase.util.UIHelper;
import ht.sview.R;
import ht.sview.api.SviewApi;
import ht.sview.bean.PushMsgBean;
import ht.sview.net.callback2.BaseResultListener;
import ht.sview.push.adapter.PushMsgListAdapter;
import ht.sview.util.PrefUtils;
import ht.sview.view.AlertDialogView;
import ht.sview.widget.swipelistlayout.SwipeListLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息列表
 */
public class MyMsgActivity extends AppCompatActivity {

    int count;
    private ImageView backButton;
    private ListView msgListView;

    /**
     * Rows in display order. Once the adapter exists this field is pointed at the adapter's own
     * list, so edits made here appear on the next notifyDataSetChanged.
     */
    private ArrayList<PushMsgBean> msgList = new ArrayList<>();
    /**
     * Scratch lists used only inside sortMessages, which clears both at the start of every call.
     */
    private ArrayList<PushMsgBean> unreadList = new ArrayList<>();
    private ArrayList<PushMsgBean> readList = new ArrayList<>();
    private PushMsgListAdapter adapter;

    private LinearLayout multiActionBar;
    private RelativeLayout checkAllBar;
    private RelativeLayout cancelBar;
    private RelativeLayout deleteBar;
    private TextView deleteText;
    private TextView footerText;
    private View footerView;

    private Gson gson;
    /**
     * Holds the "date" value of the last non-empty page; an empty page leaves it unchanged.
     */
    private String lastDate;
    /**
     * Kept as a string because it is sent to the API as-is. It is parsed with Integer.valueOf only
     * to detect a short, final page.
     */
    private String pageSize = "10";
    private String userId;
    /**
     * Cleared when a page returns fewer than pageSize rows. It gates the footer's next-page
     * request and is set back to true only by refresh.
     */
    private boolean hasMore = true;

    /**
     * The confirm dialog currently shown; the choice listener dismisses it through this field.
     */
    private AlertDialog dialog;
    /**
     * One-based page number; refresh resets it and each footer tap increments it.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_msg);

        cn.ui.statusbar.util.StatusBarHelper.setColor(this, ContextCompat.getColor(this, R.color.theme_color));
        bindViews();
        bindListeners();

        // When there is no online id this stays null, refresh sends nothing, and the list stays
        // empty.
        userId = PrefUtils.getOnlineId(this);

        refresh(userId);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered to the running activity reloads from page 1 with the stored userId;
        // the new intent's contents are not read.
        refresh(userId);
    }

    /**
     * Created lazily on first use and shared by response parsing and by the id lists sent to the
     * server.
     */
    private Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    /**
     * Does nothing when useId is null, so a user with no online id never triggers a request.
     * Resets to page 1 and empties the current adapter list, so the new first page replaces the
     * rows already shown.
     */
    private void refresh(String useId) {
        if (useId != null) {
            page = 1;
            hasMore = true;
            if (adapter != null) {
                adapter.getPushList().clear();
                adapter.notifyDataSetChanged();
            }
            requestPushList();
        }
    }

    /**
     * Requests the current page. In the callback, a "return" of "0" means success with the rows
     * under "list", "1" means failure with the text under "msg", and any other value or a missing
     * key is ignored. Example: with pageSize "10", a page 3 that returns 4 rows clears hasMore,
     * changes the footer text, and appends and sorts the 4 rows.
     */
    private void requestPushList() {
        SviewApi.listRecords(
                userId,
                page,
                pageSize,
                new BaseResultListener() {
                    @Override
                    public void onSuccess(Object msg) {
                        JSONObject response = (JSONObject) msg;
                        if (response.has("return")) {
                            if ("0".equals(response.optString("return"))) {
                                final Type type = new TypeToken<ArrayList<PushMsgBean>>() {
                                }.getType();
                                ArrayList<PushMsgBean> list = getGson().fromJson(response.optString("list"), type);
                                // An empty page means the previous page was exactly the last one.
                                // It shows a toast and updates the footer, but leaves the list and
                                // lastDate untouched.
                                if (list.size() == 0) {
                                    hasMore = false;
                                    UIHelper.showMessage(getString(R.string.nomorenews));
                                    footerText.setText(getString(R.string.allmsgloaded));
                                } else {
                                    // A short page is still appended below; it only stops further
                                    // footer requests.
                                    if (list.size() < Integer.valueOf(pageSize)) {
                                        hasMore = false;
                                        footerText.setText(getString(R.string.allmsgloaded));
                                    }

                                    if (adapter != null) {
                                        // Binds msgList to the adapter's list so the append lands
                                        // in the list the adapter draws. After refresh has cleared
                                        // that list, page 1 replaces the old rows.
                                        msgList = adapter.getPushList();
                                    }

                                    msgList.addAll(list);

                                    // Re-sorts the whole list, not just the new page, so a newly
                                    // loaded unread message can move above read rows already on
                                    // screen.
                                    sortMessages();

                                    if (adapter == null) {
                                            adapter = new PushMsgListAdapter(msgList);
                                            adapter.setOnItemAction(new PushMsgListAdapter.OnItemAction() {
                                                @Override
                                                public void onSelected() {
                                                    // Shows the multi-select bar as soon as the adapter
                                                    // reports a selection; the cancel bar hides it
                                                    // again.
                                                    if (multiActionBar != null) {
                                                        if (multiActionBar.getVisibility() != View.VISIBLE) {
                                                            multiActionBar.setVisibility(View.VISIBLE);
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onMsgClick(int position) {
                                                    markRead(position);
                                                }

                                                @Override
                                                public void onItemDelete() {
                                                    // Passes false, so only the rows the adapter already
                                                    // has selected are sent for deletion.
                                                    showDeleteConfirm(false);
                                                }
                                            });
                                            msgListView.setAdapter(adapter);
                                        } else {
                                            // msgList is the adapter's own list here, so this
                                            // hands back the same list before the redraw.
                                            adapter.setPushList(msgList);
                                            adapter.notifyDataSetChanged();

                                        }

                                    lastDate = response.optString("date");

                                }
                            } else if ("1".equals(response.optString("return"))) {
                                Log.Err(response.optString("msg"));
                            }
                        }
                    }
                }
        );
    }

    /**
     * Rebuilds msgList in place. Entries with isread 0 go to unreadList and entries with isread 1
     * go to readList; each half is sorted by PushMsgBean's natural ordering, then unread rows are
     * appended before read rows. Any other isread value is removed and not added back. Example:
     * [read A, unread B] becomes [B, A].
     */
    private void sortMessages() {
        unreadList.clear();
        readList.clear();
        for (Iterator<PushMsgBean> iterator = msgList.iterator(); iterator.hasNext();) {
            PushMsgBean msg = iterator.next();
            if (msg.getIsread() == 0) {
                unreadList.add(msg);
            } else if (1 == msg.getIsread()) {
                readList.add(msg);
            }
            // Every entry is removed, so msgList is empty before the two sorted halves are
            // appended.
            iterator.remove();
        }

        Collections.sort(unreadList);
        Collections.sort(readList);

        msgList.addAll(unreadList);
        msgList.addAll(readList);
    }

    /**
     * The footer is added here, before requestPushList first calls setAdapter. Its text shows when
     * everything is loaded, and tapping it loads the next page.
     */
    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.image_back);
        msgListView = (ListView) findViewById(R.id.lv_my_msg);
        footerView = View.inflate(this, R.layout.item_push_list_footer, null);
        footerText = (TextView) footerView.findViewById(R.id.tv_foot_desc);
        msgListView.addFooterView(footerView);
        checkAllBar = (RelativeLayout) findViewById(R.id.bar_rl_checkAll);
        cancelBar = (RelativeLayout) findViewById(R.id.bar_rl_cancel);
        multiActionBar = (LinearLayout) findViewById(R.id.bar_multiAction);
        deleteBar = (RelativeLayout) findViewById(R.id.bar_rl_delete);
        deleteText = (TextView) findViewById(R.id.tv_bar_delete);
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        checkAllBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 全选
                adapter.addAllSelected();
            }
        });

        cancelBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消
                if (adapter != null) {
                    // Cancel drops the whole selection and hides the multi-action bar.
                    adapter.getSelectedList().clear();
                    adapter.notifyDataSetChanged();
                }
                multiActionBar.setVisibility(View.GONE);
            }
        });


        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 删除
                if (adapter != null && adapter.getPushList().size() > 0) {
                    showDeleteConfirm(true);
                }
            }
        });

        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the footer is the only way to load another page; once hasMore is false
                // it does nothing until refresh.
                if (hasMore) {
                    page++;
                    requestPushList();
                }
            }
        });
        msgListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // When the user starts dragging the list, every swiped-open row layout tracked
                    // by the adapter is closed with animation and dropped from its set.
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        if (adapter != null && adapter.getSets().size() > 0) {
                            for (SwipeListLayout sw : adapter.getSets()) {
                                sw.setStatus(SwipeListLayout.SwipeStatus.Close, true);
                                adapter.getSets().remove(sw);
                            }
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * deleteAll chooses the confirm text and is passed unchanged to deleteSelected when the user
     * confirms.
     */
    private void showDeleteConfirm(final boolean deleteAll) {
        AlertDialogView deleteComfirmView = new AlertDialogView(this);
        deleteComfirmView.setTitleVisible(false);
        String content = deleteAll ? getString(R.string.delete_all) : getString(R.string.info_delet_msg);
        deleteComfirmView.setContent(content);
        deleteComfirmView.setYes(R.string.delete);
        deleteComfirmView.setCancel(R.string.cancel);
        deleteComfirmView.setOnChoiceListener(new AlertDialogView.OnChoiceListener() {
            @Override
            public void onOk() {
                dialog.dismiss();
                deleteSelected(deleteAll);
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        // The dialog is shown before setContentView so that the custom view replaces its default
        // content. The field is assigned first because the listener dismisses through it.
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setContentView(deleteComfirmView);
    }

    /**
     * Sends the adapter's selected ids as a JSON array. Rows are removed locally only after the
     * server confirms.
     */
    private void deleteSelected(final boolean selectAll) {
        if (adapter != null) {

            if (selectAll) {
                adapter.addAllSelected();
            }

            String recordIds = getGson().toJson(adapter.getSelectedList());
            SviewApi.removeRecords(userId, recordIds, new BaseResultListener() {
                @Override
                public void onSuccess(Object msg) {
                    try {
                        JSONObject response = (JSONObject) msg;
                        if (response.has("return")) {
                            // get returns the raw JSON value, and only a value equal to the string
                            // "0" takes the success branch; any other value logs "msg".
                            if ("0".equals(response.get("return"))) {
                                UIHelper.showMessage(getString(R.string.myfile_delete_success));
                                if (adapter != null) {
                                    for (Iterator<PushMsgBean> ite = adapter.getPushList().iterator();
                                         ite.hasNext(); ) {
                                        PushMsgBean bean = ite.next();
                                        // The selection holds record ids, so rows are matched by
                                        // bean.getId().
                                        if (adapter.getSelectedList().contains(bean.getId())) {
                                            ite.remove();
                                        }
                                    }
                                    // Clearing after the loop keeps the selection intact while
                                    // rows are still being matched against it.
                                    adapter.getSelectedList().clear();
                                    adapter.notifyDataSetChanged();
                                }

                            } else {
                                Log.Err(response.optString("msg"));
                            }
                        }
                    } catch (Exception e) {
                        // Any failure while handling the response is only printed.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * position indexes msgList. A request is sent only for a row whose isread is not 1. The local
     * flag changes only after the server returns "0", so a failed call leaves the row unread.
     */
    private void markRead(final int position) {
        final PushMsgBean msg = msgList.get(position);
        if (msg.getIsread() != 1) {
            String id = msg.getId();
            ArrayList<String> idList = new ArrayList<>();
            idList.add(id);
            // The server expects a JSON array even for a single id, as in deleteSelected.
            String recordIds = getGson().toJson(idList);
            SviewApi.markRecordsRead(userId, recordIds, new BaseResultListener() {
                @Override
                public void onSuccess(Object msg) {
                    JSONObject jo = (JSONObject) msg;
                    if (jo.has("return")) {
                        try {

                            if ("0".equals(jo.getString("return"))) {
                                Log.Err("change state success!");
                                msgList.get(position).setIsread(1);
                            } else if ("1".equals(jo.getString("return"))) {
                                Log.Err(jo.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }
}
