/*
 * Shows a paged, keyword-searched list of cloud models fetched with Volley, and downloads and
 * opens one when it is tapped. onCreateView reuses a cached root view, lets setupView empty the
 * list, refills it from the cached first page, and switches to grid mode, which builds the layout
 * manager and adapter. A search or pull-down loads page 1 and replaces the list, while a pull-up
 * appends the page in pageNumber; both arrive through showFiles. A tap opens the local copy
 * recorded for the file's cloud id, or asks first and then downloads it.
 */
package ht.sview.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import ht.svbase.util.UIHelper;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.SampleFileManager;
import ht.sview.account.HomeActivity;
import ht.sview.api.ApiUrls;
import ht.sview.api.DownloadTask;
import ht.sview.bean.CloudFile;
import ht.sview.bean.DownLoadModelBean;
import ht.sview.bean.LabelBean;
import ht.sview.db.DownloadDao;
import ht.sview.dialog.CloudFileAdapter2;
import ht.sview.util.AnalyticsHelper;
import ht.sview.util.CacheManager;
import ht.sview.util.FileMd5Util;
import ht.sview.view.AlertDialogView;
import ht.sview.view.SearchView;
import ht.sview.widget.GridAutofitLayoutManager;
import ht.sview.widget.ListDividerDecoration;
import ht.sview.widget.PullToRefreshLayout;
import ht.sview.widget.PullableRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

/**
 * 描述：文件模块
 */
public class NetFileFragment extends BaseFragment implements PullToRefreshLayout.RefreshListener {
	private static final String TAG = "HomeNetFragment";

	/**
	 * Static, so every instance shares it; createLayoutManager and showFiles read it to choose
	 * between grid and list layout.
	 */
	public static boolean isGridMode = true;
	private View rootView;
	private Activity hostActivity;
	private PullableRecyclerView recyclerView;
	private PullToRefreshLayout refreshLayout;
	private CloudFileAdapter2 adapter;
	private AlertDialog dialog;
	private DownloadDao downloadDao;
	private String fileName;
	private String fileUrl;
	private CloudFile selectedFile;
	private RequestQueue requestQueue;
	private ListDividerDecoration listDecoration;
	private ListDividerDecoration gridDecoration;

