/*
 * Shows the signed-in user's orders as a paged list. onCreate wires the title bar, the list and a
 * scroll listener, then loadOrders fetches the first page. Each request asks for PAGE_SIZE orders
 * starting at the count already held, so the offset grows as pages are appended to the shared
 * orders list. The loading flag keeps at most one request in flight, and hasMore stops paging once
 * a page comes back short, empty or with an error. OrderAdapter reads orders directly, so every
 * change to that list is followed by notifyDataSetChanged.
 */
package ht.sview.pay.order;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import ht.sview.R;
import ht.sview.api.SviewApi;
import ht.sview.net.callback2.BaseResultListener;
import ht.sview.pay.bean.OrderBean;
import ht.sview.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * "My orders" (Mine tab, pay result dialogs): the user's orders from order/list, newest pages
 * appended as the list is scrolled to its end. Each row shows goods, amount, time and state.
 */
public class OrderActivity extends AppCompatActivity {

    /**
     * Sent as the page limit and also used as the last-page test: a reply with fewer than 20 rows
     * means there is nothing more to fetch.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Every order fetched so far, in the order the pages arrived. Its size is the offset of the
     * next request, and the adapter reads its rows from it.
     */
    private final List<OrderBean> orders = new ArrayList<OrderBean>();
    private OrderAdapter adapter;
    private TextView emptyView;
    /**
     * True while a request is outstanding. Both callbacks clear it, so the next scroll to the end
     * can ask again.
     */
    private boolean loading;
    /**
     * Starts true so the first call goes through. Nothing sets it back to true, so once it is
     * false this activity makes no further request.
     */
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        cn.ui.statusbar.util.StatusBarHelper.setColor(this, ContextCompat.getColor(this, R.color.theme_color));

        ((TextView) findViewById(R.id.svbase_textView_title)).setText(R.string.my_orders);
        findViewById(R.id.relativeLayout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        emptyView = (TextView) findViewById(R.id.text_no_order);
        ListView listView = (ListView) findViewById(R.id.list_order);
        adapter = new OrderAdapter();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // This fires on every scroll event while the last row is on screen. The guards in
                // loadOrders turn the repeated calls into no-ops. A count of 0 is skipped, and the
                // initial call in onCreate covers the empty list.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadOrders();
                }
            }
        });
        // Fetches the first page; later pages come from the scroll listener.
        loadOrders();
    }

    /**
     * Asks for the next page (offset = orders already shown); all states, invoiced or not.
     */
    void loadOrders() {
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        // The offset is orders.size(), so after two full pages this sends "40" with a limit of
        // "20".
        SviewApi.listOrders(PrefUtils.getOnlineId(this), String.valueOf(orders.size()), String.valueOf(PAGE_SIZE),
                "", "", new BaseResultListener() {
                    @Override
                    public void onSuccess(Object result) {
                        loading = false;
                        // optString returns an empty string when "list" is absent, and the isEmpty
                        // check then leaves page null.
                        String list = ((JSONObject) result).optString("list");
                        List<OrderBean> page = null;
                        if (!TextUtils.isEmpty(list)) {
                            page = new Gson().fromJson(list, new TypeToken<List<OrderBean>>() {
                            }.getType());
                        }
                        // A null or short page ends paging. With 20 per page, a reply of 7 rows
                        // adds those 7 and stops. A reply of exactly 20 allows one more request,
                        // which may come back empty.
                        if (page == null || page.size() < PAGE_SIZE) {
                            hasMore = false;
                        }
                        if (page != null) {
                            orders.addAll(page);
                        }
                        // The empty notice depends on all orders loaded so far, not on this page,
                        // so a short last page never hides earlier rows.
                        emptyView.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(int errCode) {
                        // After the base handling, paging stops: later scrolls to the end make no
                        // request, and the notice shows only if nothing was loaded.
                        super.onError(errCode);
                        loading = false;
                        hasMore = false;
                        emptyView.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
    }

    /**
     * Maps an order state code to its label resource. The constants call equals, so a null or
     * unknown state falls through to the unpaid label.
     */
    static int stateText(String state) {
        if (OrderBean.STATUS_PAYSUCCESS.equals(state)) {
            return R.string.order_state_paid;
        } else if (OrderBean.STATUS_PAYFAIL.equals(state)) {
            return R.string.order_state_failed;
        } else if (OrderBean.STATUS_CLOSE.equals(state)) {
            return R.string.order_state_closed;
        }
        return R.string.order_state_unpaid;
    }

    /**
     * Row source over the activity's orders list; each row id is just its position.
     */
    private class OrderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public Object getItem(int position) {
            return orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are inflated once and then recycled. Every field is set again below, so a
            // reused view never keeps another order's text.
            if (convertView == null) {
                convertView = View.inflate(OrderActivity.this, R.layout.item_order, null);
            }
            // The state cell goes through stateText, so any code, known or not, gets a label.
            OrderBean order = orders.get(position);
            ((TextView) convertView.findViewById(R.id.tv_order_goods)).setText(order.getGoodsName());
            ((TextView) convertView.findViewById(R.id.tv_order_no)).setText(order.getOrderNo());
            ((TextView) convertView.findViewById(R.id.tv_order_amount)).setText(order.getTotalAmount());
            ((TextView) convertView.findViewById(R.id.tv_order_time)).setText(order.getCreateTime());
            ((TextView) convertView.findViewById(R.id.tv_order_state)).setText(stateText(order.getState()));
            return convertView;
        }
    }
}
