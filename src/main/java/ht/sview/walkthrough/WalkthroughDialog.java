/*
 * Drives the walkthrough popup for an SView: a mode toggle, a keyboard (on-screen rocker) toggle,
 * a first-person toggle, spinners for speed, field of view and up direction, and two buttons for
 * fixed-point and bird-eye modes. Spinner and toggle listeners push settings into the view's
 * WalkThroughManager. onStateChanged reads the manager and view state back into the widgets after
 * every toggle and touch. One reused WalkThroughCommand runs either fixed-point or bird-eye mode
 * and is closed before each switch. The rocker listener turns stick angle and speed into move or
 * sideways-rotate values, and dismissing the popup restores the manager's defaults.
 */
package ht.sview.walkthrough;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.ToggleButton;

import ht.svbase.macro.MacroFactory;
import ht.svbase.measure.Measure;
import ht.svbase.measure.MeasureManager;
import ht.svbase.natives.ViewNatives;
import ht.svbase.util.UIHelper;
import ht.svbase.views.SView;
import ht.svbase.views.SViewParameters;
import ht.svbase.walkthrough.WalkThrough;
import ht.svbase.walkthrough.WalkThroughManager;
import ht.sview.dialog.NoteDialog;
import ht.sview.dialog.adapter.StringSpinnerAdapter;
import ht.sview.frame.PopupBase;
import ht.sview.frame.SViewFrame;
import ht.sview.frame.SviewResources.DrawableResources;
import ht.sview.frame.SviewResources.IdResources;
import ht.sview.frame.SviewResources.LayoutResources;
import ht.sview.util.AnalyticsHelper;

import java.util.HashMap;
import java.util.Map;

public class WalkthroughDialog extends PopupBase {

	/**
	 * 侧向旋转系数
	 */
	public static final float SIDE_SCALE = 0.5f;
	/**
	 * 移动速度系数
	 */
	public static final int MOVE_SCALE = 3;

	/**
	 * Written by both the mode and keyboard listeners and cleared by hideRocker; onStateChanged
	 * copies it into the keyboard toggle, and onDismissed uses it to decide whether the rocker
	 * still needs hiding.
	 */
	public boolean keyboardEnabled = false;

	/**
	 * Values match the positions in directionLabels, because the upward spinner's position is used
	 * directly as a direction code.
	 */
	public class Direction {
		public static final int POS_X = 0;
		public static final int NEG_X = 1;
		public static final int POS_Y = 2;
		public static final int NEG_Y = 3;
		public static final int POS_Z = 4;
		public static final int NEG_Z = 5;
	}

	/**
	 * Index 5 of angleLabels is "100°" and index 3 of speedLabels is "1.0x", so the defaults are a
	 * 100 degree view and normal speed.
	 */
	public static final int DEFAULT_ANGLE_INDEX = 5;
	public static final int DEFAULT_SPEED_INDEX = 3;

	int walkState;
	int currentIndex;
	int selectedIndex = -1;

	/***
	 * 当前模式
	 */

	protected int mode = 0;

	/**
	 * Snap tolerance in degrees for snapAngle: a stick angle within 15 degrees of an axis is
	 * pulled onto that axis.
	 */
	public static final int MIN_ANGLE = 15;

	/**
	 * Each label is parsed by dropping its last character, so "0.25x" gives 0.25; a label with a
	 * longer suffix would no longer parse.
	 */
	final String[] speedLabels = { "0.25x", "0.5x", "0.75x", "1.0x", "2.0x",
			"4.0x", "6.0x" };

	final String[] directionLabels = { "+X", "-X", "+Y", "-Y", "+Z", "-Z" };

	/**
	 * Parsed the same way, by dropping the trailing degree sign, so "130°" gives 130.
	 */
	final String[] angleLabels = { "50°", "60°", "70°", "80°", "90°", "100°",
			"110°", "120°", "130°", "140°", "150°" };

	/**
	 * Shared by all three spinner branches and cleared before each put, so each analytics event
	 * carries exactly one entry.
	 */
	private Map params = new HashMap();

	/**
	 * Picks the branch by the id of the spinner that fired; a spinner with any other id is
	 * ignored.
	 */
	AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			int params_id = parent.getId();

