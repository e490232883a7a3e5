/*
 * Searches the locally recorded downloads through DownloadDao and lists the matches in a
 * RecyclerView. The search box drives it: an empty keyword only shows a hint, while a non-empty
 * one calls search, which rebuilds models and tells the adapter to redraw. The two item callbacks
 * read models by position, so they rely on models matching the rows on screen.
 */
package ht.sview.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ht.svbase.util.UIHelper;
import ht.sview.R;
import ht.sview.account.HomeActivity;
import ht.sview.activity.ModelDetailActivity;
import ht.sview.bean.DownLoadModelBean;
import ht.sview.bean.ModelDetailBean;
import ht.sview.db.DownloadDao;
import ht.sview.dialog.LocalFileAdapter;
import ht.sview.dialog.NoteActionListener;
import ht.sview.view.SearchView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Search over the models on this device (SearchModuleActivity, from the local tab's search):
 * the stored models whose name matches the keyword and whose file still exists. Tapping a result
 * opens it in the viewer, its detail area opens ModelDetailActivity; cancelling closes the screen.
 */
public class ModelSearchFragment extends BaseFragment {

	/**
	 * Current results, rebuilt by each search and indexed by position in both item callbacks.
	 */
	private final List<ModelDetailBean> models = new ArrayList<ModelDetailBean>();
	private LocalFileAdapter adapter;
	private DownloadDao downloadDao;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_model_search, container, false);
		downloadDao = new DownloadDao(activity);
		RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_search_result);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		adapter = new LocalFileAdapter(activity, false);
		adapter.setModels(models);
		adapter.setItemClickListener(new NoteActionListener() {
			@Override
			public void onNoteAdded(int position) {
				// onNoteAdded opens the tapped model's file in the viewer through HomeActivity.
				HomeActivity.openModelFile(activity, models.get(position).filePath);
			}

			@Override
			public void onNoteRemoved(int position) {
				// onNoteRemoved opens ModelDetailActivity, passing the row position and the file
				// path as extras.
				Intent intent = new Intent(activity, ModelDetailActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("modelPath", models.get(position).filePath);
				startActivity(intent);
			}
		});
		recyclerView.setAdapter(adapter);
		SearchView searchView = (SearchView) rootView.findViewById(R.id.searchView);
		searchView.setOnSearchLisetner(new SearchView.OnSearchListener() {
			@Override
			public void onSearch(String keyword) {
				// The keyboard is hidden first on every submit, even when the keyword turns out to
				// be empty.
				UIHelper.hideSoftKeyboard(activity);
				if (TextUtils.isEmpty(keyword)) {
					UIHelper.showMessage(activity, getString(R.string.no_key));
				} else {
					search(keyword);
				}
			}

			@Override
			public void onCancel() {
				UIHelper.hideSoftKeyboard(activity);
				// Cancelling closes the whole host activity, not just the search box.
				activity.finish();
			}
		});
		return rootView;
	}

	void search(String keyword) {
		// Old results are cleared first, so a search with no usable hits leaves an empty list
		// instead of the previous results.
		models.clear();
		List<DownLoadModelBean> found = downloadDao.search(keyword);
		if (found != null) {
			for (DownLoadModelBean bean : found) {
				// Rows whose recorded path is null or whose file no longer exists on disk are
				// dropped; a null from the DAO counts as no rows.
				if (bean.file_path != null && new File(bean.file_path).exists()) {
					models.add(new ModelDetailBean(bean.file_path, bean.file_name, bean.file_nickname, bean.snap_path));
				}
			}
		}
		if (models.isEmpty()) {
			UIHelper.showMessage(activity, getString(R.string.no_match));
		}
		// Runs even when nothing matched, so an earlier result list disappears from the screen.
		adapter.notifyDataSetChanged();
	}
}
