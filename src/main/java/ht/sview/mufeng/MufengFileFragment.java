/*
 * Fetches a JSON list of model files from a remote endpoint with Volley and shows it in both a
 * list and a grid, each wrapped in a pull-to-refresh layout, with one of the two styles chosen by
 * a saved preference. Tapping an item checks the DownloadDao for a copy on disk and opens it
 * directly, or else asks for confirmation and downloads it with DownloadTask. A finished download
 * is recorded in the DAO, its thumbnail is fetched as a second task, and the model is opened
 * through HomeActivity. Pull-down and pull-up both rerun the same list request, and two busy flags
 * keep requests from overlapping.
 */
package ht.sview.mufeng;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import ht.svbase.util.UIHelper;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.account.HomeActivity;
import ht.sview.api.DownloadTask;
import ht.sview.bean.DownLoadModelBean;
import ht.sview.db.DownloadDao;
import ht.sview.util.FileMd5Util;
import ht.sview.view.AlertDialogView;
import ht.sview.widget.PullToRefreshLayout;
import ht.sview.widget.PullableGridView;
import ht.sview.widget.PullableListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MufengFileFragment extends Fragment implements PullToRefreshLayout.RefreshListener {

	protected static final String TAG = null;
	PullToRefreshLayout pullDownLayout;//列表视图下拉刷新布局（包含了列表视图）
	PullToRefreshLayout pullUpLayout;//列表视图上拉加载布局（包含了列表视图）
	private static ListView fileListView;//文件列表视图
	private GridView gridView;//网格视图
	private View rootView;//布局视图
	private Activity activity;//宿主Activity
	private static PullToRefreshLayout fileListRefresh = null;//更新列表视图下拉刷新布局
	private static PullToRefreshLayout gridRefresh = null;//更新网格视图刷新布局
	
	private RequestQueue requestQueue;//请求队列
	private ProgressDialog progressDialog = null;//下载文件进度对话框
	private AlertDialog confirmDialog;//点击文件时弹出的确定是否下载文件对话框
	
	public MufengFileAdapter listAdapter;
	public MufengFileAdapter gridAdapter;
	/**
	 * Not read in this class; the pull-to-refresh widgets may consult it.
	 */
	public volatile static boolean isLoadEnabled = true;
	public static boolean isListStyle = true;//为true时显示网格视图
	
	/**
	 * Replaced wholesale by each parsed response in showFileList, so this synchronized wrapper
	 * only lasts until the first successful load.
	 */
	private List<MufengFileBean> fileList = Collections.synchronizedList(new ArrayList<MufengFileBean>());
	String sortType;
	boolean isFirstLoad = true;
	private String fileSize , fileName;//文件大小，文件名字
	private DownloadDao fileDao;//文件Dao类
	private String listUrl = "http://my.mfcad.com/Home/Api/dasai_list";//文件列表请求URL
	private String pageIndex = "1";
	private String fileTitle, fileId;//文件的标签，文件的id
	private String fileUrl;//文件下载路径
	private MufengFileBean selectedFile;//被选中的文件
	
	
	public static PullToRefreshLayout getFileListRefresh() {
		return fileListRefresh;
	}

	public void setFileListRefresh(PullToRefreshLayout fileListRefresh) {
		MufengFileFragment.fileListRefresh = fileListRefresh;
	}

	public static PullToRefreshLayout getGridRefresh() {
		return gridRefresh;
	}

	public void setGridRefresh(PullToRefreshLayout gridRefresh) {
		MufengFileFragment.gridRefresh = gridRefresh;
	}

	/**
	 * The inflated rootView is kept across calls, so views and listeners are reattached to the
	 * same hierarchy each time; the list request is sent before the DAO and click listeners are
	 * set, which works because the response arrives asynchronously on a later pass.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Clears any refresh indicator left over from a previous pull, using the same state value
		// that every request-completion path sets.
		if (pullDownLayout != null) {
			pullDownLayout.setRefreshState(0);
		}
		
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.sview_dialog_cloud, null);
		}

		// 缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		activity = this.getActivity();
		requestQueue = SApplication.getRequestQueue();
		initViews();
		requestFileList();

		fileDao = new DownloadDao(activity);

		setItemClickListeners();
		// With no saved value the default false selects the list style; a saved true shows the
		// grid.
		SharedPreferences sp = getActivity().getSharedPreferences("fileliststyle", Context.MODE_PRIVATE);  
		isListStyle = sp.getBoolean("mufengfilestyle", false); 
		if (isListStyle)
			showGridStyle();
		else
			showListStyle();

		return rootView;
	}
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

    }
	/**
	 * Must run after rootView is inflated and before requestFileList, because the response handler
	 * writes into fileListView and gridView.
	 */
	public void initViews() {
		fileList.clear();
		fileListRefresh = (PullToRefreshLayout) rootView.findViewById(R.id.sview_view_file_list);
		fileListRefresh.setOnRefreshListener(this);
		setFileListRefresh(fileListRefresh);
		gridRefresh = (PullToRefreshLayout) rootView.findViewById(R.id.sview_view_file_grid);
		gridRefresh.setOnRefreshListener(this);;
		setGridRefresh(gridRefresh);
		fileListView = (PullableListView) rootView.findViewById(R.id.clouddialog_file_listView);
		gridView = (PullableGridView) rootView.findViewById(R.id.clouddialog_file_gridView);
		RelativeLayout operatedLayout = (RelativeLayout) rootView.findViewById(R.id.localfile_operate_layout);
		operatedLayout.setVisibility(View.GONE);
		progressDialog = new ProgressDialog(activity);
		
	}

	/**
	 * Each JSON element becomes one MufengFileBean; elements whose string form is "null" are
	 * skipped, so an array of five with one null yields four items.
	 */
	public void requestFileList() {
		StringRequest req = new StringRequest(listUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				
				List<MufengFileBean> fileBeanList = new ArrayList<MufengFileBean>();
				try {
					JSONArray jsonArray = new JSONArray(s);
					for (int i = 0; i < jsonArray.length(); i++)
					{
						String jsonString = jsonArray.get(i).toString();
						if (!jsonString.equals("null"))
						{
							JSONObject jsonItem = new JSONObject(jsonString);
							// The "mf_" prefix keeps these ids apart from other sources in the
							// shared download table; a tuid of 42 becomes "mf_42".
							String uuid = "mf_" + jsonItem.getString("tuid");
							String title = jsonItem.getString("title");
							String thumb = jsonItem.getString("thumb");
							// Every key read here is required: a single missing key throws
							// JSONException and discards the whole page, not just that item.
							String filesize = jsonItem.getString("svlsize");
							String addtime = jsonItem.getString("addtime");
							String username = jsonItem.getString("username"); 
							String votenum = jsonItem.getString("votenum");
							String svlurl = jsonItem.getString("svlurl");
							MufengFileBean file = new MufengFileBean(uuid, title, thumb, filesize, addtime, username, votenum, svlurl);
							fileBeanList.add(file);
						}
					}
					
				} catch (JSONException e) {
					
					e.printStackTrace();
					// Both busy flags are cleared on a parse failure, otherwise the next pull
					// would be ignored.
					isListLoading = false;
					isMoreLoading = false;
					UIHelper.showMessage(activity, getResources().getString(R.string.listend));
					if (pullDownLayout != null) {
						pullDownLayout.setRefreshState(0);
					}
					return;
				}
				showFileList(fileBeanList);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {

				// Network errors only reset the flags and the pull-down state; no message is
				// shown, unlike the parse-failure path.
				volleyError.printStackTrace();
				isListLoading = false;
				isMoreLoading = false;
				if (pullDownLayout != null) {
					pullDownLayout.setRefreshState(0);
				}
			}
		});
		requestQueue.add(req);
	}
	
	private boolean isListLoading = false;
	private boolean isMoreLoading = false;
	
	/**
	 * A null list changes nothing and leaves the busy flags set.
	 */
	private void showFileList(List<MufengFileBean> models) {
		
		if (models != null) {
			fileList = models;
			// Adapters are created lazily and set to null in onStop, so the first response after a
			// restart builds fresh adapters and reattaches them to the views.
			if (listAdapter == null) {
				listAdapter = new MufengFileAdapter(activity, models, false);
				fileListView.setAdapter(listAdapter);
			}
			if (gridAdapter == null) {
				gridAdapter = new MufengFileAdapter(activity,  models, true);
				gridView.setAdapter(gridAdapter);
			}
			// Both adapters receive the same list, so list and grid always show identical items in
			// identical order.
			listAdapter.updateItems(fileList);
			gridAdapter.updateItems(fileList);
			listAdapter.notifyDataSetChanged();
			gridAdapter.notifyDataSetChanged();
			
			isListLoading = false;
			isMoreLoading = false;
			
			if (pullDownLayout != null) {
				pullDownLayout.setRefreshState(0);
			}
			
		}

	}
	

	public void setItemClickListeners() {
		
		fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
				MufengFileBean file = (MufengFileBean) parent.getItemAtPosition(position);
				openFile(file);
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
				MufengFileBean file = (MufengFileBean) parent.getItemAtPosition(position);
				openFile(file);
			}
		});
		
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		listAdapter = null;
		gridAdapter = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	
	/**
	 * Stores the chosen item's fields in instance fields, because downloadFile and its callbacks
	 * read fileUrl and selectedFile from there rather than from parameters.
	 */
	private void openFile(MufengFileBean fileModel) {
		
		selectedFile = fileModel;
		fileTitle = fileModel.getTitle();
		fileId = fileModel.getSvlID();
		fileUrl = fileModel.getSvlUrl();
		fileSize = fileModel.getSvlSize();

		DownLoadModelBean backFile = fileDao.getByUuid(fileId);
		// A database record alone is not enough; the file must still exist at the recorded path,
		// otherwise the user is offered a new download.
		if (backFile != null && new File(backFile.file_path).exists()) {
			HomeActivity.openModelFile(activity, backFile.file_path);
		} else {
			AlertDialogView dialogView = new AlertDialogView(activity);
			dialogView.setContent(String.format(activity.getString(R.string.aysd), fileTitle));
			dialogView.setTitleVisible(false);
			dialogView.setOnChoiceListener(new AlertDialogView.OnChoiceListener() {
				@Override
				public void onOk() {
					confirmDialog.dismiss();
					downloadFile(fileTitle, fileId, fileTitle ,fileSize);
				}			
				@Override
				public void onCancel() {
					confirmDialog.dismiss();
				}
			});
			// show() is called before setContentView, so the custom view replaces the dialog's
			// built-in layout.
			confirmDialog = new AlertDialog.Builder(activity).create();
			confirmDialog.show();
			confirmDialog.setContentView(dialogView);
		}
		
	}

	
	/**
	 * Depends on openFile having set fileUrl and selectedFile first; the download URL comes from
	 * the field, and the parameters only supply the message text and the record id.
	 */
	public void downloadFile(String title, final String uuid,String filename ,String filesize) {//文件标签，文件id,文件大小
		
		progressDialog.setTitle(activity.getString(R.string.dialog_cloud_progress_title));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		// Pressing the negative button cancels the dialog, which fires the cancel listener below
		// and so stops the task; back-press cancellation follows the same path because the dialog
		// is cancelable.
		progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,
				activity.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.cancel();
					}
				});

		progressDialog.setMessage(activity.getString(
				R.string.dialog_cloud_progress_message) + title + "...");
		// Progress values come as strings and are parsed directly, so a callback of "37" fills 37
		// of the 100 units.
		progressDialog.setMax(100);
		final DownloadTask task = new DownloadTask(activity, null, uuid, null);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				task.cancelDownload();
			}
		});
		task.setListener(new DownloadTask.DownloadCallback() {

			@Override
			public void onProgress(String percertage) {

				progressDialog.setProgress(Integer.parseInt(percertage));
			}

			@Override
			public void onSuccess(String filePath) {

				progressDialog.dismiss();
				
				// The MD5 of the saved file is stored with the record, together with the cloud
				// source marker, so the next tap on this item finds it through getByUuid.
				String fileMd5 = FileMd5Util.computeMd5(new File(filePath));
				DownLoadModelBean bean = new DownLoadModelBean(uuid, filePath,
						null, fileMd5);
				bean.source = DownLoadModelBean.resourceCloud;
				fileDao.insert(bean);

				// The thumbnail is saved as a separate task named from the uuid, e.g.
				// "mf_42.svp.png", using the selected item's thumb URL with GET while the model
				// itself used POST.
				String snapName = uuid + ".svp.png";
				new DownloadTask(activity, null, uuid, snapName).execute(selectedFile.getThumb(), "GET");
				HomeActivity.openModelFile(activity, filePath);
			}

			@Override
			public void onFailure(int code) {
				
			}
		});

		progressDialog.show();
		task.execute(fileUrl, "POST");

	}
	
	public void showMessage(String message){
		UIHelper.showMacroMessage(activity, message);
	}
	
	/**
	 * Records the layout so the response handlers can reset its state later; the busy flag drops
	 * repeated pulls while a request is still pending, and the indicator is reset at once either
	 * way.
	 */
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		pullDownLayout = pullToRefreshLayout;
		if (!isListLoading ) {
			isListLoading = true;
			requestFileList();
		}
		pullToRefreshLayout.setRefreshState(0);
	}

	/**
	 * Sends the same full-list request as a pull-down and replaces the list with it, guarded by
	 * its own busy flag.
	 */
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// 加载操作
		pullUpLayout = pullToRefreshLayout;
		if (!isMoreLoading) {
			isMoreLoading = true;
			requestFileList();
		}
		pullToRefreshLayout.setRefreshState(0);
	}
	/**
	 * Static so it can be called without a fragment instance; it does nothing until initViews has
	 * set gridRefresh. Only the grid layout's visibility changes, and the top bar then shows the
	 * icon for switching back to the list.
	 */
	public static void showGridStyle() {
		if (gridRefresh != null) {
			gridRefresh.setVisibility(View.VISIBLE);
			HomeActivity.topBar.setSortImage(R.drawable.list_arrange);
		}
	}

	/**
	 * Hides the grid layout and sets the top-bar icon to the grid-arrange image, which is the
	 * style the user can switch to.
	 */
	public static void showListStyle() {
		if (gridRefresh != null) {
			gridRefresh.setVisibility(View.GONE);
			HomeActivity.topBar.setSortImage(R.drawable.grid_arrange);
		}
	}
}
