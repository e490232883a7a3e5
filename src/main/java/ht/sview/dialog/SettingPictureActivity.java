/*
 * Lets the user set a background picture from the camera or the gallery and hands its path back to
 * the caller. Both sources end the same way: the path is stored under "bg_pic" in the private
 * "config" preferences. It is then returned with result code 1000, together with the bgPosition
 * the activity was started with. Camera shots go to a fixed bg.jpg in the app's working path and
 * are shrunk in place. Gallery pictures wider than 1080 pixels, or without a readable file path,
 * are decoded again and written to that same file.
 */
package ht.sview.dialog;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import ht.sview.BaseActivity;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.util.AnalyticsHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class SettingPictureActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * True from onCreate until onDestroy.
	 */
	public boolean active = false;

	private String albumPath = "";
	private String picturePath = "";
	/**
	 * Fixed target for camera shots and for re-encoded gallery pictures, so each new picture
	 * overwrites the last one.
	 */
	private String cameraFilePath = "";
	private SharedPreferences prefs;
	private RadioGroup modeGroup;
	private ImageView previewImage;
	private TextView titleText;
	private TextView cancelButton;
	/**
	 * Slot index from the caller, echoed back unchanged with the result.
	 */
	private int bgPosition;

	private Intent pickIntent;
	private Intent captureIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sview_setpicture_pop);
		active = true;

		Intent intent = getIntent();
		bgPosition = intent.getIntExtra("bgPosition", 0);

		prefs = getSharedPreferences("config", Activity.MODE_PRIVATE);
		cameraFilePath = SApplication.workingPath + "bg.jpg";
		File file = new File(cameraFilePath);
		cancelButton = (TextView) findViewById(R.id.id_cancel);
		cancelButton.setOnClickListener(this);

		findViewById(R.id.id_camera).setOnClickListener(this);
		findViewById(R.id.id_album).setOnClickListener(this);

		// Both intents are built once here. The capture intent asks the camera to write straight
		// to cameraFilePath.
		pickIntent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		captureIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION,
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		captureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		active = false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.id_camera) {
			// Request code 99 is the camera and 100 is the gallery; onActivityResult tells them
			// apart by these codes.
			startActivityForResult(captureIntent, 99);
		} else if (v.getId() == R.id.id_album) {
			startActivityForResult(pickIntent, 100);
		} else if (v.getId() == R.id.id_ok) {

		} else if (v.getId() == R.id.id_cancel) {
			finish();
		}
	}

	/**
	 * Decodes at a reduced size picked from the longer side, and integer division makes the factor
	 * whole. For example, a 4000 by 3000 file with reqWidth 1080 gives 4000/1080 = 3, so
	 * inSampleSize is 4. A zero for the side used throws inside the try, and any failure returns
	 * null.
	 */
	public Bitmap decodeScaledBitmap(String filePath, int reqWidth,
			int reqHeight) {
		Bitmap resultBitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			BitmapFactory.decodeFile(filePath, options);
			int bitmapWidth = options.outWidth;
			int bitmapHeight = options.outHeight;
			double scale = 1.0d;
			if (bitmapWidth > bitmapHeight) {
				scale = bitmapWidth / reqWidth;
				reqHeight = (int) (bitmapHeight / scale);
			} else {
				scale = bitmapHeight / reqHeight;
				reqWidth = (int) (bitmapWidth / scale);
			}
			BitmapFactory.Options optionst = new BitmapFactory.Options();
			// Always one more than the whole factor, so an image smaller than requested gets
			// inSampleSize 1 and larger ones are cut one step further.
			optionst.inSampleSize = (int) scale + 1;
			optionst.inJustDecodeBounds = false;
			optionst.outWidth = reqWidth;
			optionst.outHeight = reqHeight;
			resultBitmap = BitmapFactory.decodeFile(filePath, optionst);

		} catch (Exception e) {
		}
		return resultBitmap;

	}

	/**
	 * Reads only the bounds first, then decodes with the larger of the two ratios, each rounded
	 * up. For example, 4000 by 3000 asked for 2000 by 1500 gives ratios 2 and 2, so inSampleSize
	 * is 2. If both ratios are 1 or less, the full size is kept.
	 */
	public Bitmap decodeSampledBitmap(String filePath, int reqWidth,
			int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		float w = options.outWidth;
		float h = options.outHeight;
		int widSam = (int) Math.ceil(w / reqWidth);
		int heiSam = (int) Math.ceil(h / reqHeight);
		options.inSampleSize = 1;
		if (widSam > 1 || heiSam > 1) {
			if (widSam > heiSam) {
				options.inSampleSize = widSam;
			} else {
				options.inSampleSize = heiSam;
			}
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * Deletes any existing file, then writes the bitmap as JPEG at quality 70. Stream errors are
	 * passed on to the caller.
	 */
	public void saveBitmapToFile(Bitmap bitmap, String _file) throws Exception {

		File sourcefile = new File(_file);
		if (sourcefile.exists()) {
			sourcefile.delete();
		}

		File file = new File(_file);
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(file));
		bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
		bos.flush();
		bos.close();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 100) {
			Uri uri = data.getData();
			// With no URI, nothing is saved and the activity stays open.
			if (uri != null) {
				// Media store URIs are resolved to a file path through the DATA column; other URIs
				// use their path directly.
				if (data.getData().getPath().contains("external")) {
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
					int column_index = cursor
							.getColumnIndex(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					picturePath = cursor.getString(column_index);
					cursor.close();
				} else {
					picturePath = data.getData().getPath();
				}

				BitmapFactory.Options bfo = new BitmapFactory.Options();
				bfo.inJustDecodeBounds = true;
				try {
					BitmapFactory.decodeStream(getContentResolver()
							.openInputStream(uri), null, bfo);
					float w = bfo.outWidth;
					// Width sample factor, rounded up. For example, a 4032-pixel-wide picture
					// gives ceil(3.73) = 4, about 1008 pixels after decoding. Height is not
					// checked.
					int wSample = (int) Math.ceil(w / 1080);
					if (wSample > 1) {
						bfo.inSampleSize = wSample;
					}
					bfo.inJustDecodeBounds = false;
					// A picked file that needs no downsampling is used as it is. Otherwise the
					// decoded image is written to the working file, at quality 100, and the
					// picked file is left untouched.
					if (wSample > 1 || !new File(picturePath).isFile()) {
						Bitmap bitmap = BitmapFactory.decodeStream(
								getContentResolver().openInputStream(uri), null,
								bfo);
						File file = new File(cameraFilePath);
						BufferedOutputStream bos = new BufferedOutputStream(
								new FileOutputStream(file));
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
						bos.flush();
						bos.close();
						picturePath = cameraFilePath;
						bitmap.recycle();
					}

				} catch (Exception e) {
					// A failure is only printed; the path found so far is still saved and returned
					// below.
					e.printStackTrace();
				}

				prefs.edit().putString("bg_pic", picturePath).commit();
				Intent mIntent = new Intent();
				mIntent.putExtra("picpath", picturePath);
				mIntent.putExtra("bgPosition", bgPosition);
				setResult(1000, mIntent);

				finish();
			}
		} else if (resultCode == RESULT_OK && requestCode == 99) {
			// The camera wrote to cameraFilePath, which is now rewritten twice in place. It is
			// first saved as JPEG at quality 50, then decoded at half width and height and saved
			// again at quality 70.
			picturePath = cameraFilePath;

			Bitmap bitmap = BitmapFactory.decodeFile(picturePath, null);

			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 50,
						new FileOutputStream(new File(picturePath)));
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}

			// Half of each side gives ratio 2 for even sizes; for example, 4000 by 3000 asks for
			// 2000 by 1500.
			Bitmap bmpSample = decodeSampledBitmap(picturePath,
					bitmap.getWidth() / 2, bitmap.getHeight() / 2);

			try {
				saveBitmapToFile(bmpSample, picturePath);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Both bitmaps are released only after the file is written.
			bmpSample.recycle();
			bitmap.recycle();

			prefs.edit().putString("bg_pic", picturePath).commit();
			Intent mIntent = new Intent();
			mIntent.putExtra("picpath", picturePath);
			mIntent.putExtra("bgPosition", bgPosition);
			setResult(1000, mIntent);

			finish();
		}
	}

	@Override
	public void finish() {
		// Every exit, with or without a result, plays the same transition.
		super.finish();
		overridePendingTransition(R.anim.next_in, R.anim.next_out);
	}

	/**
	 * Setup is done in onCreate, so these base hooks stay empty.
	 */
	@Override
	protected void initViews() {

	}

	@Override
	protected void initListeners() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics tracking is resumed here and paused in onPause.
		AnalyticsHelper.resumeTracking(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		AnalyticsHelper.pauseTracking(this);
	}
}
