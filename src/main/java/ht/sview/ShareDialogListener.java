/*
 * Handles clicks on a share menu dialog by turning the chosen item index into an Activity launch:
 * share to a third-party screen, Wi-Fi transfer, or upload. Each launch carries the current model
 * file path, and two of them also carry a preview image path. Any other index, including ITEM_VIEW
 * and ITEM_EDIT, does nothing. These actions need the SView constructor, since each reads the
 * model path from view; the Context constructor leaves view null.
 */
package ht.sview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import ht.svbase.views.SView;
import ht.sview.activity.ShareToThirdActivity;
import ht.sview.quicktransfer.UpLoadActivity;
import ht.sview.quicktransfer.WifiShareActivity;

import java.io.File;

public class ShareDialogListener implements DialogInterface.OnClickListener {

	public final static int ITEM_VIEW = 0;
	public final static int ITEM_EDIT = 1;
	public final static int ITEM_SHARE = 2;
	public final static int ITEM_WIFI_SHARE = 3;
	public final static int ITEM_UPLOAD = 4;

	private SView view;
	private WifiManager wifiManager;
	Context context;

	public ShareDialogListener(SView view) {
		this.view = view;
		wifiManager = (WifiManager) view.getContext().getSystemService(
				Context.WIFI_SERVICE);
	}

	public ShareDialogListener(Context context) {
		this.context = context;
		wifiManager = (WifiManager) context.getSystemService(
				Context.WIFI_SERVICE);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == ITEM_SHARE) {

			Intent intent = new Intent(view.getContext(),
					ShareToThirdActivity.class);

			intent.putExtra("filePath", view.getModelFile());
			intent.putExtra("preIcon", previewPath());
			intent.putExtra("isTrend", false);
			view.getContext().startActivity(intent);
		} else if (which == ITEM_WIFI_SHARE) {

			shareOverWifi();
		} else if (which == ITEM_UPLOAD) {

			startUpload();
		}
	}

	/**
	 * Builds the preview image path from the model path. A path containing "download" anywhere
	 * maps into the snap folder under the app's download path; otherwise ".png" is appended in
	 * place. Example: ".../download/a.hsf" gives downloadPath + "snap/a.hsf.png", and "/x/a.hsf"
	 * gives "/x/a.hsf.png".
	 */
	private String previewPath() {
		String modelPath = view.getModelFile();
		String modelName = modelPath.substring(
				modelPath.lastIndexOf("/") + 1, modelPath.length());
		return (modelPath.contains("download")) ? SApplication.downloadPath
				+ "snap" + File.separator + modelName + ".png"
				: modelPath + ".png";
	}
	
	/**
	 * Does nothing when no model is loaded. The scale and format are written onto the view's
	 * shared parameters before the snapshot, so they stay set afterwards.
	 */
	public void saveSnapShot(String filePath, SView view){
		if (view.getRootModel() != null) {
			view.getParameters().SnapShotScale = 0.2f;
			view.getParameters().SnapShotFormat = Bitmap.CompressFormat.PNG;
			view.snapShot(filePath);
		}
	}
	
	

	public void shareOverWifi() {

		// When Wi-Fi is off, the user is only offered the chance to turn it on. Accepting does not
		// go on to open the share screen, so the item has to be chosen again.
		if (!wifiManager.isWifiEnabled()) {

			AlertDialog.Builder aboutBuilder = new AlertDialog.Builder(
					ASViewActivity.instance);

			final AlertDialog aboutDialog = aboutBuilder.create();

			aboutBuilder.setTitle(R.string.openWifiTitle);
			aboutBuilder.setMessage(R.string.openWifiMSG);
			aboutBuilder.setPositiveButton(R.string.openWifiBtnPositive,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							wifiManager.setWifiEnabled(true);
						}
					});
			aboutBuilder.setNegativeButton(R.string.openWifiBtnNegative,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							aboutDialog.dismiss();
						}
					});

			aboutBuilder.show();

		} else {

			// Dialogs and activities here are started from the static ASViewActivity.instance,
			// which must be set when this runs.
			Intent intent = new Intent(ASViewActivity.instance,
					WifiShareActivity.class);
			Bundle bundle = new Bundle();
			File modelPath = new File(view.getModelFile());
			bundle.putString("filePath", modelPath.getAbsolutePath());
			intent.putExtras(bundle);
			ASViewActivity.instance.startActivity(intent);
		}
	}

	private void startUpload() {

		Intent intent = new Intent(ASViewActivity.instance,
				UpLoadActivity.class);
		Bundle bundle = new Bundle();
		File modelPath = new File(view.getModelFile());
		bundle.putString("filePath", modelPath.getAbsolutePath());
		bundle.putString("preIcon", previewPath());
		intent.putExtras(bundle);
		ASViewActivity.instance.startActivity(intent);
	}
}