	private GridAutofitLayoutManager autofitLayoutManager;
	private LinearLayoutManager linearLayoutManager;
	private GridLayoutManager gridLayoutManager;
	/**
	 * Default sort value for the list.
	 */
	private String defaultSort = "1";
	private String currentId;
	private ProgressDialog progressDialog = null;
	private List<CloudFile> files = Collections.synchronizedList(new ArrayList<CloudFile>());
	private String searchKeyword = "";
	/**
	 * Next page a pull-up asks for: 2 after any replace, and one more after each append.
	 */
	private int pageNumber = 1;
	/**
	 * Rows per page, sent to the server as pageRecorders.
	 */
	private int pageSize = 20;
	/**
	 * Rows rebuilt from the cached JSON by parseCachedFiles; never null once that method has run.
	 */
	private List<CloudFile> cachedFiles;
	/**
	 * Scratch values overwritten for each parsed entry, in both the network and the cache parsing
	 * loops.
	 */
	private String jewelFlag;
	private String webUrl;
	/**
	 * Pull layouts saved by onRefresh and onLoadMore, so later responses can close the matching
	 * indicator; null until the first pull.
	 */
	PullToRefreshLayout refreshLayoutTop;
	PullToRefreshLayout refreshLayoutBottom;
	boolean canLoadMore = true;
	/**
	 * Guards against overlapping requests: set when a pull starts, and cleared when its response
	 * is shown or when a request fails.
	 */
	private boolean isRefreshing = false;
	private boolean isLoadingMore = false;
	/**
	 * When true, onResume and onPause skip their analytics calls; toggled by pauseEvents and
	 * resumeEvents.
	 */
	private boolean busRegistered = false;
	/**
	 * Last path segment of the most recently downloaded file.
	 */
	String lastFileName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// A recreated view starts paging from the first page again.
		pageNumber = 1;
		if (refreshLayoutTop != null) {
			// Closes any refresh indicator still showing on the top layout kept from an earlier
			// pull.
			refreshLayoutTop.finishRefresh(0);
		}
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.sview_dialog_cloud, null);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			// A view can have only one parent, so the cached root is detached from its old
			// container before being returned again.
			parent.removeView(rootView);
		}
		hostActivity = getActivity();
		downloadDao = new DownloadDao(hostActivity);
		requestQueue = SApplication.getRequestQueue();
		setupView();
		// setupView has just emptied files, so whenever the cache holds a first page it is shown
		// on each view creation before any network request.
		if (files.size() == 0) {
			JSONArray serverJson = CacheManager.getInstance(hostActivity).getJSONArray("netmodle");
			if (serverJson != null) {
				parseCachedFiles(serverJson);
				if (cachedFiles != null) {
					showFiles(cachedFiles, false);
				}
			}
		}
		getActivity().getSharedPreferences("fileliststyle", Context.MODE_PRIVATE);
		// The mode is set to grid here, and showGridMode then rebuilds the layout manager,
		// decoration and adapter over files.
		isGridMode = true;
		if (isGridMode) {
			showGridMode();
		} else {
			showListMode();
		}

		return rootView;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	/** 设置界面显示 */
	@SuppressLint("WrongConstant")
	public void setupView() {
		// Clearing files here means the list is rebuilt from the cache or the network after each
		// view creation.
		files.clear();
		refreshLayout = (PullToRefreshLayout) this.rootView.findViewById(R.id.sview_view_file_rv);
		refreshLayout.setOnRefreshListener(this);
		this.recyclerView = (PullableRecyclerView) this.rootView.findViewById(R.id.clouddialog_file_rv);
		RelativeLayout searchlayout = (RelativeLayout) rootView.findViewById(R.id.searchlayout);
		searchlayout.setVisibility(View.VISIBLE);
		SearchView searchView = (SearchView) rootView.findViewById(R.id.searchView);
		searchView.setOnSearchLisetner(new SearchView.OnSearchListener() {

			@Override
			public void onSearch(String keyword) {
				UIHelper.hideSoftKeyboard(getActivity());
				if (TextUtils.isEmpty(keyword)) {
					UIHelper.showMessage(hostActivity, getString(R.string.no_key));
				} else {
					// The keyword is kept so later pull-down and pull-up requests search for the
					// same text.
					searchKeyword = keyword;
					loadFiles(1, false);
				}
			}

			@Override
			public void onCancel() {
				UIHelper.hideSoftKeyboard(getActivity());
				// Cancel closes the whole host activity.
				hostActivity.finish();
			}
		});
		((SimpleItemAnimator) this.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

		RelativeLayout localfile_operate_layout = (RelativeLayout) this.rootView
				.findViewById(R.id.localfile_operate_layout);
		localfile_operate_layout.setVisibility(View.GONE);
		// The top bar's view switch button is hidden while this page is shown.
		HomeActivity.topBar.findViewById(R.id.tv_switch).setVisibility(View.GONE);

	}

	// 加载文件
	public void loadFiles(final int pageNum, final boolean isLoadMore) {
		// The list endpoint can be overridden by the cloundmodelurl value in the config
		// preferences; otherwise the default API URL is used.
		String url = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).getString("cloundmodelurl",
				ApiUrls.modelListUrl);
		StringRequest reFileListRequest = new StringRequest(
				url + "?pagenum=" + Integer.toString(pageNum) + "&pageRecorders=" + Integer.toString(pageSize)
						+ "&searchtext=" + Uri.encode(searchKeyword),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						List<CloudFile> list = new ArrayList<CloudFile>();
						// This local files is the raw response array and shadows the field of the
						// same name; it is also what gets cached below.
						JSONArray files = null;
						JSONObject jsonObject = null;
						try {
							files = new JSONArray(s);
							int len = files.length();
							for (int i = 0; i < len; i++) {
								jsonObject = (JSONObject) files.get(i);
								try {
									// jewelFlag and webUrl are optional: a missing key or an empty
									// value both become the string "false".
									jewelFlag = jsonObject.getString("jewelFlag");
								} catch (Exception e) {
									jewelFlag = "false";
								}
								try {
									webUrl = jsonObject.getString("webUrl");
								} catch (Exception e) {
									webUrl = "false";
								}
								if (TextUtils.isEmpty(jewelFlag)) {
									jewelFlag = "false";
								}
								if (TextUtils.isEmpty(webUrl)) {
									webUrl = "false";
								}
								// These six keys are required; getString throws when one is
								// missing, and that aborts the whole page in the catch below.
								CloudFile cloudFile = new CloudFile(jsonObject.getString("id"),
										jsonObject.getString("name"), jsonObject.getString("svlfilepathX"),
										jsonObject.getString("imagefilepathX"), jsonObject.getString("svlSize"),
										jsonObject.getString("createtime"), jewelFlag, webUrl);

								// optJSONArray gives null when tags is absent, so the entry just
								// keeps an empty tag list.
								JSONArray json_array = jsonObject.optJSONArray("tags");
								cloudFile.tags.clear();
								if (UIHelper.notNull(json_array)) {
									if (json_array.length() > 0) {
										for (int j = 0; j < json_array.length(); j++) {
											JSONObject json_l = (JSONObject) json_array.get(j);
											LabelBean.TagsBean iLabel;
											iLabel = new LabelBean.TagsBean(json_l.optString("name"),
													json_l.optInt("no"));
											cloudFile.tags.add(iLabel);
										}
									}
								}
								list.add(cloudFile);
							}
							if (pageNum == 1) {
								// Only the first page is cached under netmodle, and onCreateView
								// reads that key back when the view is rebuilt.
								CacheManager.getInstance(hostActivity).put("netmodle", files, 604800);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// On a parse error both pull indicators are closed, the busy flags are
							// cleared and the list is left unchanged.
							UIHelper.showMessage(hostActivity, getResources().getString(R.string.listend));
							if (refreshLayoutBottom != null) {
								refreshLayoutBottom.finishLoadMore(1);
							}
							if (refreshLayoutTop != null) {
								refreshLayoutTop.finishRefresh(1);
							}
							isLoadingMore = false;
							isRefreshing = false;
							return;
						}

						showFiles(list, isLoadMore);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// A network error closes both indicators and clears the busy flags, so the
						// next pull can try again.
						volleyError.printStackTrace();
						if (refreshLayoutBottom != null) {
							refreshLayoutBottom.finishLoadMore(1);
						}
						if (refreshLayoutTop != null) {
							refreshLayoutTop.finishRefresh(1);
						}
						isLoadingMore = false;
						isRefreshing = false;
					}
				});
		requestQueue.add(reFileListRequest);
	}

	/**
	 * Parses rows the same way as loadFiles, but any exception stops the loop and keeps the rows
	 * already added; the result is never null.
	 */
	private void parseCachedFiles(JSONArray files) {
		this.cachedFiles = new ArrayList<CloudFile>();
		try {
			JSONObject jsonObject;
			for (int i = 0; i < files.length(); i++) {
				jsonObject = (JSONObject) files.get(i);
				try {
					jewelFlag = jsonObject.getString("jewelFlag");
				} catch (Exception e) {
					jewelFlag = "false";
				}
				try {
					webUrl = jsonObject.getString("webUrl");
				} catch (Exception e) {
					webUrl = "false";
				}
				if (TextUtils.isEmpty(jewelFlag)) {
					jewelFlag = "false";
				}
				if (TextUtils.isEmpty(webUrl)) {
					webUrl = "false";
				}
				CloudFile cloudFile = new CloudFile(jsonObject.getString("id"), jsonObject.getString("name"),
						jsonObject.getString("svlfilepathX"), jsonObject.getString("imagefilepathX"),
						jsonObject.getString("svlSize"), jsonObject.getString("createtime"), jewelFlag, webUrl);

				JSONArray json_array = jsonObject.optJSONArray("tags");
				cloudFile.tags.clear();
				if (UIHelper.notNull(json_array)) {
					if (json_array.length() > 0) {
						for (int j = 0; j < json_array.length(); j++) {
							JSONObject json_l = (JSONObject) json_array.get(j);
							LabelBean.TagsBean iLabel;
							iLabel = new LabelBean.TagsBean(json_l.optString("name"), json_l.optInt("no"));
							cloudFile.tags.add(iLabel);
						}
					}
				}
				cachedFiles.add(cloudFile);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Two modes. Append adds the page at the end, hands the whole list to the adapter and advances
	 * pageNumber, so after the first page (pageNumber 2) a pull-up asks for page 2 and leaves
	 * pageNumber at 3. Replace makes the given list the backing list, builds the adapter on first
	 * use and resets pageNumber to 2. A null list changes nothing.
	 */
	private void showFiles(List<CloudFile> files, boolean appendMode) {
		if (files != null) {
			if (appendMode) {
				this.files.addAll(this.files.size(), files);
				if (adapter != null) {
					adapter.replaceCloudFiles(this.files);
				}
				isLoadingMore = false;
				pageNumber++;
			} else {
				// The argument itself becomes the backing list, so later appends go into it.
				this.files = files;
				if (adapter == null) {
					createAdapter(files);
					recyclerView.setLayoutManager(createLayoutManager());
					if (!isGridMode) {
						// The divider decoration is added only in list mode.
						updateDecoration(true);
					}
					recyclerView.setAdapter(adapter);
					HomeActivity.topBar.setSortImage(isGridMode ? R.drawable.grid_arrange : R.drawable.list_arrange);
				} else {
					adapter.replaceCloudFiles(this.files);
				}
				isRefreshing = false;
				pageNumber = 2;
			}
			if (refreshLayoutBottom != null) {
				// In both modes the bottom indicator is closed once rows are shown.
				refreshLayoutBottom.finishLoadMore(0);
			}
		}
	}

	private RecyclerView.LayoutManager createLayoutManager() {
		RecyclerView.LayoutManager layoutManager = null;
		if (!isGridMode) {
			// One linear manager is created lazily and reused for every switch to list mode.
			if (linearLayoutManager == null) {
				linearLayoutManager = new LinearLayoutManager(hostActivity);
			}
			layoutManager = linearLayoutManager;
		} else {
			// A new grid manager is made on each call, so the span count is recomputed from the
			// host activity every time.
			gridLayoutManager = new GridLayoutManager(hostActivity, UIHelper.getSpanCount(hostActivity));
			layoutManager = gridLayoutManager;

		}
		return layoutManager;
	}

	/**
	 * Builds a fresh adapter over the given list and routes item taps to openFile.
	 */
	public void createAdapter(List<CloudFile> files) {
		adapter = new CloudFileAdapter2(hostActivity, files);
		adapter.setItemClickListener(new CloudFileAdapter2.OnCloudFileClickListener() {
			@Override
			public void onCloudFileClick(CloudFile cloudFile) {
				openFile(cloudFile);
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void openFile(final CloudFile cloudFile) {
		// The file, its name and its URL are stored in fields; downloadFile later reads fileUrl
		// and selectedFile from here, so it must follow openFile for the same file.
		selectedFile = cloudFile;
		fileName = cloudFile.getName();
		fileUrl = cloudFile.getSvlfilepathX();
		// Names that are empty, ".", ".." or that contain a path separator are refused; for
		// example, File("a/b").getName() is "b", which differs from "a/b".
		if (!isPlainName(fileName)) {
			return;
		}
		File file = SampleFileManager.getOrCreateDir(fileName);
		DownLoadModelBean downLoadModelBean = this.downloadDao.getByUuid(cloudFile.getID());
		// A DAO record for the cloud id opens the file directly, but only if the recorded file
		// still exists on disk.
		if (downLoadModelBean != null && new File(downLoadModelBean.file_path).exists()) {
			HomeActivity.openModelFile(hostActivity, downLoadModelBean.file_path);
		} else {
			file.delete();
			AlertDialogView alertDialogView = new AlertDialogView(this.hostActivity);
			String message = String.format(this.hostActivity.getString(R.string.aysd), fileName);
			alertDialogView.setContent(message);
			alertDialogView.setTitleVisible(false);
			alertDialogView.setOnChoiceListener(new AlertDialogView.OnChoiceListener() {
				@Override
				public void onOk() {
					// Both buttons dismiss the dialog stored in the dialog field, which is the one
					// created just below.
					dialog.dismiss();
					downloadFile(cloudFile);
				}

				@Override
				public void onCancel() {
					dialog.dismiss();
				}
			});
			dialog = new AlertDialog.Builder(this.hostActivity).create();
			dialog.show();
			// The content is set after show, so it replaces the layout the AlertDialog installs
			// when it is shown.
			dialog.setContentView(alertDialogView);
		}
	}

	public void downloadFile(final CloudFile cloudFile) {
		// The remote name is the last path segment of the file URL; for example, "a/b/m.svl" gives
		// "m.svl".
		final String remoteName = cloudFile.getSvlfilepathX()
				.substring(cloudFile.getSvlfilepathX().lastIndexOf("/") + 1);
		if (!isPlainName(cloudFile.getName()) || !isPlainName(remoteName)) {
			return;
		}
		progressDialog = new ProgressDialog(hostActivity);
		progressDialog.setTitle(hostActivity.getString(R.string.dialog_cloud_progress_title));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		// The cancel button cancels the dialog, which fires the cancel listener below and stops
		// the download; the back key does the same because the dialog is cancelable.
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, hostActivity.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		progressDialog.setMessage(hostActivity.getString(R.string.dialog_cloud_progress_message) + cloudFile.getFileName()
				+ "...");
		// Progress runs from 0 to 100, and each progress string from the task is parsed as an
		// integer percentage.
		progressDialog.setMax(100);
		progressDialog.setProgress(0);

		final DownloadTask downloadTask = new DownloadTask(hostActivity, null, cloudFile.getName(),
				remoteName);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				downloadTask.cancelDownload();
			}
		});
		downloadTask.setListener(new DownloadTask.DownloadCallback() {
			@Override
			public void onProgress(String progress) {
				progressDialog.setProgress(Integer.parseInt(progress));
			}

			@Override
			public void onSuccess(String path) {
				progressDialog.dismiss();
				int i = path.lastIndexOf("/");
				lastFileName = path.substring(i + 1);
				File file = new File(path);
				// The MD5 of the downloaded file is stored with the record alongside the cloud id,
				// path and name.
				String md5 = FileMd5Util.computeMd5(file);
				DownLoadModelBean downLoadModelBean = new DownLoadModelBean(cloudFile.getID(), path,
						cloudFile.getName(), md5);
				String snapName = cloudFile.getFileName() + ".png";
				boolean snapNameValid = isPlainName(snapName);
				if (snapNameValid) {
					// The snapshot path is recorded, and the snapshot fetched, only when the file
					// name plus ".png" is a plain name.
					downLoadModelBean.snap_path = SApplication.downloadPath + "snap" + File.separator + snapName;
				}
				downLoadModelBean.source = DownLoadModelBean.resourceCloud;
				// The record is inserted before the model is opened, so a later tap on the same
				// file finds it and opens the local copy.
				downloadDao.insert(downLoadModelBean);
				if (snapNameValid) {
					DownloadTask snapTask = new DownloadTask(hostActivity, null, "snap", snapName);
					// The snapshot is downloaded in a second task from the image URL of
					// selectedFile, without a progress dialog.
					snapTask.execute(selectedFile.getImage(), "POST");
				}
				HomeActivity.openModelFile(hostActivity, path);
			}

			@Override
			public void onFailure(int code) {

			}

		});
		progressDialog.show();
		// The download runs on a new cached thread pool with fileUrl, the field set by openFile.
		downloadTask.executeOnExecutor(Executors.newCachedThreadPool(), fileUrl, "POST");
	}

	public void showMessage(String message) {
		UIHelper.showMacroMessage(hostActivity, message);
	}

	/**
	 * True only for a non-empty name that is neither "." nor ".." and that File.getName leaves
	 * unchanged, which rules out any path separator.
	 */
	private static boolean isPlainName(String name) {
		return !TextUtils.isEmpty(name) && name.equals(new File(name).getName()) && !".".equals(name)
				&& !"..".equals(name);
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		this.refreshLayoutTop = pullToRefreshLayout;
		// Without a search keyword a pull-down shows a hint and closes the indicator without
		// sending a request.
		if (TextUtils.isEmpty(searchKeyword)) {
			UIHelper.showMessage(hostActivity, getString(R.string.no_key));
			if (refreshLayoutTop != null) {
				refreshLayoutTop.finishRefresh(1);
			}
		} else {
			if (!isRefreshing) {
				isRefreshing = true;
				loadFiles(1, false);
				// The indicator is closed as soon as the request is queued, without waiting for
				// the response.
				pullToRefreshLayout.finishRefresh(0);
			}
		}

	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		this.refreshLayoutBottom = pullToRefreshLayout;
		if (TextUtils.isEmpty(searchKeyword)) {
			UIHelper.showMessage(hostActivity, getString(R.string.no_key));
			if (refreshLayoutBottom != null) {
				refreshLayoutBottom.finishLoadMore(1);
			}
		} else {
			// Only one pull-up request runs at a time; the flag is cleared by an append in
			// showFiles or by an error.
			if (!isLoadingMore) {
				isLoadingMore = true;
				// Requests the page held in pageNumber and appends the result.
				loadFiles(pageNumber, true);
			}
		}

	}

	public void showListMode() {
		// With no view yet, only the top bar icon is updated.
		if (recyclerView != null) {
			recyclerView.setLayoutManager(createLayoutManager());
			updateDecoration(true);
			// A fresh adapter is built over the current files each time the layout mode switches.
			createAdapter(files);
			recyclerView.setAdapter(adapter);
		}
		HomeActivity.topBar.setSortImage(R.drawable.list_arrange);
	}

	private void updateDecoration(boolean listMode) {
		if (listDecoration == null) {
			listDecoration = new ListDividerDecoration(hostActivity, LinearLayoutManager.VERTICAL);
		}
		// The flag is passed to setGridMode as it stands.
		listDecoration.setGridMode(listMode);
		if (listMode) {
			// The decoration is removed before being added, so repeated switches never attach it
			// twice.
			recyclerView.removeItemDecoration(listDecoration);
			recyclerView.addItemDecoration(listDecoration);
		} else {
			recyclerView.removeItemDecoration(listDecoration);
		}
	}

	public void showGridMode() {

		if (recyclerView != null) {
			recyclerView.setLayoutManager(createLayoutManager());
			updateDecoration(false);
			createAdapter(files);
			recyclerView.setAdapter(adapter);
		}
		HomeActivity.topBar.setSortImage(R.drawable.grid_arrange);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics page start and end are reported only while busRegistered is false.
		if (!busRegistered) {
			AnalyticsHelper.pageStart(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (!busRegistered) {
			AnalyticsHelper.pageEnd(this);
		}
	}

	/**
	 * Reports a page start and then sets busRegistered, so onResume and onPause stop reporting.
	 */
	public void pauseEvents() {
		AnalyticsHelper.pageStart(this);
		busRegistered = true;
	}

	/**
	 * Clears busRegistered and reports a page start, so onResume and onPause report again.
	 */
	public void resumeEvents() {
		busRegistered = false;
		AnalyticsHelper.pageStart(this);
	}
}
