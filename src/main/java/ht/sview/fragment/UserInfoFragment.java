/*
 * Shows and edits the signed-in user's profile. Each onResume fetches the user by online id,
 * parses the JSON with Gson and fills the nickname, phone, email and sex rows. Tapping nickname,
 * phone or email opens UpdateInfoActivity with the user as JSON and a field key. Sex is chosen in
 * a single-choice dialog and posted at once. For the header icon, the camera result (request 2) or
 * the album result (request 1) feeds cropImage (request 3), and the cropped bitmap is saved as a
 * PNG and uploaded. bindViews runs in onActivityCreated, before loadUserInfo in onResume touches
 * the rows.
 */
package ht.sview.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import ht.svbase.util.ImageHelper;
import ht.svbase.util.UIHelper;
import ht.sview.ConferenceConstants;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.account.UpdateInfoActivity;
import ht.sview.api.MultipartUploader;
import ht.sview.api.MultipartUploader.MultipartCallback;
import ht.sview.api.SviewApi;
import ht.sview.api.UserManager;
import ht.sview.net.callback2.BaseResultListener;
import ht.sview.bean.UserInfoBean;
import ht.sview.util.AnalyticsHelper;
import ht.sview.util.PrefUtils;
import ht.sview.view.SettingLable;
import ht.sview.widget.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import com.google.gson.Gson;

import org.json.JSONObject;

