/*
 * Lists the user's tags and leads to the screen for creating a tag. onStart posts the stored
 * online id to the tags service through the shared Volley queue. A successful reply is parsed with
 * Gson into TagBean objects that replace the tags field, and a new TagAdapter reads that field
 * directly. Both the top-bar action button and the create button open AddToTagActivity and close
 * this screen.
 */
package ht.sview.account.friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ht.sview.BaseActivity;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.bean.TagBean;
import ht.sview.util.AnalyticsHelper;
import ht.sview.util.PrefUtils;
import ht.sview.view.NormalTopBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagsActivity extends BaseActivity {

	private ListView listView;

	private NormalTopBar topBar;
	private List<TagBean> tags;
	private Button actionButton;
	private Button createButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the field is never null from the start.
		tags = new ArrayList<TagBean>();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Running in onStart fetches the tags each time the screen becomes visible.
		loadTags();
	}

	private void loadTags() {
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"https://sview.sv3d.cn/service/userspace/tags", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						handleTagsResponse(response);
					}
				}, null) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();

				String onlineID = PrefUtils.getOnlineId(TagsActivity.this);
				params.put("online_id", onlineID);
				return params;
			}
		};

		// 将请求加入队列
		SApplication.getRequestQueue().add(stringRequest);
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_tags);
		listView = (ListView) findViewById(R.id.listView);
		topBar = (NormalTopBar) findViewById(R.id.topBar);
		actionButton = (Button) topBar.findViewById(R.id.topBar_action);
		createButton = (Button) findViewById(R.id.btn_create_tag);
		topBar.setTitle(R.string.tag);
		actionButton.setVisibility(View.VISIBLE);
		actionButton.setText(R.string.create);
	}

	@Override
	protected void initListeners() {

	}

	@Override
	protected void initData() {
		topBar.findViewById(R.id.bar_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						finish();
					}
				});

		createButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TagsActivity.this,
						AddToTagActivity.class);
				startActivity(intent);
				// Finishing here means backing out of AddToTagActivity does not return to this
				// list.
				finish();
			}
		});
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TagsActivity.this,
						AddToTagActivity.class);
				startActivity(intent);
				finish();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
	}

	private void handleTagsResponse(String response) {
		try {
			JSONObject root = new JSONObject(response);
			// get returns an Object, so this matches only when the field is the JSON string "0". A
			// numeric 0 parses as an Integer and is treated as a failure.
			if ("0".equals(root.get("return"))) {
				JSONArray tagResources = root.getJSONArray("tagResources");
				// With no tags, the list is hidden and any adapter from an earlier reply stays
				// attached.
				if (tagResources.length() == 0) {
					listView.setVisibility(View.GONE);
				} else {
					listView.setVisibility(View.VISIBLE);

					Gson gson = new Gson();
					// Gson maps each element of the array onto a TagBean by field name. The new
					// list replaces the field that TagAdapter reads.
					tags = gson.fromJson(tagResources.toString(),
							new TypeToken<List<TagBean>>() {
							}.getType());

					TagAdapter adapter = new TagAdapter();
					listView.setAdapter(adapter);

				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the outer tags field on every call rather than holding a copy. getItem returns null
	 * and getItemId returns 0 for every row, so row data must come from tags.
	 */
	class TagAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return tags.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		class TagViewHolder {
			TextView nameView;

			public TagViewHolder(View view) {
				nameView = (TextView) view.findViewById(R.id.tag_name);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TagViewHolder mViewHolder;
			// Inflates and tags a holder only for new rows. Recycled rows reuse the holder stored
			// in their tag.
			if (convertView == null) {
				convertView = View.inflate(TagsActivity.this, R.layout.item_tag,
						null);
				mViewHolder = new TagViewHolder(convertView);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (TagViewHolder) convertView.getTag();
			}
			TagBean tag = tags.get(position);
			mViewHolder.nameView.setText(tag.name);
			return convertView;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics tracking is paused again in onPause.
		AnalyticsHelper.resumeTracking(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsHelper.pauseTracking(this);
	}

}
