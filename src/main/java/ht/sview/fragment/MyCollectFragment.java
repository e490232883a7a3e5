/*
 * Fetches the signed-in user's favorites from the server each time the view is created and shows
 * them in a ListView, with a text view standing in while the list is empty. Loading and removal
 * both go through HttpUtil.enqueue with a JSON callback, and each success handler changes collects
 * and then redraws the adapter. The adapter reads collects directly, so that list is the single
 * source of rows.
 */
package ht.sview.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import ht.svbase.util.UIHelper;
import ht.sview.R;
import ht.sview.api.ApiUrls;
import ht.sview.bean.MyCollectBean;
import ht.sview.http.HttpUtil;
import ht.sview.net.callback.CallbackHolder;
import ht.sview.net.callback2.BaseResultListener;
import ht.sview.net.request.RequestBuilder;
import ht.sview.net.request.RequestParams;
import ht.sview.net.response.JsonResponseCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * "My collection" inside PrivateManageActivity: the user's favorites (userspace/favorites), one row
 * each with name, size, owner and the time it was collected. A long press removes the favorite.
 */
public class MyCollectFragment extends BaseFragment {

	/**
	 * Backing list for CollectAdapter; replaced wholesale on each load and shrunk by one bean on
	 * each removal.
	 */
	private final List<MyCollectBean> collects = new ArrayList<MyCollectBean>();
	private CollectAdapter adapter;
	private TextView emptyView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_my_collect, container, false);
		ListView listView = (ListView) rootView.findViewById(R.id.lv_collect);
		emptyView = (TextView) rootView.findViewById(R.id.tv_collect_empty);
		// The ListView shows this text whenever the adapter reports zero rows, including before
		// the first response arrives.
		listView.setEmptyView(emptyView);
		adapter = new CollectAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The bean is taken at press time and captured by the request, so the later
				// callback removes that same object even if positions shift meanwhile.
				removeCollect(collects.get(position));
				// Returning true consumes the long press, so no ordinary item click follows it.
				return true;
			}
		});
		loadCollects();
		return rootView;
	}

	private void loadCollects() {
		// userToken is sent as the online_id URL parameter to identify whose favorites to list.
		RequestParams params = new RequestParams().addUrlParam("online_id", userToken);
		HttpUtil.enqueue(RequestBuilder.buildFormRequest(ApiUrls.favoritesUrl, params),
				new JsonResponseCallback(new CallbackHolder(new BaseResultListener() {
					@Override
					public void onSuccess(Object result) {
						// The list field holds a JSON array as text; optString yields an empty
						// string when the field is missing, which leaves the list empty after the
						// clear.
						String list = ((JSONObject) result).optString("list");
						// Clearing before adding means each load replaces the rows instead of
						// appending duplicates.
						collects.clear();
						if (!TextUtils.isEmpty(list)) {
							// The TypeToken subclass keeps the generic List<MyCollectBean> type
							// that Gson needs, since a plain class literal would lose the element
							// type to erasure.
							List<MyCollectBean> parsed = new Gson().fromJson(list,
									new TypeToken<List<MyCollectBean>>() {
									}.getType());
							// A null parse result, such as from the text "null", adds nothing.
							if (parsed != null) {
								collects.addAll(parsed);
							}
						}
						adapter.notifyDataSetChanged();
					}
				})));
	}

	private void removeCollect(final MyCollectBean bean) {
		RequestParams params = new RequestParams().addUrlParam("online_id", userToken)
				.addUrlParam("favorite_id", bean.favorite_id);
		HttpUtil.enqueue(RequestBuilder.buildFormRequest(ApiUrls.favoritesRemoveUrl, params),
				new JsonResponseCallback(new CallbackHolder(new BaseResultListener() {
					@Override
					public void onSuccess(Object result) {
						// List.remove drops the first element equal to the captured bean, then the
						// adapter is told to redraw.
						collects.remove(bean);
						adapter.notifyDataSetChanged();
						UIHelper.showMessage(getString(R.string.myfile_delete_success));
					}
				})));
	}

	private class CollectAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return collects.size();
		}

		@Override
		public Object getItem(int position) {
			return collects.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions serve as ids, so an id refers to a different row after a removal.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled row is reused as it is, and all four text fields are overwritten
				// below, so no stale text survives.
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_collect, parent, false);
			}
			MyCollectBean bean = collects.get(position);
			((TextView) convertView.findViewById(R.id.tv_collect_name)).setText(bean.name);
			((TextView) convertView.findViewById(R.id.tv_collect_size)).setText(bean.size);
			((TextView) convertView.findViewById(R.id.tv_collect_owner)).setText(bean.user_nickname);
			((TextView) convertView.findViewById(R.id.tv_collect_time)).setText(bean.add_favorite_time);
			return convertView;
		}
	}
}