public class UserInfoFragment extends BaseFragment implements OnClickListener{
	private View rootView;
	private SettingLable nicknameItem;
	private SettingLable emailItem;
	private SettingLable phoneItem;
	private SettingLable sexItem;
	private CircleImageView headerIcon;
	UserInfoBean userInfo;
	private PopupWindow popupWindow;
	/**
	 * bindViews and saveCropped join this with plain concatenation, so they name the same
	 * directory as new File(photoDir, ...) only when workingPath ends with a separator.
	 */
	private String photoDir = SApplication.workingPath;;
	/**
	 * The camera writes its full photo here, and bindViews shows this file as the header when it
	 * loads.
	 */
	private String photoFileName = "hd.png";
	HashMap<String, String> params = new HashMap<String, String>();
	private UserInfoBean.UserBean user;
	Gson gson = new Gson();
	/**
	 * One Intent is reused across all row clicks, so its class and extras carry over; each click
	 * overwrites the userbean and update-key extras.
	 */
	Intent intent = new Intent();
	String text = "";
	private Bitmap cropBitmap;
	private UserManager userManager;
	/**
	 * The user's sex index when the dialog opened, compared with the new choice to skip unchanged
	 * picks.
	 */
	int sex = 0;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		userManager = UserManager.getInstance(activity);
		// The root view is inflated once and kept across view re-creation; it is detached from its
		// old parent first, because a view can have only one parent.
		if (rootView == null) {
			rootView = View.inflate(activity, R.layout.fragment_fill_detail,
					null);
		}

		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bindViews();
		setListeners();
	}

	private void loadUserInfo() {
		// The result listener fills the rows, so they must already be bound.
		SviewApi.fetchUserInfo(PrefUtils.getOnlineId(activity), null, new BaseResultListener() {
			
			@Override
			public void onSuccess(Object object) {
				Object response = object;
					try {
						// Any response that is not a JSONObject throws here and is caught below,
						// leaving the rows unchanged.
						userInfo = gson.fromJson(((JSONObject) response).toString(),
								UserInfoBean.class);
						if (userInfo != null) {
							user = userInfo.getUser();
						}
						//使用的是开源的Gson库里的gson.toJson以及gson.fromJson方法

						if (user != null) {
							// Empty fields show the no_fill placeholder instead of an empty value.
							if (TextUtils.isEmpty(user.getNickname())) {
								nicknameItem.setItemValue(R.string.no_fill);
							} else {
								nicknameItem.setItemValue(user.getNickname());
							}
							if (TextUtils.isEmpty(user.getPhone())) {
								phoneItem.setItemValue(R.string.no_fill);
							} else {
								phoneItem.setItemValue(user.getPhone());
							}
							if (TextUtils.isEmpty(user.getEmail())) {
								emailItem.setItemValue(R.string.no_fill);
							} else {
								emailItem.setItemValue(user.getEmail());
							}
							// Sex 0 shows the male label; every other value shows the female
							// label.
							if(user.getSex() == 0){						
								sexItem.setItemValue(R.string.sex_man);
							}else{
								sexItem.setItemValue(R.string.sex_femal);
							}
						}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void setListeners() {
		nicknameItem.setOnClickListener(this);
		emailItem.setOnClickListener(this);
		phoneItem.setOnClickListener(this);
		sexItem.setOnClickListener(this);
		headerIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// With a null or empty online id, the user gets a no_login message and no popup.
				if (PrefUtils.getOnlineId(activity) == null || 
						PrefUtils.getOnlineId(activity).length() == 0) {
					UIHelper.showMessage(getString(R.string.no_login));
				} else {
					View view = View.inflate(activity,
						R.layout.change_header_icon, null);
					// A full-screen, focusable popup takes the touch and back events until one of
					// its buttons dismisses it.
					popupWindow = new PopupWindow(view,
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT, true);
					popupWindow.showAtLocation(headerIcon, Gravity.LEFT, 0, 0);

					view.findViewById(R.id.id_camera).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								popupWindow.dismiss();
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								// EXTRA_OUTPUT makes the camera write the full image to hd.png;
								// request 2 then crops that file.
								intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoDir, photoFileName)));
								startActivityForResult(intent,2);
							}
						});
					view.findViewById(R.id.id_album).setOnClickListener(
							new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									popupWindow.dismiss();
									Intent intent = new Intent(
											Intent.ACTION_PICK, null);
									intent.setDataAndType(
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											"image/*");
									startActivityForResult(intent, 1);
								}
							});
					view.findViewById(R.id.id_cancel).setOnClickListener(
							new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									popupWindow.dismiss();
								}
							});
				}
			}
		});
	}

	private void bindViews() {
		nicknameItem = (SettingLable) rootView.findViewById(R.id.set_nickname);
		phoneItem = (SettingLable) rootView.findViewById(R.id.set_phone);
		emailItem = (SettingLable) rootView.findViewById(R.id.set_email);
		sexItem = (SettingLable) rootView.findViewById(R.id.set_sex);
		headerIcon = (CircleImageView) rootView.findViewById(R.id.header_icon);
		Bitmap bit = ImageHelper.getLoacalBitmap(photoDir + photoFileName);
		if (bit != null) {
			headerIcon.setImageBitmap(bit);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if(resultCode==activity.RESULT_OK){
				// The album result carries the chosen image's URI in its data.
				cropImage(data.getData());
			}
			break;
		case 2:
			if (resultCode == activity.RESULT_OK){
				cropImage(Uri.fromFile(new File(photoDir, photoFileName)));
			}
			break;
		case 3:
			// Whether to save depends only on a returned intent carrying a "data" bitmap.
			if (data != null) {
				Bundle extras = data.getExtras();
				cropBitmap = extras != null ? (Bitmap) extras.getParcelable("data") : null;
				if (cropBitmap != null) {
					saveCropped(cropBitmap);
				}
			}
			break;
		}
	}
	
	public void cropImage(Uri uri) {
		// Asks a crop activity for a 1:1, 150x150 crop and, with return-data set, for the bitmap
		// in the result extras under "data" (request 3).
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	private void saveCropped(Bitmap bitmap) {

		String state = Environment.getExternalStorageState();
		// When external storage is not mounted, the crop is dropped without saving or uploading.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			String path = photoDir + "cropImage.png";
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(path);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				uploadImage(path);
				// The header shows the cropped bitmap right away, without waiting for the upload
				// result.
				headerIcon.setImageBitmap(bitmap);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if(fos!= null){
					try {
						fos.flush();
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	
	}

	private void uploadImage(String path) {
		try {
			HashMap<String, String> fileList = new HashMap<String, String>();
			HashMap<String, String> valuePairs = new HashMap<String, String>();
			// The multipart request sends online_id as a form field and the saved PNG as the
			// "image" file part.
			valuePairs.put("online_id", PrefUtils.getOnlineId(activity));
			fileList.put("image", path);
			MultipartUploader uploader = new MultipartUploader();
			uploader.setListener(new MultipartCallback() {

				@Override
				public void onSuccess(String result) {
					// After a successful upload, the user record is fetched again on a background
					// thread via userManager.getUserInfo.
					new AsyncTask<String, Void, String>() {
						@Override
						protected String doInBackground(String... params) {
							return loadUser(params);
						}

						@Override
						protected void onPostExecute(String result) {
							onUserLoaded(result);
						}

						protected String loadUser(String... params) {
							return userManager.getUserInfo(params[0]);
						}

						protected void onUserLoaded(String result) {
						}

					}.execute(userManager.getOnlineId());
				}

				@Override
				public void onFailure() {
					UIHelper.showMessage(getString(R.string.update_fail));
				}
			});
			uploader.upload("https://upload-host.example/service/user/updateinfo",
					fileList, valuePairs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public void onClick(View v) {
		// If no user has loaded, Gson serializes null as the string "null".
		intent.setClass(activity, UpdateInfoActivity.class);
		intent.putExtra("userbean", gson.toJson(user));
		switch (v.getId()) {
			case R.id.set_nickname:
				intent.putExtra(ConferenceConstants.UPDATE_KEY, 1);
				startActivity(intent);
				break;
			case R.id.set_phone:
				intent.putExtra(ConferenceConstants.UPDATE_KEY, 2);
				startActivity(intent);
				break;
			case R.id.set_email:
				intent.putExtra(ConferenceConstants.UPDATE_KEY, 3);
				startActivity(intent);
				break;
			case R.id.set_sex:
				// The sex dialog opens only after loadUserInfo has set user.
				if(user != null){
					AlertDialog.Builder builder = new AlertDialog.Builder(activity); 
					sex= user.getSex();
		            String[] items = new String[] {getResources().getString(R.string.sex_man),getResources().getString(R.string.sex_femal)};
		            
					// Item 0 is male and item 1 female, matching the sex == 0 check in
					// loadUserInfo; the current value is preselected.
					builder.setSingleChoiceItems(items,sex, new android.content.DialogInterface.OnClickListener(){

			            public void onClick(DialogInterface dialog, int which) {
			            	dialog.dismiss();
			            	// Picking the current value just closes the dialog with no update.
			            	if(sex != which){
			            		user.setSex(which);
			            		updateSex(which);
			            		if(which == 0){
			            			sexItem.setItemValue(getResources().getString(R.string.sex_man));
			            		}else{
			            			sexItem.setItemValue(getResources().getString(R.string.sex_femal));	
			            		}
			            	}
			            }
		        
					});
				    builder.show();
				}
				break;			
		default:
			break;
		}
	}
	
	private void updateSex(int which) {
		MultipartUploader uploader = new MultipartUploader();
		HashMap<String, String> valuePairs = new HashMap<String, String>();
		valuePairs.put("online_id", PrefUtils.getOnlineId(activity));
		if(which == 0){
			// The server receives the localized label string, not the index; no file part is sent
			// and no callback is set.
			valuePairs.put("sex", getString(R.string.sex_man));
		}else{
			valuePairs.put("sex", getString(R.string.sex_femal));
		}
		
		uploader.upload("https://upload-host.example/service/user/updateinfo",
				null, valuePairs);
		
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsHelper.pageStart(this);
		// Reloading on every resume shows edits made in UpdateInfoActivity once the user returns.
		loadUserInfo();
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsHelper.pageEnd(this);
	}
}
