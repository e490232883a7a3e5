/*
 * Lets the user choose the two colors of a background, shown as two swatches, and hands them back
 * to the caller. Colors live in the private "config" preferences as red, green and blue keys with
 * suffix 1 or 2, and defaults are written on first start. The nine preset buttons write both
 * colors at once and commit right away. The picker popup only stages its choice in a shared
 * editor, which is committed when OK is pressed. OK returns result code 999 with the six
 * components and the bgPosition the activity was started with, while cancel and back just finish.
 */
package ht.sview.dialog;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import ht.sview.BaseActivity;
import ht.sview.R;
import ht.sview.util.AnalyticsHelper;
import ht.sview.widget.AutoNewLineLayout;
import ht.sview.widget.ColorPickerView;

public class SettingColorActivity extends BaseActivity implements
		OnClickListener {
	SharedPreferences prefs;
	/**
	 * Shared editor that holds picker changes until OK commits it. applyColors replaces it with a
	 * fresh editor, so picker changes staged before a preset is chosen are dropped.
	 */
	SharedPreferences.Editor editor;
	ImageView firstImage;
	ImageView secondImage;
	/**
	 * Swatch currently showing the selection border; it starts as the first swatch.
	 */
	ImageView selectedImage;
	AutoNewLineLayout colorLayout;
	/**
	 * 0 for the first color, 1 for the second.
	 */
	int selectedIndex = 0;
	/**
	 * Picker layout inflated once and reused by every popup, so its buttons keep the listeners
	 * that were set last.
	 */
	View pickerView;
	PopupWindow popupWindow;
	ColorPickerView colorPicker;
	Button okButton;
	Button cancelButton;
	/**
	 * Slot index received from the caller, defaulting to 0, and returned unchanged with the
	 * result.
	 */
	int bgPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sview_setcolor);
		this.colorLayout = (AutoNewLineLayout) findViewById(R.id.autoll);

		TextView tv_title = (TextView) findViewById(R.id.svbase_textView_title);
		tv_title.setText(getResources().getString(R.string.select_color));

		// Inflated without a parent because it is shown only inside the PopupWindow.
		pickerView = getLayoutInflater().inflate(R.layout.color_picker_out,
				null, false);

		okButton = (Button) pickerView.findViewById(R.id.color_btn);
		cancelButton = (Button) pickerView.findViewById(R.id.color_cancel_btn);

		View backBtn = findViewById(R.id.relativeLayout_back);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Intent intent = getIntent();
		bgPosition = intent.getIntExtra("bgPosition", 0);

		firstImage = (ImageView) findViewById(R.id.id_first_img);
		selectedImage = firstImage;
		firstImage.setOnClickListener(this);
		secondImage = (ImageView) findViewById(R.id.id_second_img);
		secondImage.setOnClickListener(this);
		prefs = getSharedPreferences("config", Activity.MODE_PRIVATE);
		editor = prefs.edit();
		// The presence of the red key stands for the whole color. When it is absent, the default
		// is shown and all three keys are committed, so OK always has values to return.
		if (prefs.contains("color_red1")) {
			firstImage.setBackgroundColor(Color.rgb(
					prefs.getInt("color_red1", 0),
					prefs.getInt("color_green1", 0),
					prefs.getInt("color_blue1", 0)));
		} else {
			firstImage.setBackgroundColor(Color.rgb(0x3f, 0xa0, 0xff));
			prefs.edit().putInt("color_red1", 0x3f).putInt("color_green1", 0xa0)
					.putInt("color_blue1", 0xff).commit();
		}

		if (prefs.contains("color_red2")) {
			secondImage.setBackgroundColor(Color.rgb(
					prefs.getInt("color_red2", 0),
					prefs.getInt("color_green2", 0),
					prefs.getInt("color_blue2", 0)));
		} else {
			secondImage.setBackgroundColor(Color.rgb(0xe0, 0xf4, 0xff));
			prefs.edit().putInt("color_red2", 0xe0).putInt("color_green2", 0xf4)
					.putInt("color_blue2", 0xff).commit();
		}
		Button okbtn = (Button) findViewById(R.id.id_ok);
		okbtn.setOnClickListener(this);

		Button camerabtn = (Button) findViewById(R.id.id_cancel);
		camerabtn.setOnClickListener(this);

		// The nine preset swatches share this activity's onClick.
		findViewById(R.id.backcolorIv1).setOnClickListener(this);
		findViewById(R.id.backcolorIv2).setOnClickListener(this);
		findViewById(R.id.backcolorIv3).setOnClickListener(this);
		findViewById(R.id.backcolorIv4).setOnClickListener(this);
		findViewById(R.id.backcolorIv5).setOnClickListener(this);
		findViewById(R.id.backcolorIv6).setOnClickListener(this);
		findViewById(R.id.backcolorIv7).setOnClickListener(this);
		findViewById(R.id.backcolorIv8).setOnClickListener(this);
		findViewById(R.id.backcolorIv9).setOnClickListener(this);

		// These two views open the picker in the same way as tapping the swatches themselves.
		findViewById(R.id.id_first).setOnClickListener(this);
		findViewById(R.id.id_end).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.id_first_img) {
			selectedIndex = 0;
			selectImage(firstImage);
			showColorPopup(v, 0);
		} else if (v.getId() == R.id.id_second_img) {
			selectedIndex = 1;
			showColorPopup(v, 1);
			selectImage(secondImage);
		} else if (v.getId() == R.id.id_ok) {
			// Commits the colors staged by the picker; preset colors are already committed. The
			// six values are then read back from preferences, so the result carries what was
			// stored.
			editor.commit();
			Intent it = new Intent();
			it.putExtra("r1", prefs.getInt("color_red1", 0));
			it.putExtra("g1", prefs.getInt("color_green1", 0));
			it.putExtra("b1", prefs.getInt("color_blue1", 0));
			it.putExtra("r2", prefs.getInt("color_red2", 0));
			it.putExtra("g2", prefs.getInt("color_green2", 0));
			it.putExtra("b2", prefs.getInt("color_blue2", 0));
			it.putExtra("bgPosition", bgPosition);
			// Result code 999 marks a color result, and bgPosition is echoed back so the caller
			// knows which slot to update.
			setResult(999, it);
			finish();
		} else if (v.getId() == R.id.id_cancel) {
			// Leaves without setting a result, so the caller gets RESULT_CANCELED. Presets already
			// chosen stay committed.
			finish();
		} else if (v.getId() == R.id.backcolorIv1) {
			selectImageById(R.id.backcolorIv1);
			applyColors(255, 255, 255, 255, 255, 255);
		} else if (v.getId() == R.id.backcolorIv2) {
			selectImageById(R.id.backcolorIv2);
			applyColors(0, 0, 0, 0, 0, 0);
		} else if (v.getId() == R.id.backcolorIv3) {
			selectImageById(R.id.backcolorIv3);
			applyColors(179, 179, 192, 179, 179, 192);
		} else if (v.getId() == R.id.backcolorIv4) {
			selectImageById(R.id.backcolorIv4);
			applyColors(234, 234, 234, 234, 234, 234);
		} else if (v.getId() == R.id.backcolorIv5) {
			selectImageById(R.id.backcolorIv5);
			applyColors(236, 248, 255, 236, 248, 255);
		} else if (v.getId() == R.id.backcolorIv6) {
			selectImageById(R.id.backcolorIv6);
			// Presets 6 to 9 give two different colors, while presets 1 to 5 give the same color
			// twice.
			applyColors(148, 202, 239, 255, 255, 255);
		} else if (v.getId() == R.id.backcolorIv7) {
			selectImageById(R.id.backcolorIv7);
			applyColors(128, 128, 128, 240, 240, 240);
		} else if (v.getId() == R.id.backcolorIv8) {
			selectImageById(R.id.backcolorIv8);
			applyColors(230, 230, 230, 170, 170, 170);
		} else if (v.getId() == R.id.backcolorIv9) {
			selectImageById(R.id.backcolorIv9);
			applyColors(65, 162, 255, 204, 204, 204);
		} else if (v.getId() == R.id.id_first) {
			selectedIndex = 0;
			selectImage(firstImage);
			showColorPopup(v, 0);
		} else if (v.getId() == R.id.id_end) {
			selectedIndex = 1;
			showColorPopup(v, 1);
			selectImage(secondImage);
		}
	}

	private void selectImage(ImageView image) {
		// Clears the border on the old swatch before bordering the new one, so only one swatch
		// shows it. Selecting the same swatch again still ends with it bordered.
		selectedImage.setImageDrawable(null);
		image.setImageResource(R.drawable.sview_imageview_border_press);
		selectedImage = image;
	}

	private void selectImageById(int id) {
		// Lets a preset view take the selection border. The view is cast to ImageView, so each
		// preset id must belong to an ImageView.
		selectImage((ImageView) findViewById(id));
	}

	private void showColorPopup(View v, final int index) {
		int width = getResources().getDisplayMetrics().widthPixels;
		int height = getResources().getDisplayMetrics().heightPixels / 2;
		// A new focusable popup, full screen width and half the screen height, is built on each
		// call around the same pickerView.
		popupWindow = new PopupWindow(pickerView, width, height, true);
		Log.e("color",colorLayout.getTop()+"---=="+getResources().getDisplayMetrics().heightPixels+"---===---"+secondImage.getBottom());
		popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		colorPicker = (ColorPickerView) pickerView.findViewById(R.id.cpv);
		// Until a color is picked, OK only closes the popup. bindColorConfirm replaces this
		// listener once the picker reports a color.
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		colorPicker.setColorChangedListener(new ColorPickerView.ColorChangedListener() {
			@Override
			public void onColorChanged(int red, int blue, int green) {
				SettingColorActivity.this.okButton.setBackgroundColor(Color
						.rgb(red, green, blue));
				bindColorConfirm(index, red, blue, green);
			}
		});

		// A touch that reaches the picker layout itself closes the popup and drops the reference.
		// Returning false lets the touch keep going.
		pickerView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null) {
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
						popupWindow = null;
					}
				}
				return false;
			}
		});

	}

	/**
	 * Captures one picked color. On OK it paints the chosen swatch and stages the three keys for
	 * that index in the editor, without committing. Each new color replaces the listener, so only
	 * the last color picked before OK is kept.
	 */
	private void bindColorConfirm(final int index, final int red,
			final int blue, final int green) {
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (index == 0) {
					firstImage.setBackgroundColor(Color.rgb(red, green, blue));
					editor.putInt("color_red1", red).putInt("color_green1",
							green).putInt("color_blue1", blue);
				} else if (index == 1) {
					secondImage.setBackgroundColor(Color.rgb(red, green, blue));
					editor.putInt("color_red2", red).putInt("color_green2",
							green).putInt("color_blue2", blue);
				}
				popupWindow.dismiss();
			}
		});
	}
	
	public void applyColors(int mFirstR,int mFirstG,int mFirstB,int mSecondR,int mSecondG,int mSecondB)
	{
		editor = prefs.edit();
		firstImage.setBackgroundColor(Color.rgb(mFirstR, mFirstG, mFirstB));
		// Each color is committed through its own editor. For example, preset 9 stores 65, 162,
		// 255 as color 1 and 204 as each part of color 2.
		prefs.edit().putInt("color_red1", mFirstR).putInt("color_green1", mFirstG)
		.putInt("color_blue1", mFirstB).commit();
		
		secondImage.setBackgroundColor(Color.rgb(mSecondR, mSecondG, mSecondB));
		prefs.edit().putInt("color_red2", mSecondR).putInt("color_green2", mSecondG)
		.putInt("color_blue2", mSecondB).commit();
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
		// Analytics tracking is resumed here and paused in onPause, so it covers the time the
		// activity is in the foreground.
		AnalyticsHelper.resumeTracking(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		AnalyticsHelper.pauseTracking(this);
	}
}