			if (params_id == IdResources.walkingspeedSpinner) {
				// 速度
				String tempspeed = speedLabels[position];
				if (params.size() > 0) {
					params.clear();
				}
				params.put("漫游速度", tempspeed);
				AnalyticsHelper.logEventWithParams(getContext2(),
						"WalkingDialog_walkingSpeed", params);

				// "2.0x" becomes "2.0" and then 2.0f, which is applied to both the fixed-point
				// rotate speed and the bird-eye speed.
				tempspeed = tempspeed.substring(0, tempspeed.length() - 1);
				float floatspeed = Float.valueOf(tempspeed);
				walkManager.setFixedPointRotateSpeed(floatspeed);
				walkManager.setBrideyeSpeed(floatspeed);

			} else if (params_id == IdResources.walkingangleSpinner) {
				// 角度
				String tempangle = angleLabels[position];
				if (params.size() > 0) {
					params.clear();
				}
				params.put("视野大小", tempangle);
				AnalyticsHelper.logEventWithParams(getContext2(),
						"WalkingDialog_walkingAngle", params);
				// "110°" becomes 110f, which is set as the camera field of view; the refresh
				// redraws with the new value.
				tempangle = tempangle.substring(0, tempangle.length() - 1);
				float angle = Float.valueOf(tempangle);
				walkManager.setCameraFov(angle);
				WalkthroughDialog.this.view.refresh();

			} else if (params_id == IdResources.walkingupwardSpinner) {
				// 上方向
				if (params.size() > 0) {
					params.clear();
				}
				params.put("向上方向", directionLabels[position]);
				AnalyticsHelper.logEventWithParams(getContext2(),
						"WalkingDialog_walkingUpword", params);
				// The position is passed on as the direction code, so +X is 0 and -Z is 5.
				frame.setModelDefaultDirection(position);
				WalkthroughDialog.this.view.refresh();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// nothing to do
		}

	};

	private SView view;
	private WalkThroughManager walkManager;
	private WalkThrough walkThrough;
	private WalkThroughCommand fixedPointCommand;
	private SViewParameters viewParameters;
	public WalkthroughRocker rocker;
	public RelativeLayout rockerLayout;

	/**
	 * walkManager must be fetched before onInit runs, because onInit reads the up direction from
	 * it to select the upward spinner.
	 */
	public WalkthroughDialog(View parentView, SView view, SViewFrame frame) {
		super(parentView, LayoutResources.sview_dialog_walking, frame);
		this.view = view;
		this.frame = frame;
		this.walkManager = view.getWalkThroughManager();
		if (walkThrough == null) {
			walkThrough = new WalkThrough();
		}
		if (fixedPointCommand == null) {
			fixedPointCommand = new WalkThroughCommand(view);
		}
		this.viewParameters = view.getParameters();
		// Seeds the manager from the frame's model default direction, so the upward spinner opens
		// on that direction.
		walkManager.setUpDirection(frame.getModelDefaultDirection());
		rocker = frame.getWalkthroughRocker();
		rockerLayout = frame.getWalkthroughRockerLay();
		Bitmap bg = BitmapFactory.decodeResource(view.getContext()
				.getResources(),
				DrawableResources.sview_walkthrough_keyboard_bg1);
		Bitmap ctrl = BitmapFactory.decodeResource(view.getContext()
				.getResources(),
				DrawableResources.sview_walkthrough_keyboard_bg2);
		rocker.setRockerBg(bg);
		rocker.setRockerCtrl(ctrl);
		// The rocker is set up here even while hidden; it only shows once the keyboard or mode
		// toggle makes it visible.
		rocker.setRudderListener(rockerListener);
		onInit();
	}

	@Override
	public void onInit() {
		// 漫游模式开关
		final ToggleButton walkThroughMode = (ToggleButton) contentView
				.findViewById(IdResources.walkthroughmode);
		walkThroughMode.setOnCheckedChangeListener(modeListener);

		View surround = contentView.findViewById(IdResources.sview_walkingdialog_surround);
		bindTouchListener(surround);
		View fixedPoint = contentView
				.findViewById(IdResources.sview_walkingdialog_fixedpoint);
		bindTouchListener(fixedPoint);

		/* 漫游速度 */
		Spinner speedSpinner = (Spinner) contentView
				.findViewById(IdResources.walkingspeedSpinner);
		speedSpinner.setAdapter(new StringSpinnerAdapter(getParentView()
				.getContext(), speedLabels));
		// Starts on "1.0x"; the onStateChanged call at the end then replaces this with the index
		// that matches the manager's current speed.
		speedSpinner.setSelection(DEFAULT_SPEED_INDEX, true);

		speedSpinner.setOnItemSelectedListener(spinnerListener);

		/* 视野大小 */
		Spinner anglespinner = (Spinner) contentView
				.findViewById(IdResources.walkingangleSpinner);
		anglespinner.setAdapter(new StringSpinnerAdapter(getParentView()
				.getContext(), angleLabels));
		anglespinner.setSelection(DEFAULT_ANGLE_INDEX, true);
		anglespinner.setOnItemSelectedListener(spinnerListener);

		/* 上方向 */
		Spinner upwardspinner = (Spinner) contentView
				.findViewById(IdResources.walkingupwardSpinner);
		upwardspinner.setAdapter(new StringSpinnerAdapter(getParentView()
				.getContext(), directionLabels));
		// The up direction code doubles as the spinner index, in directionLabels order.
		int upDirection = walkManager.getUpDirection();
		upwardspinner.setSelection(upDirection, true);
		upwardspinner.setOnItemSelectedListener(spinnerListener);

		ToggleButton keyboard = (ToggleButton) contentView
				.findViewById(IdResources.walkthroughkeyboard);
		keyboard.setOnCheckedChangeListener(keyboardListener);
		ToggleButton firstEye = (ToggleButton) contentView
				.findViewById(IdResources.walkthroughfirsteye);
		firstEye.setOnCheckedChangeListener(firstEyeListener);
		View close = contentView
				.findViewById(IdResources.sview_modelbar_walking_close);
		bindTouchListener(close);
		onStateChanged();
	}

	/**
	 * Entering walkthrough stops bird-eye and fixed-point rotation, sets the view's walkthrough
	 * flag to 0, shows the rocker, turns on first person, checks the keyboard and first-eye
	 * toggles, and clears any measurement. Leaving sets the command idle, closes it and sets the
	 * flag to 1. Both paths record the change and the camera state to the macro and then resync
	 * the widgets.
	 */
	CompoundButton.OnCheckedChangeListener modeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// 同一时间只保持一个状态，漫游和键盘
			UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
			// Set before the keyboard toggle is checked below, so the resync at the end leaves
			// that toggle matching the mode.
			keyboardEnabled = isChecked;
			if (isChecked) {
				walkManager.closeBirdeye();
				walkManager.closeFixedPointRotate();
				// 进漫游，退出绕模型和鸟瞰
				UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
				if (fixedPointCommand != null) {
					fixedPointCommand
							.setMode(1);
				}
				AnalyticsHelper.logEventWithLabel(getContext2(),
						"WalkingDialog_throughMode");
				view.setWalkThrough(0);
				// Reads the current up direction and writes it back, so it is applied again once
				// walkthrough is on.
				int upDirection = walkManager.getUpDirection();
				walkManager.setUpDirection(upDirection);
				rockerLayout.setVisibility(View.VISIBLE);
				rocker.setStopped(false);
				setFirstPersonCamera(view, true);
				// 进入漫游模式，同时打开键盘和第一人称视角
				((ToggleButton) contentView
						.findViewById(IdResources.walkthroughkeyboard))
						.setChecked(true);
				((ToggleButton) contentView
						.findViewById(IdResources.walkthroughfirsteye))
						.setChecked(true);
				// 退出测量
				MeasureManager measureManager = view.getMeasureManager();
				if (measureManager != null) {
					measureManager.clear();
				}
			} else {
				// 退出漫游模式
				if (null != view) {
					fixedPointCommand
							.setMode(WalkThroughCommand.MODE_IDLE);
					fixedPointCommand.close();
					walkManager.closeBirdeye();
					walkManager.closeFixedPointRotate();
				}
				view.setWalkThrough(1);
				// Applies the frame's current camera default direction again after walkthrough is
				// switched off.
				frame.setCameraDefaultDirection(frame.getCameraDefaultDirection());
			}
			// 进入或退出漫游，记录到宏
			MacroFactory.setWalkThrough(view, isChecked,
					ViewNatives.getCameraStates(view.getNativeViewID()));
			onStateChanged();
		}

	};

	CompoundButton.OnCheckedChangeListener firstEyeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			setFirstPersonCamera(view, isChecked);
		}

	};

	/**
	 * The rocker is shown only while the view's walkthrough flag is 0; unchecking always hides and
	 * stops it, whatever the mode.
	 */
	CompoundButton.OnCheckedChangeListener keyboardListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			keyboardEnabled = isChecked;
			if (isChecked) {
				AnalyticsHelper.logEventWithLabel(getContext2(),
						"WalkingDialog_keyboard");
				if (view.getWalkThrough() == 0) {
					rockerLayout.setVisibility(View.VISIBLE);
					rocker.setStopped(false);
				}
			} else {
				rockerLayout.setVisibility(View.GONE);
				rocker.setStopped(true);
			}
			onStateChanged();
		}

	};

	/**
	 * Spinner selections are found by parsing every label and comparing it with the manager's
	 * value. For example, a speed of 0.75 selects index 2 and a field of view of 100 selects index
	 * 5.
	 */
	@Override
	public void onStateChanged() {
		((ToggleButton) contentView.findViewById(IdResources.walkthroughmode))
				.setChecked(view.getWalkThrough() == 0);
		((ToggleButton) contentView.findViewById(IdResources.walkthroughkeyboard))
				.setChecked(keyboardEnabled);
		((ToggleButton) contentView.findViewById(IdResources.walkthroughfirsteye))
				.setChecked(viewParameters.isOpenFirstPersionCamera());

		/* 设置 Spinner 的值 */
		float fixrotationSpeed = walkManager.getFixedPointRotateSpeed();

		// Stays 0 when no label matches, so a speed such as 1.5 shows "0.25x".
		int selectedSpeedIndex = 0;
		for (int i = 0; i < speedLabels.length; i++) {
			String speedLable = speedLabels[i];
			String temp = speedLable.substring(0, speedLable.length() - 1);
			Float floatLable = Float.valueOf(temp);
			// The Float is unboxed and compared exactly; every label parses to the value it shows,
			// so a manager value set from a label always matches.
			if (floatLable == fixrotationSpeed) {
				selectedSpeedIndex = i;
			}
		}

		Spinner speedSpinner = (Spinner) contentView
				.findViewById(IdResources.walkingspeedSpinner);
		speedSpinner.setSelection(selectedSpeedIndex);

		float angle = walkManager.getCameraFov();
		int selectedAngleIndex = 0;
		for (int i = 0; i < angleLabels.length; i++) {
			String string = angleLabels[i];
			String temp = string.substring(0, string.length() - 1);
			float cameraFov = Float.valueOf(temp);
			if (cameraFov == angle) {
				selectedAngleIndex = i;
			}
		}

		Spinner angleSpinner = (Spinner) contentView
				.findViewById(IdResources.walkingangleSpinner);
		angleSpinner.setSelection(selectedAngleIndex);

		Spinner upwardSpinner = (Spinner) contentView
				.findViewById(IdResources.walkingupwardSpinner);
		int upDirection = walkManager.getUpDirection();
		upwardSpinner.setSelection(upDirection);

		// The shared command has one mode at a time, so at most one of the two buttons is shown as
		// pressed.
		if (fixedPointCommand != null) {
			contentView.findViewById(
					IdResources.sview_walkingdialog_surround).setPressed(
					fixedPointCommand.getMode() == WalkThroughCommand.MODE_BIRDEYE);
			contentView.findViewById(
					IdResources.sview_walkingdialog_fixedpoint).setPressed(
					fixedPointCommand.getMode() == WalkThroughCommand.MODE_FIXED_POINT);
		}
	}

	/**
	 * The parameter shadows the SView field, so this method uses this.view for the SView. Each
	 * mode button toggles: pressing it while its mode is off starts the mode, and pressing it
	 * while the mode is on returns the command to idle.
	 */
	@Override
	public void onTouchUp(View view) {
		int id = view.getId();
		if (id == IdResources.sview_walkingdialog_fixedpoint) {
			if (null != this.view) {
				// 绕点模式，状态切换
				if (fixedPointCommand.getMode() != WalkThroughCommand.MODE_FIXED_POINT) {
					UIHelper.mHandler.sendEmptyMessage(Measure.WALKTHROUGH_TIPS);
					AnalyticsHelper.logEventWithLabel(getContext2(),
							"WalkingDialog_fixedPoint");
					// Closing first ends whatever mode the shared command was running, for example
					// bird-eye, before it is reconfigured and queued again.
					fixedPointCommand.close();
					fixedPointCommand
							.setMode(WalkThroughCommand.MODE_FIXED_POINT);
					fixedPointCommand.setWalkThrough(walkThrough);
					this.view.getCommandManager().addCommand(
							fixedPointCommand);
					fixedPointCommand.execute();
				} else {
					fixedPointCommand
							.setMode(WalkThroughCommand.MODE_IDLE);
					fixedPointCommand.close();
					walkManager.closeFixedPointRotate();
					UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
				}
			}
		} else if (id == IdResources.sview_walkingdialog_surround) {
			if (null != this.view) {
				// 鸟瞰模式，状态切换
				if (fixedPointCommand.getMode() != WalkThroughCommand.MODE_BIRDEYE) {
					AnalyticsHelper.logEventWithLabel(getContext2(),
							"WalkingDialog_surround");
					UIHelper.mHandler.sendEmptyMessage(Measure.WALKTHROUGH_TIPS);
					fixedPointCommand.close();
					fixedPointCommand.setMode(WalkThroughCommand.MODE_BIRDEYE);
					fixedPointCommand.setWalkThrough(walkThrough);
					this.view.getCommandManager().addCommand(
							fixedPointCommand);
					fixedPointCommand.execute();
				} else {
					fixedPointCommand
							.setMode(WalkThroughCommand.MODE_IDLE);
					fixedPointCommand.close();
					walkManager.closeBirdeye();
					UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
				}
			}
		} else if (id == IdResources.sview_modelbar_walking_close) {
			// After dismissing, the rocker is hidden, and the command bar is shown again only when
			// the frame config is not enabled.
			dismiss2();
			this.hideRocker();
			if(!frame.getSViewConfig().getEnabled()){
				this.frame.getCommandBar().showCommandBar();
			}
		}
		// Every touch ends by syncing the buttons with the state; only the close button dismisses
		// the dialog.
		onStateChanged();
	}

	/* 第一人称 */
	public void setFirstPersonCamera(SView view, boolean isChecked) {
		this.walkManager.setOpenFirstPersionCamera(isChecked);
	}

	/**
	 * Angles outside 15..345 become 0, and angles strictly between 165 and 195 become 180. Angles
	 * strictly between 75 and 105 become 90, and those strictly between 255 and 285 become 270.
	 * For example 100 becomes 90, while 110 is kept. The listener calls this only with angles in
	 * 45..135 or 225..315, so only the 90 and 270 snaps take effect there.
	 */
	private int snapAngle(int ang) {
		if (ang >= MIN_ANGLE && ang <= 360 - MIN_ANGLE) {
			if (ang > 180 - MIN_ANGLE && ang < 180 + MIN_ANGLE) {
				ang = 180;
			}
		} else {
			ang = 0;
		}
		if (ang < 90 + MIN_ANGLE && ang > 90 - MIN_ANGLE) {
			ang = 90;
		} else if (ang > 270 - MIN_ANGLE && ang < 270 + MIN_ANGLE) {
			ang = 270;
		}
		return ang;
	}

	// 死区范围
	private float deadZone(float speed) {
		// Speeds below 0.3 become 0, so 0.25 stops movement while 0.3 is passed through unchanged.
		if (speed < 0.3f)
			speed = 0;

		return speed;
	}

	/**
	 * Stick angles exactly 45, 135, 225 or 315 match none of the four sectors, so nothing is sent
	 * for them.
	 */
	WalkthroughRocker.RudderListener rockerListener = new WalkthroughRocker.RudderListener() {

		@Override
		public void onRudder(int type /* 0-左 1-右 */, int angle /* 角度 */,
				float speed /* 移动速度 */) {
			if (view.getWalkThrough() != 0) {
				view.setWalkThrough(0);
			}
			// Only the walk type is handled; other rudder types are ignored. The listener also forces
			// walkthrough mode on whenever the stick moves.
			if (type == WalkthroughRocker.MODE_WALK) {
				speed = deadZone(speed);
				// 前进后退，左右平移
				if (angle > 45 && angle < 135) {
					// 前进
					angle = snapAngle(angle);
					// Forward example: at an angle of 100 and a speed of 0.5, the angle snaps to
					// 90, sin is 1, and 0.5 times 3 gives 1.5. In the backward sector sin is
					// negative, so 270 gives -1.5.
					float angleIn = (float) (Math.sin(angle * (Math.PI / 180))*speed);
					angleIn *= MOVE_SCALE;
					walkManager.setVirtualKeyMoveStraightSpeed(angleIn);
				} else if (angle > 225 && angle < 315) {
					// 后退
					angle = snapAngle(angle);
					float angleIn = (float) (Math.sin(angle * (Math.PI / 180))*speed);
					angleIn *= MOVE_SCALE;
					walkManager.setVirtualKeyMoveStraightSpeed(angleIn);
				} else if (angle > 135 && angle < 225) {
					// 左平移
					float angleIn = (float) -Math.abs(speed * Math.sin((angle + 90) * (Math.PI / 180)));
					angleIn *= SIDE_SCALE;
					walkManager.setVirtualKeyRotateSidewaysAngle(angleIn);
				} else if (angle < 45 || angle > 315) {
					// 右平移
					float angleIn = (float) Math.abs(speed * Math.sin((angle + 90) * (Math.PI / 180)));
					angleIn *= SIDE_SCALE;
					walkManager.setVirtualKeyRotateSidewaysAngle(angleIn);
				}
			}
		}

	};

	/**
	 * Also clears keyboardEnabled, so the next onStateChanged unchecks the keyboard toggle.
	 */
	public void hideRocker() {
		this.rockerLayout.setVisibility(View.GONE);
		this.rocker.setStopped(true);
		keyboardEnabled = false;
	}

	public interface InputCurve {
		public float apply(float value);

		public float adjust(float value);
	}
	
	private InputCurve curve = null;

	/**
	 * Created lazily as an identity curve whose apply and adjust both return their input
	 * unchanged, so 0.4 stays 0.4. Passing null to setCurve makes the next call create a new
	 * identity curve.
	 */
	public InputCurve getCurve() {
		if (curve == null)
			curve = new InputCurve() {
				public float apply(float value) {
					return value;
				}

				public float adjust(float value) {
					return value;
				}
			};
		return curve;
	}

	public void setCurve(InputCurve curve) {
		this.curve = curve;
	}
	
	/**
	 * The camera is reset only if walkthrough was on. Then walkthrough is forced off, the speed
	 * goes back to 1.0, the up direction to the model default, the field of view to the default
	 * label "100°" (so 100), and first person is switched off.
	 */
	@Override
	public void onDismissed() {
		if(view.getWalkThrough() == 0){
			resetCamera();
		}
		
		view.setWalkThrough(1);
		walkManager.setFixedPointRotateSpeed(1f);  //漫游速度恢复为1.0
		walkManager.setUpDirection(frame.getModelDefaultDirection());
		walkManager.setCameraFov(Float.valueOf(angleLabels[DEFAULT_ANGLE_INDEX].substring(0, angleLabels[DEFAULT_ANGLE_INDEX].length() - 1))); 
		setFirstPersonCamera(view, false);
		if(keyboardEnabled){
			hideRocker();
		}
	}
	
	/**
	 * Stops both rotation modes and restores speed 1.0 and the frame's model default up direction;
	 * it does not change the field of view.
	 */
	public void resetCamera() {
		walkManager.closeBirdeye();
		walkManager.closeFixedPointRotate();
		walkManager.setFixedPointRotateSpeed(1f);
		walkManager.setUpDirection(frame.getModelDefaultDirection());
	}

	
	@Override
	protected void highlightBackground() {
		super.highlightBackground();
		// 通知，退出编辑标签
		NoteDialog noteDialog = frame.getCommandBar().noteDialog;
		if (noteDialog != null && noteDialog.isShowing2()) {
			noteDialog.dismiss2();
		}
	}
}
