/*
 * Shows the app's settings screen and keeps its toggles and spinners in sync with the parameters
 * of the model view taken from the top activity, or of a new standalone SView when there is no top
 * activity. onCreate reveals the extra diagnostic rows when the intent asks for them. initViews
 * then wires every control, restores the background type from the model's config file or the
 * stored preferences, and calls applySettingsToViews to copy current values into the controls
 * while suppressCheckEvents keeps the toggle listener quiet. User changes flow back through the
 * shared checkChangeListener and itemSelectedListener, which write parameters, preferences and
 * analytics events and then refresh the view. Colour and picture choices return through
 * onActivityResult, and the app configuration is saved whenever the screen is left or destroyed.
 */
package ht.sview.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.igexin.sdk.PushManager;

import cn.ui.statusbar.util.StatusBarHelper;
import ht.svbase.macro.MacroFactory;
import ht.svbase.util.DeviceHelper;
import ht.svbase.util.FileHelper;
import ht.svbase.util.Log;
import ht.svbase.util.UIHelper;
import ht.svbase.views.SView;
import ht.svbase.views.SViewParameters;
import ht.sview.ASViewActivity;
import ht.sview.GuidePageActivity;
import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.SViewSettings;
import ht.sview.ViewConfig;
import ht.sview.account.LoginActivity;
import ht.sview.activity.FeedbackActivity;
import ht.sview.api.ApiUrls;
import ht.sview.util.AnalyticsHelper;
import ht.sview.util.DeviceInfo;
import ht.sview.util.EmojiUtil;
import ht.sview.util.MarketUtil;
import ht.sview.util.NetworkUtil;
import ht.sview.util.PrefUtils;
import ht.sview.view.AlertDialogView;
import ht.sview.view.UpdateDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 模型显示设置对话框
 */
public class SettingActivity extends android.support.v7.app.AppCompatActivity {

	/**
	 * Model view whose parameters every control on this screen reads and writes; onCreate takes it
	 * from the top activity's frame, or creates a new SView for this screen when there is none.
	 */
	SView sView;
	ASViewActivity asViewActivity;
	/**
	 * Application-wide Volley queue fetched in onCreate; confirmLogout adds its request here after
	 * the activity has already called finish().
	 */
	public RequestQueue requestQueue;
	private final String logTag = "SettingActivity";
	/**
	 * Preview of the chosen background picture, filled in onActivityResult from the decoded file.
	 */
	public ImageView bgImageView;
	private AlertDialog settingDialog;
	View picButton;
	View colorButton;
	View panelView;
	int panelMode;

	@Override
	@SuppressLint("WrongConstant")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarHelper.setColor(this, android.support.v4.content.ContextCompat.getColor(this, R.color.theme_color));
		//获取顶部视图
		asViewActivity = SApplication.getInstance().getTopActivity();
		// With no top activity there is no displayed model, so changes go to a fresh SView built
		// on this activity's context.
		if (asViewActivity == null) {
			sView = new SView(this);
		} else
			sView = asViewActivity.getSViewFrame().getSView();
		requestQueue = SApplication.getRequestQueue();
		setContentView(R.layout.sview_dialog_settingnew);
		// Makes the first GLES spinner callback a no-op, so selecting the stored version during
		// initViews does not run applyGlesVersion or show its message.
		this.ignoreGlesSelection = true;
		((TextView) this.findViewById(R.id.title)).setText(R.string.settings);
		// The isShowFPS extra reveals four diagnostic rows: FPS, CATIA mode, big-model render
		// adjust and the model-list address; without it they are GONE and take no space.
		if (this.getIntent().getBooleanExtra("isShowFPS", false)) {
			findViewById(R.id.showFPS_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.showCatiaMode_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.showbigmodelRenderAdjustCheckBox_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.changemodelurl_layout).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.showFPS_layout).setVisibility(View.GONE);
			findViewById(R.id.showCatiaMode_layout).setVisibility(View.GONE);
			findViewById(R.id.showbigmodelRenderAdjustCheckBox_layout).setVisibility(View.GONE);
			findViewById(R.id.changemodelurl_layout).setVisibility(View.GONE);
		}
		// Created before initViews so that any listener callback reaching trackEventWithParam
		// finds a map to reuse.
		eventParams = new HashMap<>();
		this.initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Persists the app configuration on destroy, as exitActivity also does, so leaving by the
		// system back path keeps the changes too.
		SApplication.getInstance().getAppConfig().savePreferences();
		
	}
	
	/**
	 * Asks for confirmation, then restores the defaults; the negative button only closes the
	 * dialog.
	 */
	public void restoreDefaults() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(R.string.recoveryconfiguration).setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Resets the stored config first, then writes each default into the view
						// parameters and preferences one by one; applySettingsToViews at the end
						// re-syncs every control with suppressCheckEvents set, so these writes do
						// not echo back through checkChangeListener.
						SApplication.getInstance().getAppConfig().resetToDefaults();
						sView.getParameters().setUseLOD(true);
						resetBackground(bgTypeSpinner);
						sView.getParameters().setHighPerformanceView(false);
						sView.getParameters().setMeasureUnit(0);
						SApplication.getInstance().setAutoUpdateEnabled(true);
						PrefUtils.saveBoolean(SettingActivity.this, "ResponseRotate", true);
						sView.getParameters().setConRotate(false);
						sView.getParameters().setRemoveMode(0);
						sView.getParameters().setRemoveSize(0);
						sView.getParameters().setShowPMI(true);
						// Sets the static GLES field directly; the 'SView' preference that
						// applyGlesVersion writes is not changed here.
						SViewParameters.OpenGLESVersion = 2;
						PrefUtils.saveBoolean(SettingActivity.this, "showHotSpotName", false);
						sView.getParameters().setShowHotSpot(true);
						sView.getParameters().setShowHotSportName(false);
						sView.getParameters().setHightRelationPart(false);
						sView.getParameters().setShowFPS(false);
						sView.getParameters().setShowAxisImg(false);
						// Saved after all parameters are set, so the stored config holds the full
						// default set.
						sceneController.savePreferences();
						applySettingsToViews();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.show();
	}

	/**
	 * Puts the spinner back on the colour type and paints both gradient stops the same light grey:
	 * 236/255 ≈ 0.925 for red and blue and 235/255 ≈ 0.922 for green.
	 */
	public void resetBackground(Spinner bgTypeSpinner) {
		bgTypeSpinner.setSelection(0);
		sView.setBackgroundUseImage(false);
		this.sView.setBackgroundColor(0, 236 / 255.0f, 235 / 255.0f, 236 / 255.0f, 1.0f);
		this.sView.setBackgroundColor(1, 236 / 255.0f, 235 / 255.0f, 236 / 255.0f, 1.0f);
		// Removing the six colour keys makes the colour branch of itemSelectedListener read the
		// -9999 fallback and use its 0.93 grey; removing bg_pic leaves the picture branch with no
		// stored image.
		SharedPreferences config = this.getSharedPreferences("config", Context.MODE_PRIVATE);
		config.edit().remove("color_red1").remove("color_red2").remove("color_green1").remove("color_green2").remove("color_blue1").remove("color_blue2")
				.commit();
		config.edit().remove("bg_pic").remove("bg_showtype").commit();
	}

	/**
	 * Kept as a field so onConfigurationChanged can relayout it and request code 10012 in
	 * onActivityResult can start the install.
	 */
	private UpdateDialog updateDialog;
	private void onUpdateClick() {

		checkForUpdate();
	}

	/**
	 * 检查更新
	 */
	private void checkForUpdate() {
		// Without a network no update state is consulted and no dialog opens.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			UIHelper.showMessage(this.getResources().getString(R.string.net_error));
			return;
		}
		// A state of -1 means no update is available; any other value opens the update dialog,
		// whose third argument is true only when the state is 1.
		int state = SApplication.getInstance().getUpdateState();
		if (state != -1) {
			updateDialog = new UpdateDialog(this, false, state == 1);
			updateDialog.show();
		} else {
			UIHelper.showLongMessage(this.getString(R.string.soft_isnew));
			// When the app is already current, a leftover downloaded package at the download path
			// is removed, but only if it exists and is not empty.
			File localInstallPkgFile = new File(SApplication.apkDownloadPath);
			if(localInstallPkgFile.exists() && localInstallPkgFile.length() > 0){
				FileHelper.deleteDirectory(SApplication.apkDownloadPath);
			}
		}
	}

	/**
	 * App configuration assigned in initViews; restoreDefaults and several toggle branches call
	 * savePreferences on it, so it must be set before the user can touch any control.
	 */
	SViewSettings sceneController;

	/**
	 * Runs once from onCreate: binds click handlers and listeners, restores the background type,
	 * copies parameters into the controls, and sets up the address field, update rows and logout.
	 */
	protected void initViews() {
		// Positions 0, 1 and 2 match the background spinner's colour, picture and skybox branches
		// in itemSelectedListener; the list is only ever filled here, so initViews must run once.
		bgTypeNames.add("背景颜色");
		bgTypeNames.add("背景图片");
		bgTypeNames.add("天空盒");
		// Indexed by the measure-unit spinner position to label analytics events; position 0 is
		// the "none" unit.
		this.measureUnitNames = new String[] { "无", "毫米", "厘米", "米", "英寸", "英尺" };
		this.findViewById(R.id.relativeLayout_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				trackEvent("SettingActivity_back");
				exitActivity();
			}
		});
		findViewById(R.id.id_default).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				trackEvent("SettingActivity_default");
				restoreDefaults();
			}
		});
		findViewById(R.id.id_guide).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				trackEvent("SettingActivity_guidepage");
				openGuidePage();
			}
		});
		findViewById(R.id.rl_update).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				trackEvent("SettingActivity_update");
				onUpdateClick();
			}
		});
		((ToggleButton) this.findViewById(R.id.responseRotate)).setOnCheckedChangeListener(this.checkChangeListener);
		((ToggleButton) this.findViewById(R.id.conRotateCheckBox)).setOnCheckedChangeListener(this.checkChangeListener);
		((ToggleButton) this.findViewById(R.id.cbUseCameraWhenPlayAnimate)).setOnCheckedChangeListener(this.checkChangeListener);
		((ToggleButton) this.findViewById(R.id.lodCheckBox)).setOnCheckedChangeListener(this.checkChangeListener);
		((ToggleButton) this.findViewById(R.id.vboCheckBox)).setOnCheckedChangeListener(this.checkChangeListener);
		((ToggleButton) this.findViewById(R.id.useHighPerformanceCheckBox)).setOnCheckedChangeListener(this.checkChangeListener);
		((ToggleButton) this.findViewById(R.id.showAxisCheckBox)).setOnCheckedChangeListener(this.checkChangeListener);
		((ToggleButton) this.findViewById(R.id.showFPSCheckBox)).setOnCheckedChangeListener(this.checkChangeListener);
		((ToggleButton) this.findViewById(R.id.showHotSpotCheckBox)).setOnCheckedChangeListener(this.checkChangeListener);
		((ToggleButton) this.findViewById(R.id.showHotSpotNameCheckBox)).setOnCheckedChangeListener(this.checkChangeListener);
		((ToggleButton) this.findViewById(R.id.setHightRelationPartBox)).setOnCheckedChangeListener(this.checkChangeListener);
		((ToggleButton) this.findViewById(R.id.useMovingBoxCheckBox)).setOnCheckedChangeListener(this.checkChangeListener);
		((ToggleButton) this.findViewById(R.id.showPreviewCheckBox)).setOnCheckedChangeListener(this.checkChangeListener);
		((ToggleButton) this.findViewById(R.id.cbUseCatiaMode)).setOnCheckedChangeListener(this.checkChangeListener);
		((ToggleButton) this.findViewById(R.id.bigmodelRenderAdjustCheckBox)).setOnCheckedChangeListener(this.checkChangeListener);
		((ToggleButton) this.findViewById(R.id.modelviewCheckBox)).setOnCheckedChangeListener(this.checkChangeListener);
		
		// The spinner position is stored directly as the remove mode, so removeModeItems order
		// defines the mode numbers: 0 for model and 1 for screen.
		Spinner removeModeSpinner = ((Spinner) this.findViewById(R.id.removeModeSpinner));
		removeModeSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.svbase_dialog_setting_simple_list_item, removeModeItems));
		removeModeSpinner.setOnItemSelectedListener(this.itemSelectedListener);
		((Spinner) this.findViewById(R.id.removeSizeSpinner)).setAdapter(new ArrayAdapter<Integer>(this, R.layout.svbase_dialog_setting_simple_list_item, removeSizes));
		((Spinner) this.findViewById(R.id.removeSizeSpinner)).setOnItemSelectedListener(this.itemSelectedListener);
		((Spinner) this.findViewById(R.id.id_measureunitSpinner)).setOnItemSelectedListener(this.itemSelectedListener);
		((Spinner) this.findViewById(R.id.id_glesversionSpinner)).setOnItemSelectedListener(this.itemSelectedListener);

		((ToggleButton) this.findViewById(R.id.showPropertyCheckBox)).setOnCheckedChangeListener(this.checkChangeListener);
		((ToggleButton) this.findViewById(R.id.mulSelectCheckBox)).setOnCheckedChangeListener(this.checkChangeListener);
		((ToggleButton) this.findViewById(R.id.responseRotate)).setOnCheckedChangeListener(this.checkChangeListener);
		((ToggleButton) this.findViewById(R.id.showPMICheckBox)).setOnCheckedChangeListener(this.checkChangeListener);
		((ToggleButton) this.findViewById(R.id.fixTextSizeCheckBox)).setOnCheckedChangeListener(this.checkChangeListener);
		((ToggleButton) this.findViewById(R.id.fixTextFrontCheckBox)).setOnCheckedChangeListener(this.checkChangeListener);
		((ToggleButton) this.findViewById(R.id.setIsFocus)).setOnCheckedChangeListener(this.checkChangeListener);
		((ToggleButton) this.findViewById(R.id.setIsShowAxisSymbol)).setOnCheckedChangeListener(this.checkChangeListener);
		
		findViewById(R.id.id_help).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				trackEvent("SettingActivity_help");
				Intent intent = new Intent(SettingActivity.this, HelpActivity.class);
				SettingActivity.this.startActivity(intent);
			}
		});
		findViewById(R.id.id_feedback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				trackEvent("SettingActivity_feedBack");
				Intent intent = new Intent(SettingActivity.this, FeedbackActivity.class);
				SettingActivity.this.startActivity(intent);
			}
		});
		findViewById(R.id.id_about).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				trackEvent("SettingActivity_about");
				Intent intent = new Intent(SettingActivity.this, AboutActivity.class);
				SettingActivity.this.startActivity(intent);
			}
		});
		findViewById(R.id.id_evaluate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				trackEvent("SettingActivity_evaluate");
				openAppRating();
			}
		});
		// Background type spinner; its position is passed to the colour and picture screens and
		// drives the background branch of itemSelectedListener.
		this.bgTypeSpinner = (Spinner) this.findViewById(R.id.id_bgtypeSpinner);
		this.bgTypeSpinner.setOnItemSelectedListener(this.itemSelectedListener);
		final Intent colorIntent = new Intent(this, SettingColorActivity.class);
		this.colorButton = this.findViewById(R.id.id_selColor);
		this.colorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				trackEvent("SettingActivity_selColor");
				// Passes the current spinner position so the colour screen can return it;
				// onActivityResult applies colours only when it comes back as 0.
				colorIntent.putExtra("bgPosition", bgTypeSpinner.getSelectedItemPosition());
				// 0x3e7 is 999, the request code the colour branch of onActivityResult checks for.
				SettingActivity.this.startActivityForResult(colorIntent, 0x3e7);
			}
		});

		final Intent pictureIntent = new Intent(this, SettingPictureActivity.class);
		this.picButton = this.findViewById(R.id.id_selPic);
		this.bgImageView = (ImageView) this.findViewById(R.id.id_bgImg);
		this.picButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				trackEvent("SettingActivity_selPic");
				pictureIntent.putExtra("bgPosition", bgTypeSpinner.getSelectedItemPosition());
				// 0x3e8 is 1000, matching the picture branch of onActivityResult.
				SettingActivity.this.startActivityForResult(pictureIntent, 0x3e8);

				// Applied as soon as the picker opens, before any result returns; measure unit
				// index 0 is the "none" entry.
				sView.getParameters().setUseBackImage(true);
				//用图片作为背景时候的测量单位
				sView.getParameters().setMeasureUnit(0);
			}
		});
		// Both configuration sources are set here, before the background restore below reads them.
		sceneController = SApplication.getInstance().getAppConfig();
		configPrefs = this.getSharedPreferences("config", Context.MODE_PRIVATE);
		// The stored background type is "color", "pic" or "skybox", and defaults to "color" when
		// nothing was saved.
		String bgtype = configPrefs.getString("bgtype", "color");
		
		ViewConfig userInfo = SApplication.getInstance().getUserInfo();
		String modelFile = this.sView.getModelFile();
		// Restores the background only when the view is not in its internal background state;
		// otherwise the spinner keeps its default position.
		if (!this.sView.getInterBackgroundState()) {
			if (modelFile != null) {
				// With a model loaded, its own config file decides first: an enabled environment
				// map forces the skybox type whatever bgtype says.
				userInfo.parseConfigFile(ViewConfig.toIniFileName(this.sView.getModelFile()));
				boolean isOpenSkyBox = userInfo.getScene().envMapEnabled;
				if (userInfo.getScene().envMapEnabled) {
					this.bgTypeSpinner.setSelection(2, true);
					sView.setBackgroundUseSkybox(true);
				} else {
					// Each branch selects the spinner, sets the skybox mode, paints the background
					// and writes the scene's envMapEnabled flag so the three stay consistent; any
					// other stored value changes nothing.
					if ("color".equals(bgtype)) {
						//1 设置背景显示状态
						this.bgTypeSpinner.setSelection(0, true);
						//2 设置背景采用模式：0 颜色  1 图片  2 天空盒
						sView.getParameters().setSkyBoxMode(false);
						//3 填充背景颜色
						this.sView.setBackgroundUseColor(true);
						//4 设置sview中天空盒标志
						SApplication.instance.getUserInfo().scene.envMapEnabled = false;
					} else if ("pic".equals(bgtype)) {
						//1 设置背景显示状态
						bgTypeSpinner.setSelection(1, true);
						// A missing or nonexistent picture path leaves the current background in
						// place, while the spinner still shows the picture type.
						String imagePath = configPrefs.getString("bg_pic", "");
						//2 检查背景图片是否存在
						if (new File(imagePath).exists()) {
							//3 设置背景图片
							sView.setBackgroundImage(imagePath, 0);
							//4 填充背景图片
							sView.setBackgroundUseImage(true);
						}
						//5 设置sview中天空盒标志
						sView.getParameters().setSkyBoxMode(false);
						SApplication.instance.getUserInfo().scene.envMapEnabled = false;
					} else if ("skybox".equals(bgtype)) {
						//1 设置背景显示状态
						bgTypeSpinner.setSelection(2, true);
						//2 设置背景采用模式：0 颜色  1 图片  2 天空盒
						sView.getParameters().setSkyBoxMode(true);
						//3 填充背景天空盒
						sView.setBackgroundUseSkybox(true);
						//4 设置sview中天空盒标志
						SApplication.instance.getUserInfo().scene.envMapEnabled = true;
					}

				}
			} else {
				// No model file is open, so only the stored background type is used, with the same
				// three branches as above.
				if ("color".equals(bgtype)) {
					//1 设置背景显示状态
					this.bgTypeSpinner.setSelection(0,true);
					//2 设置背景采用模式：0 颜色  1 图片  2 天空盒
					sView.getParameters().setSkyBoxMode(false);
					//3 填充背景颜色
					this.sView.setBackgroundUseColor(true);
					//4 设置sview中天空盒标志
					SApplication.instance.getUserInfo().scene.envMapEnabled = false;
				} else if ("pic".equals(bgtype)) {
					//1 设置背景显示状态
					bgTypeSpinner.setSelection(1,true);
					String imagePath = configPrefs.getString("bg_pic", "");
					//2 检查背景图片是否存在
					if (new File(imagePath).exists()) {
						//3 设置背景图片
						sView.setBackgroundImage(imagePath, 0);
						//4 填充背景图片
						sView.setBackgroundUseImage(true);
					}
					//5 设置sview中天空盒标志
					sView.getParameters().setSkyBoxMode(false);
					SApplication.instance.getUserInfo().scene.envMapEnabled = false;
				}  else if ("skybox".equals(bgtype)) {
					//1 设置背景显示状态
					bgTypeSpinner.setSelection(2, true);
					//2 设置背景采用模式：0 颜色  1 图片  2 天空盒
					sView.getParameters().setSkyBoxMode(true);
					//3 填充背景天空盒
					sView.setBackgroundUseSkybox(true);
					//4 设置sview中天空盒标志
					SApplication.instance.getUserInfo().scene.envMapEnabled = true;
				}
			}
		}
		// Applied only when the flag was ever stored; the parameter is set first so
		// applySettingsToViews below shows the same state.
		if (configPrefs.contains("isModelView")) {
			boolean isOpenModelView = sceneController.isModelView();
			((ToggleButton) this.findViewById(R.id.modelviewCheckBox)).setChecked(configPrefs.getBoolean("isModelView", false));
			sView.getParameters().setModelView(isOpenModelView);
		}
		// Copies every current parameter into the controls after the background restore, with
		// toggle events suppressed.
		this.applySettingsToViews();
		
		// Defaults to true when never stored; the listener's isPressed guard ignores this
		// programmatic change.
		boolean isOwn = PrefUtils.getBooleanDefaultTrue(this, "ResponseRotate");
		((ToggleButton) this.findViewById(R.id.responseRotate)).setChecked(isOwn);
		// Shows the stored model-list address, or the current ApiUrls value when none is stored.
		final EditText changeModelsUrl = (EditText) this.findViewById(R.id.et_changemodelsurl);
		changeModelsUrl
				.setText(this.getSharedPreferences("config", Context.MODE_PRIVATE).getString("cloundmodelurl", ApiUrls.modelListUrl));

		// Rejects pasted or typed emoji: beforeTextChanged snapshots the text, and onTextChanged
		// restores that snapshot when the inserted chunk contains one.
		changeModelsUrl.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// ignoreTextChange is true only while our own setText below is running; that
				// nested callback clears the flag instead of checking the text again.
				if (!ignoreTextChange) {
					// An emoji takes at least two UTF-16 chars, so single-char inserts skip the
					// check. For example, inserting one emoji gives count 2, and the substring
					// from start to start+2 is scanned.
					int inputSize = count;
					if (inputSize >= 2) {
						String inputStr = s.subSequence(start, start + count).toString();
						if (EmojiUtil.containsEmoji(inputStr)) {
							ignoreTextChange = true;
							UIHelper.showMacroMessage(ASViewActivity.instance,
									ASViewActivity.instance.getString(R.string.unSupportEmoji));
							// setText re-enters all three watcher methods: beforeTextChanged skips
							// its snapshot, onTextChanged resets the flag, and afterTextChanged
							// saves the restored text.
							changeModelsUrl.setText(previousText);
							CharSequence text = changeModelsUrl.getText();
							// Moves the cursor to the end of the restored text, since setText
							// would otherwise leave it at the start.
							if (text instanceof Spannable) {
								Spannable spanText = (Spannable) text;
								Selection.setSelection(spanText, text.length());
							}
						}
					}
				} else
					ignoreTextChange = false;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Snapshots the text only for user edits, so the rollback target is never
				// overwritten by the restore itself.
				if (!ignoreTextChange) {
					selectionEnd = changeModelsUrl.getSelectionEnd();
					previousText = s.toString();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every change, including a rollback, updates both the live URL constant and the
				// stored "cloundmodelurl" value.
				ApiUrls.modelListUrl = changeModelsUrl.getText().toString();
				SharedPreferences config = getSharedPreferences("config", Context.MODE_PRIVATE);
				config.edit().putString("cloundmodelurl", changeModelsUrl.getText().toString()).commit();
			}
		});

		this.findViewById(R.id.reseturl).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				trackEvent("SettingActivity_resetUrl");
				// Resets to the built-in address; removing the key makes the next initViews fall
				// back to ApiUrls.modelListUrl.
				ApiUrls.modelListUrl = "https://app.example/service/models";
				changeModelsUrl.setText(ApiUrls.modelListUrl);
				SharedPreferences config = getSharedPreferences("config", Context.MODE_PRIVATE);
				config.edit().remove("cloundmodelurl").commit();
			}
		});

		if(SApplication.isUpdateChecking) {
			//如果应用不支持更新则隐去这部分内容
			findViewById(R.id.rl_update).setVisibility(View.GONE);
			findViewById(R.id.rl_autoUpdate).setVisibility(View.GONE);
			findViewById(R.id.deliver).setVisibility(View.GONE);
		}else {
			// Version labels exist only when update checking is off; checkChangeListener's
			// auto-update branch relies on these being assigned.
			newVersionText = (TextView) this.findViewById(R.id.tv_hasNew);
			versionCodeText = (TextView) this.findViewById(R.id.tv_versionCode);
			// Picks the version to show. With both updates pending and plugin state 1 it shows
			// pluginVersion, with any other state except -1 it shows latestVersion, and with -1 it
			// sets no text. A plugin update alone shows pluginVersion, and a latest update alone
			// shows latestVersion.
			if (SApplication.getInstance().hasPluginUpdate()) {
				if (SApplication.getInstance().hasLatestUpdate()) {
					if (SApplication.getInstance().getPluginUpdateState() != -1) {
						if (SApplication.getInstance().getPluginUpdateState() == 1) {
							versionCodeText.setText(SApplication.getInstance().pluginVersion);
						} else {
							versionCodeText.setText(SApplication.getInstance().latestVersion);
						}
					}
				} else {
					versionCodeText.setText(SApplication.getInstance().pluginVersion);
				}
			} else if (SApplication.getInstance().hasLatestUpdate()) {
				versionCodeText.setText(SApplication.getInstance().latestVersion);
			}
			// The labels become visible only when auto-update is on and a plugin update exists;
			// otherwise they keep their layout visibility.
			if (SApplication.getInstance().isAutoUpdateEnabled() && SApplication.getInstance().hasPluginUpdate()) {
				newVersionText.setVisibility(View.VISIBLE);
				versionCodeText.setVisibility(View.VISIBLE);
			}
			autoUpdateToggle = (ToggleButton) this.findViewById(R.id.id_autoUpdate);
			autoUpdateToggle.setChecked(SApplication.getInstance().isAutoUpdateEnabled());
			// The listener is attached only in this branch, so the auto-update toggle changes
			// nothing while update checking hides its row.
			autoUpdateToggle.setOnCheckedChangeListener(this.checkChangeListener);
		}
		findViewById(R.id.id_logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmLogout();
			}
		});
	}

	/**
	 * open guide page
	 */
	private void openGuidePage() {
		Intent intent = new Intent(this, GuidePageActivity.class);
		startActivity(intent);
	}

	/**
	 * Shows a custom yes/cancel dialog; confirming clears the local login, opens the login screen,
	 * closes this one and then tells the server about the logout.
	 */
	public void confirmLogout(){
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		AlertDialogView alertView = new AlertDialogView(this);
		alertView.setTitleVisible(false);
		alertView.setContent(R.string.logout_sview);
		alertView.setYes(R.string.exit);
		alertView.setCancel(R.string.cancleupload);
		alertView.setOnChoiceListener(new AlertDialogView.OnChoiceListener() {
			@SuppressLint("WrongConstant")
			@Override
			public void onOk() {
				alertDialog.dismiss();
				// Read before the login is cleared: the request builds its parameters later.
				final String onlineId = PrefUtils.getOnlineId(SettingActivity.this);
				// The local state is cleared and the activity finished first, so the screen
				// changes at once and does not wait for the network.
				PrefUtils.clearLoginInfo(SettingActivity.this);
				AnalyticsHelper.signOff();
				startActivity(new Intent(SettingActivity.this, LoginActivity.class));
				exitActivity();
				// Volley calls getParams when it builds the POST body, which can be after this
				// activity has finished; this is why the online id is captured into a final local.
				StringRequest logoutRequest = new StringRequest(Request.Method.POST, "https://cloud.example/service/user/logout", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// 解绑消息推送服务
						Log.i("LogOut", response);
						// Push is turned off only once the server answers with a response.
						PushManager.getInstance().turnOffPush(SettingActivity.this);
					}
				}, null) {
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						Map<String, String> params = new HashMap<>();
						params.put("online_id", onlineId);
						String deviceId = DeviceInfo.getDeviceId(SettingActivity.this);

						// Falls back to Build.DEVICE when no device id is available, so the
						// device_id field is always sent.
						if (!TextUtils.isEmpty(deviceId)) {
							params.put("device_id", deviceId);
						} else {
							params.put("device_id", Build.DEVICE);
						}
						return params;
					}
				};
				requestQueue.add(logoutRequest);
			}

			@Override
			public void onCancel() {
				alertDialog.dismiss();
			}
		});
		// AlertDialog installs its own layout the first time it is shown, so the custom view is
		// set after show() to replace it.
		alertDialog.show();
		alertDialog.setContentView(alertView);
		AnalyticsHelper.logEventWithLabel(SettingActivity.this, "Mine_logout");
	}

	/**
	 * Saves the app configuration before finishing, so settings survive even when onDestroy comes
	 * late.
	 */
	public void exitActivity() {
		SApplication.getInstance().getAppConfig().savePreferences();
		finish();
	}



	SharedPreferences configPrefs;
	Spinner bgTypeSpinner;

	@Override
	public void onConfigurationChanged(Configuration config) {
		// onConfigurationChanged will be called if the orientation is changed
		this.applySettingsToViews();
		super.onConfigurationChanged(config);
		// A visible update dialog is relaid out for the new configuration.
		if(updateDialog!=null)
			updateDialog.updateLayoutForConfiguration(updateDialog, config);
	}

	/**
	 * Copies parameters and stored flags into every toggle and spinner. suppressCheckEvents stays
	 * true for the whole pass so that checkChangeListener ignores these programmatic changes.
	 */
	protected void applySettingsToViews() {
		this.settingsDirty = false;
		SViewParameters params = sView.getParameters();
		// The hotspot-name parameter is taken from its preference, so the parameter and its toggle
		// agree before the toggle is set.
		params.setShowHotSportName(PrefUtils.getBooleanDefaultFalse(this, "showHotSpotName"));
		this.suppressCheckEvents = true;
		((ToggleButton) this.findViewById(R.id.lodCheckBox)).setChecked(params.isUseLOD());
		((ToggleButton) this.findViewById(R.id.vboCheckBox)).setChecked(params.isUseVBO());
		((ToggleButton) this.findViewById(R.id.showAxisCheckBox)).setChecked(params.isShowAxis());
		((ToggleButton) this.findViewById(R.id.showFPSCheckBox)).setChecked(params.isShowFPS());
		((ToggleButton) this.findViewById(R.id.showPMICheckBox)).setChecked(params.isShowPMI());
		((ToggleButton) this.findViewById(R.id.showHotSpotCheckBox)).setChecked(params.isShowHotSpot());
		((ToggleButton) this.findViewById(R.id.showHotSpotNameCheckBox)).setChecked(PrefUtils.getBooleanDefaultFalse(this, "showHotSpotName"));
		((ToggleButton) this.findViewById(R.id.setHightRelationPartBox)).setChecked(params.isHightRelationPart());
		((ToggleButton) this.findViewById(R.id.useMovingBoxCheckBox)).setChecked(params.isUseBoxMoving());
		((Spinner) this.findViewById(R.id.removeModeSpinner)).setSelection(params.getRemoveMode(), true);
		((Spinner) this.findViewById(R.id.removeSizeSpinner)).setSelection(removeSizes.indexOf(params.getRemoveSize()), true);
		((ToggleButton) this.findViewById(R.id.showPreviewCheckBox)).setChecked(SApplication.getInstance().getAppConfig().showPreview);
		((ToggleButton) this.findViewById(R.id.mulSelectCheckBox)).setChecked(params.isMulSelect());
		((ToggleButton) this.findViewById(R.id.modelviewCheckBox)).setChecked(params.isModelview());
		((ToggleButton) this.findViewById(R.id.conRotateCheckBox)).setChecked(params.isConRotate());
		((ToggleButton) this.findViewById(R.id.cbUseCameraWhenPlayAnimate)).setChecked(params.getUseCameraWhenPlayAnimate());
		((ToggleButton) this.findViewById(R.id.useHighPerformanceCheckBox)).setChecked(params.isHighPerformanceView());
		((ToggleButton) this.findViewById(R.id.cbUseCatiaMode)).setChecked(params.isUseCatiaMode());
		((ToggleButton) this.findViewById(R.id.responseRotate)).setChecked(PrefUtils.getBooleanDefaultTrue(this, "ResponseRotate"));
		((ToggleButton) this.findViewById(R.id.bigmodelRenderAdjustCheckBox)).setChecked(params.isBigModeRenderAdjust());
		((ToggleButton) this.findViewById(R.id.setIsFocus)).setChecked(params.isFocusModel());
		((ToggleButton) this.findViewById(R.id.setIsShowAxisSymbol)).setChecked(params.isShowAxisImg());
		((Spinner) this.findViewById(R.id.id_measureunitSpinner)).setSelection(params.getMeasureUnit(), true);
		((Spinner) this.findViewById(R.id.id_glesversionSpinner)).setSelection(this.getGlesVersion() - 1, true);
		((ToggleButton) this.findViewById(R.id.id_autoUpdate)).setChecked(SApplication.getInstance().isAutoUpdateEnabled());
		
		// Must stay paired with the assignment above; if it stayed true, every later user toggle
		// would be dropped.
		this.suppressCheckEvents = false;
	}
	
	/**
	 * Reads the stored GLES version and defaults to 2; the spinner index is the version minus 1,
	 * so version 2 selects index 1. It also initialises glesPrefs lazily.
	 */
	private int getGlesVersion(){
		if(glesPrefs == null){
			glesPrefs = this.getSharedPreferences("SView", Context.MODE_PRIVATE);
		}
		return glesPrefs.getInt("OpenGLESVersion", 2);
	}

	/**
	 * Flips the stored flag rather than using the button state; since the button already shows the
	 * new state, setChecked here does not fire the listener again.
	 */
	private void toggleResponseRotate() {
		boolean isOwn = PrefUtils.getBooleanDefaultTrue(this, "ResponseRotate");
		((ToggleButton) this.findViewById(R.id.responseRotate)).setChecked(!isOwn);
		PrefUtils.saveBoolean(this, "ResponseRotate", !isOwn);
	}

	/**
	 * Adds a display-mode macro only while the macro manager is recording; otherwise nothing is
	 * kept.
	 */
	private void recordDisplayMode(int mode, String status){
		if (sView.getMacrosManager().isRecord()){
			sView.getMacrosManager().record(MacroFactory.createDisplayMode(sView, mode, status));
		}
	}
	/**
	 * Keeps the view's skybox mode and the scene's envMapEnabled flag set to the same value.
	 */
	private void applySkyBoxMode(boolean enable) {
		sView.getParameters().setSkyBoxMode(enable);
		SApplication.instance.getUserInfo().scene.envMapEnabled = enable;
	}
	/**
	 * Index is the spinner position, and the version is index+1. Example: with 2 stored, the
	 * device supporting 2 and index 0 chosen, version 1 passes the check, so it is stored and set
	 * in SViewParameters. Choosing the stored version does nothing.
	 */
	private void applyGlesVersion(int index){
		SViewParameters params = sView.getParameters();
		int deviceGles = DeviceHelper.getSupportOpenGLESVersion(this);
		// glesPrefs is already set here because applySettingsToViews called getGlesVersion during
		// initViews, before any GLES selection can reach this method.
		int settingGles = glesPrefs.getInt("OpenGLESVersion", 2); 
		if(settingGles != index + 1){
			// A version above what the device reports only shows a message and is neither stored
			// nor applied.
			if(index + 1 > deviceGles)
				UIHelper.showMessage(this, this.getString(R.string.yourdevicedonotsupportes20));
			else{
				UIHelper.showMessage(this, this.getString(R.string.settingglesok));
				if(glesPrefs == null){
					glesPrefs = this.getSharedPreferences("SView", Context.MODE_PRIVATE);
				}
				glesPrefs.edit().putInt("OpenGLESVersion", index + 1).commit();
				SViewParameters.setOpenGLESVersion(index + 1);
			}
		}
	}
	
	/**
	 * Converts a spinner index to a lighting mode: 2 becomes 200 and every other value passes
	 * through unchanged.
	 */
	public int toLightingMode(int lightMode){
		if(lightMode == 2)
			return 200;
		return lightMode;
	}
	/**
	 * The reverse mapping: 400 gives index 4, 200 gives index 2, and any other mode is used as its
	 * own index.
	 */
	public int getLightingModeIndex(){
		int lightMode = sView.getParameters().getLightingMode();
		if(lightMode == 400)
			return 4;
		else if(lightMode == 200)
			return 2;
		else
			return lightMode;
	}
	
	private void openAppRating() {
		MarketUtil.openMarket(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picture screen reports success with result code 1000, the same value as the request
		// code; the position defaults to 1, and only position 1 applies the picture.
		if (requestCode == 1000 && resultCode == 1000) {
			int bgPos = data.getIntExtra("bgPosition",1);
			if(bgPos == 1){
				String picPath = data.getStringExtra("picpath");
				sView.setBackgroundImage(picPath, 0);
				sView.setBackgroundUseImage(true);
				android.util.Log.d("SettingActivity", "onActivityResult: 图片路径>>>" + picPath);
				// The same file is decoded into a bitmap so the settings page previews the new
				// background.
				Bitmap bitmap = BitmapFactory.decodeFile(new File(picPath).getPath());
				bgImageView.setImageBitmap(bitmap);
			}
		} else if (requestCode == 999 && resultCode == 999) {
			int bgPos = data.getIntExtra("bgPosition",0);
			if(bgPos == 0){
				// Channels are scaled to 0–1 floats; for example r1 = 128 becomes 128/255 ≈ 0.502.
				float bgTopColorR = data.getIntExtra("r1", 0) / 255.0f;
				float bgBottomColorR = data.getIntExtra("r2", 0) / 255.0f;
				float bgTopColorG = data.getIntExtra("g1", 0) / 255.0f;
				float bgBottomColorG = data.getIntExtra("g2", 0) / 255.0f;
				float bgTopColorB = data.getIntExtra("b1", 0) / 255.0f;
				float bgBottomColorB = data.getIntExtra("b2", 0) / 255.0f;

				// The colours are stored in the parameters and also painted at once on stop 0
				// (top) and stop 1 (bottom), with the picture background turned off.
				sView.getParameters().setBackTopColorNew(bgTopColorR, bgTopColorG, bgTopColorB);
				sView.getParameters().setBackBottomColorNew(bgBottomColorR, bgBottomColorG, bgBottomColorB);
				sView.setBackgroundUseImage(false);
				sView.setBackgroundColor(0, bgTopColorR, bgTopColorG, bgTopColorB, 1.0f);
				sView.setBackgroundColor(1, bgBottomColorR, bgBottomColorG, bgBottomColorB, 1.0f);
			}
		}  else if (requestCode == 10012) {
			if ( updateDialog != null) {
				updateDialog.installApk();
			}
		}
	}

	@Override
	public void finish() {
		// The exit animation is set right after finish() so every way out, including exitActivity,
		// uses it.
		super.finish();
		this
				.overridePendingTransition(R.anim.pre_in, R.anim.pre_out);
	}

	/**
	 * Shared by every toggle on the screen; it branches on the button id, writes the matching
	 * parameter or preference, logs an event only when turned on, and refreshes the view at the
	 * end.
	 */
	CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			SViewParameters params = sView.getParameters();
			// Returns during applySettingsToViews so that syncing the controls does not write
			// values back or log events.
			if (SettingActivity.this.suppressCheckEvents)
				return;	
			boolean isCheck = buttonView.isChecked();
			if (buttonView.getId() == R.id.useHighPerformanceCheckBox){
				if(isCheck)
					trackEvent("SettingActivity_highPerform");
				params.setHighPerformanceView(isCheck);
			}
			else if (buttonView.getId() == R.id.showAxisCheckBox){
				if(isCheck)
					trackEvent("SettingActivity_showAxis");
				params.setShowAxis(isCheck);
			}
			else if (buttonView.getId() == R.id.showFPSCheckBox){
				if(isCheck)
					trackEvent("SettingActivity_showFPS");
				params.setShowFPS(isCheck);
			}
			else if (buttonView.getId() == R.id.vboCheckBox){
				if(isCheck)
					trackEvent("SettingActivity_vbo");
				params.setUseVBO(isCheck);
			}
			else if (buttonView.getId() == R.id.lodCheckBox){
				if(isCheck)
					trackEvent("SettingActivity_useLOD");
				params.setUseLOD(isCheck);
			}
			else if (buttonView.getId() == R.id.showPMICheckBox){
				if(isCheck)
					trackEvent("SettingActivity_showPMI");
				// PMI goes through the view's showPMI method rather than setting the parameter
				// alone.
				sView.showPMI(isCheck);
			}
			else if (buttonView.getId() == R.id.fixTextSizeCheckBox){
				if(isCheck)
					trackEvent("SettingActivity_fixTextSize");
				params.setPMIFixSize(isCheck);
			}
			else if (buttonView.getId() == R.id.fixTextFrontCheckBox){
				if(isCheck)
					trackEvent("SettingActivity_fixTextSize");
				params.setPMIFrontDisplay(isCheck);
			}
			else if (buttonView.getId() == R.id.useMovingBoxCheckBox){
				if(isCheck)
					trackEvent("SettingActivity_useMovingBox");
				params.setUseBoxMoving(isCheck);
			}
			else if (buttonView.getId() == R.id.mulSelectCheckBox){
				if(isCheck)
					trackEvent("SettingActivity_mulSelect");
				// Flips the current parameter instead of copying isChecked, so the parameter and
				// toggle must already agree or they stay opposite.
				params.setMulSelect(!params.isMulSelect());
			}
			else if (buttonView.getId() == R.id.modelviewCheckBox){
				if(isCheck)
					trackEvent("SettingActivity_modelView");
				// Written to both the parameters and the app config, and saved at once.
				params.setModelView(isCheck);
				sceneController.setModelView(isCheck);
				sceneController.savePreferences();
			}
			else if (buttonView.getId() == R.id.conRotateCheckBox){
				if(isCheck)
					trackEvent("SettingActivity_conRotate");
				params.setConRotate(isCheck);
			}
			else if (buttonView.getId() == R.id.cbUseCameraWhenPlayAnimate){
				if(isCheck)
					trackEvent("SettingActivity_cbUseCameraWhenPlay");
				params.setUseCameraWhenPlayAnimate(isCheck);
			}
			else if (buttonView.getId() == R.id.cbUseCatiaMode){
				if(isCheck)
					trackEvent("SettingActivity_cbUseCatia");
				params.setUseCatiaMode(isCheck);
			}
			else if (buttonView.getId() == R.id.bigmodelRenderAdjustCheckBox){
				if(isCheck)
					trackEvent("SettingActivity_bigModeRender");
				params.setBigModelRenderAdjust(isCheck);
			}
			else if (buttonView.getId() == R.id.responseRotate) {
				// Only a real press is handled; programmatic setChecked calls, such as those in
				// initViews and applySettingsToViews, return here and also skip the refresh below.
				if (!((ToggleButton) SettingActivity.this.findViewById(R.id.responseRotate)).isPressed())
					return;
				if(isCheck)
					trackEvent("SettingActivity_responseRotate");
				
				SettingActivity.this.toggleResponseRotate();
			} else if (buttonView.getId() == R.id.id_autoUpdate) {
				if(isCheck)
					trackEvent("SettingActivity_autoUpdate");
				// Shows the version labels when auto-update is turned on with a plugin update
				// pending and the labels are INVISIBLE, and hides them when it is turned off; a
				// GONE label is left alone.
				SApplication.getInstance().setAutoUpdateEnabled(isCheck);
				if(isCheck
						&& SApplication.getInstance().hasPluginUpdate()
						&& newVersionText.getVisibility() == View.INVISIBLE){
					newVersionText.setVisibility(View.VISIBLE);
					findViewById(R.id.tv_versionCode).setVisibility(View.VISIBLE);
				}else if( !isCheck && newVersionText.getVisibility() == View.VISIBLE){
					newVersionText.setVisibility(View.INVISIBLE);
					findViewById(R.id.tv_versionCode).setVisibility(View.INVISIBLE);
				}
			} else if(buttonView.getId() == R.id.showHotSpotCheckBox){
				if(isCheck)
					trackEvent("SettingActivity_showHotSpot");
				params.setShowHotSpot(isCheck);
				sceneController.savePreferences();
			// 热点维护
			} else if(buttonView.getId() == R.id.showHotSpotNameCheckBox){
				if(isCheck)
					trackEvent("SettingActivity_showHotName");
				params.setShowHotSportName(isCheck);
				// The hotspot-name flag is kept in preferences, which is where
				// applySettingsToViews reads it back from.
				PrefUtils.saveBoolean(SettingActivity.this, "showHotSpotName", isCheck);
			}else if(buttonView.getId() == R.id.setHightRelationPartBox){
				if(isCheck)
					trackEvent("SettingActivity_highRelation");
				params.setHightRelationPart(isCheck);
				sceneController.savePreferences();
			} else if (buttonView.getId() == R.id.setIsFocus) {
				params.setFocusModel(isCheck);
				sceneController.savePreferences();
			} else if (buttonView.getId() == R.id.setIsShowAxisSymbol) {
				if (isCheck)
					trackEvent("SettingActivity_showAxisSymbol");
				params.setShowAxisImg(isCheck);
			}
			// Reached by every branch except the early returns above, so the view redraws with the
			// new value.
			SettingActivity.this.sView.refresh();
		}
	};

	/**
	 * Shared by the four spinners; it branches on the spinner id, logs the change, and applies the
	 * chosen position.
	 */
	AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// One flag for all spinners: only the very first callback from any of them after
			// creation is dropped.
			if (SettingActivity.this.ignoreFirstSelection) {
				SettingActivity.this.ignoreFirstSelection = false;
				return;
			}
			SViewParameters params = sView.getParameters();
			if (parent.getId() == R.id.removeSizeSpinner) {
				// Logs only when the position differs from the current size; the size itself is
				// looked up by position in removeSizes.
				if (removeSizes.indexOf(params.getRemoveSize()) != position) {
					trackEventWithParam("SettingActivity_removeSize", "设置_小件剔除大小", removeSizes.get(position).toString());
				}
				params.setRemoveSize(removeSizes.get(position));
			} else if (parent.getId() == R.id.removeModeSpinner) {
				if (params.getRemoveMode() != position) {
					trackEventWithParam("SettingActivity_removeMode", "设置_小件剔除模式", removeModeLabels.get(position));
				}
				params.setRemoveMode(position);
			} else if (parent.getId() == R.id.id_bgtypeSpinner) {
				// The event is logged before the lock check below, so a locked background still
				// records the choice but does not apply it.
				trackEventWithParam("SettingActivity_bgType", "设置_背景类型", bgTypeNames.get(position));
				// Nothing changes while the view is in its internal background state or the scene
				// locks the background.
				if(sView.getInterBackgroundState() || SApplication.getInstance().getUserInfo().getScene().backgroundLocked)
					return;
				if (position == 0) {
					// Stores the type first, then paints either the six saved colour channels or a
					// fallback grey.
					configPrefs.edit().putString("bgtype", "color").commit();
					int color1_red1 = configPrefs.getInt("color_red1", -9999);
					int color1_red2 = configPrefs.getInt("color_red2", -9999);

					int color1_green1 = configPrefs.getInt("color_green1", -9999);
					int color1_green2 = configPrefs.getInt("color_green2", -9999);

					int color1_blue1 = configPrefs.getInt("color_blue1", -9999);
					int color1_blue2 = configPrefs.getInt("color_blue2", -9999);

					// -9999 marks a missing key; all six channels must be stored for the saved
					// gradient to be used, otherwise both stops become 0.93 grey.
					if (color1_red1 != -9999 && color1_red2 != -9999 && color1_green1 != -9999 && color1_green2 != -9999 && color1_blue1 != -9999
							&& color1_blue2 != -9999) {
						sView.setBackgroundUseImage(false);
						sView.setBackgroundColor(0, color1_red1 / 255.0f, color1_green1 / 255.0f, color1_blue1 / 255.0f, 1.0f);
						sView.setBackgroundColor(1, color1_red2 / 255.0f, color1_green2 / 255.0f, color1_blue2 / 255.0f, 1.0f);
					} else {
						sView.setBackgroundUseImage(false);
						sView.setBackgroundColor(0, 0.93f, 0.93f, 0.93f, 1.0f);
						sView.setBackgroundColor(1, 0.93f, 0.93f, 0.93f, 1.0f);
					}
					sView.getParameters().setSkyBoxMode(false);
					sView.setBackgroundUseColor(true);
					SApplication.instance.getUserInfo().scene.envMapEnabled = false;
				} else if (position == 1) {
					// The picture is applied only if the stored path exists; the type is stored
					// either way.
					configPrefs.edit().putString("bgtype", "pic").commit();
					String imagePath = configPrefs.getString("bg_pic", "");
					if (new File(imagePath).exists()) {
						sView.setBackgroundImage(imagePath, 0);
						sView.setBackgroundUseImage(true);
					}
					sView.getParameters().setSkyBoxMode(false);
					SApplication.instance.getUserInfo().scene.envMapEnabled = false;
				} else if (position == 2) {
					
					// Skybox mode is set on the parameters, the view and the scene flag together.
					configPrefs.edit().putString("bgtype", "skybox").commit();
					sView.getParameters().setSkyBoxMode(true);
					sView.setBackgroundUseSkybox(true);
					SApplication.instance.getUserInfo().scene.envMapEnabled = true;
				}
			} else if (parent.getId() == R.id.id_measureunitSpinner) {
				if (params.getMeasureUnit() != position) {
					trackEventWithParam("SettingActivity_measureUnit", "设置_测量单位", measureUnitNames[position]);
				}
				// The spinner position is stored directly as the measure unit, matching
				// measureUnitNames order.
				params.setMeasureUnit(position);
			} else if (parent.getId() == R.id.id_glesversionSpinner) {
				// Skips the callback caused by the initial selection, using the flag set in
				// onCreate.
				if(SettingActivity.this.ignoreGlesSelection){
					SettingActivity.this.ignoreGlesSelection = false;
				}else {
					// Logs only a change away from the running version, labelled as "GLES" plus
					// the version number.
					if(SViewParameters.getOpenGLESVersion()-1 != position)
						trackEventWithParam("SettingActivity_glVersion", "设置_gles版本", "GLES"+(position+1));
					applyGlesVersion(position);
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	};
	/**
	 * True only while applySettingsToViews runs; checkChangeListener ignores events while it is
	 * set.
	 */
	private boolean suppressCheckEvents = false;
	private boolean ignoreFirstSelection = true;
	/**
	 * Built from the default context's resources when the activity object is constructed; these
	 * strings fill the remove-mode spinner.
	 */
	List<String> removeModeItems = Arrays.asList(//
			UIHelper.getDefaultContext().getResources().getString(R.string.model),
			UIHelper.getDefaultContext().getResources().getString(R.string.screen));
	/**
	 * Same strings as removeModeItems, used only to label the remove-mode analytics event by
	 * position.
	 */
	List<String> removeModeLabels = Arrays.asList(//
			UIHelper.getDefaultContext().getResources().getString(R.string.model),
			UIHelper.getDefaultContext().getResources().getString(R.string.screen));

	/**
	 * Spinner position maps to this remove size; for example position 3 stores 6 and position 11
	 * stores 30.
	 */
	List<Integer> removeSizes = Arrays.asList(0, 2, 4, 6, 8, 10, 12, 14, 16, 18, 20, 30, 40, 50);

	List<String> bgTypeNames = new ArrayList<>();
	private SharedPreferences glesPrefs;
	private TextView versionCodeText;
	private String[] measureUnitNames;
	private boolean settingsDirty;
	private ToggleButton autoUpdateToggle;
	/**
	 * Consumed by the first GLES spinner callback; set again in onCreate before initViews runs.
	 */
	private boolean ignoreGlesSelection = true;
	private TextView newVersionText;
	private int selectionEnd;
	/**
	 * Text before the latest user edit; restored when an emoji is rejected.
	 */
	private String previousText;
	/**
	 * Set while the watcher restores text, and cleared by the nested onTextChanged call.
	 */
	private boolean ignoreTextChange;

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking follows the activity's resume and pause.
		AnalyticsHelper.resumeTracking(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsHelper.pauseTracking(this);
	}
	/**
	 * 埋点 无参数
	 * @param eventName
	 */
	private void trackEvent(String eventName) {
		// Logs an event carrying only its name as the label.
		AnalyticsHelper.logEventWithLabel(this, eventName);
	}
	//用来存放事件参数
	private HashMap<String,String> eventParams;

	/**
	 * 埋点 有参数
	 * @param eventName
	 * @param paramKey
	 * @param paramValue
	 */
	private void trackEventWithParam(String eventName, String paramKey, String paramValue) {
		// The single map is reused for every call and cleared first, so each event carries exactly
		// one key and value.
		if (eventParams.size() > 0) {
			eventParams.clear();
		}
		eventParams.put(paramKey, paramValue);
		AnalyticsHelper.logEventWithParams(this, eventName, eventParams);
	}
}
