/*
 * Runs a popup toolbar that drives the view's AnimationPlayer through a play/pause button,
 * previous and next buttons, a 0–100 seek bar and a lazily built "more" popup with speed, loop,
 * step and camera settings. Player callbacks arrive through taskListener and are posted to handler
 * as message codes, so the icon, seek bar, step dialog and wearing-info panel are updated from
 * handler's looper rather than inside the callback. User actions go to the player and are also
 * recorded through SMacrosRecorder. highlightBackground rewinds and starts playback; dismiss2 ends
 * it through resetState, which also closes the side dialogs and restores the command and quick
 * bars.
 */
package ht.sview.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import ht.svbase.animation.AnimationPlayer;
import ht.svbase.macro.SMacrosRecorder;
import ht.svbase.natives.AnimationNatives;
import ht.svbase.util.DeviceHelper;
import ht.svbase.views.SView;
import ht.svbase.views.SViewParameters;
import ht.sview.dialog.adapter.StringSpinnerAdapter;
import ht.sview.frame.PopupBase;
import ht.sview.frame.SViewFrame;
import ht.sview.frame.SviewResources;
import ht.sview.repair.RepairDialog;
import ht.sview.repair.WearingInfoDialog;
import ht.sview.widget.BasePopupWindow;

/**
 * Keeps the seek bar, the step dialog and the more popup in step with one AnimationPlayer obtained
 * from animView on every call.
 */
public class AnimationDialog extends PopupBase {
    ImageView playIcon;
    ImageView previewIcon;
    public BasePopupWindow morePopup;
    private View moreView;
    private SViewFrame hostFrame;
    /**
     * Never sent itself; its what field only holds the latest seek value before that value is
     * copied into arg1 of a freshly obtained message.
     */
    Message message = new Message();

    /**
     * Its range is fixed at 0–100 in onInit, so its progress is used directly as the player's
     * percent.
     */
    private SeekBar positionBar;
    // message codes: 0 stopped, 1 playing, 2 active task changed, 3 tick;
    // 4 seek, with the seek bar position in arg1
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 2 selects the active task in the step dialog when one exists, and for a
            // wearing-part animation also moves the repair dialog to that task's step.
            if (msg == null)
                return;
            if (msg.what == 0) {
                playIcon.setImageResource(SviewResources.DrawableResources.sview_ani_play);
            } else if (msg.what == 1) {
                playIcon.setImageResource(SviewResources.DrawableResources.sview_ani_stop);
            } else if (msg.what == 2) {
                AnimationPlayer.AnimationTask activeTask = animView.getAnimationPlayer().getActiveTask();

                if (modelDialog != null) {
                    modelDialog.selectTask(activeTask);
                }
                if (animView.getAnimationPlayer().isSWearingPartAni()) {
                    // With no repair dialog there is no wearing panel to update, so the rest of
                    // this branch is skipped.
                    if(hostFrame.getCommandBar().repairDialog == null){return;}
                    WearingInfoDialog wearingInfoDialog = hostFrame.getCommandBar().repairDialog.infoPanel;
                    wearingInfoDialog.showAnimationStep(activeTask);
                    // The step number is the active task's index in the player's list, e.g. the
                    // third task gives 2; indexOf gives -1 if the task is not in the list.
                    int currStep = animView.getAnimationPlayer().getAnimationTasks().indexOf(activeTask);
                    hostFrame.getCommandBar().repairDialog.setPosition(currStep);
                    wearingInfoDialog.show2();

                }
            } else if (msg.what == 3) {
                float v = animView.getAnimationPlayer().getPercent();
                // The float percent is truncated for the bar, e.g. 42.9 becomes 42.
                int process = (int) v;
                setPosition(process);
            }// seekbar dragged
            else if (msg.what == 4) {
                // The seek position travels in arg1, so every position from 0 to 100 seeks.
                animView.getAnimationPlayer().setPercent(msg.arg1);
                syncPercent();
            }

        }
    };
    private View playView;

    /**
     * Each callback checks that the sender is an AnimationPlayer and ignores events from any other
     * sender.
     */
    private AnimationPlayer.AnimatinTaskListener taskListener = new AnimationPlayer.AnimatinTaskListener() {

        @Override
        public void onTick(Object sender, Object e) {
            if (sender instanceof AnimationPlayer) {
                handler.sendEmptyMessage(3);
            }

        }

        @Override
        public void onStopTask(Object sender, Object e) {
            if (sender instanceof AnimationPlayer) {
                handler.sendEmptyMessage(0);
            }

        }

        @Override
        public void onExecute(Object sender, Object e) {
            if (sender instanceof AnimationPlayer) {
                handler.sendEmptyMessage(1);
            }

        }

        @Override
        public void onActive(Object sender, Object e) {
            if (sender instanceof AnimationPlayer) {
                handler.sendEmptyMessage(2);
            }

        }
    };
    private SView animView;
    private View toolbarView;
    private LinearLayout moreButton;
    SViewParameters parameters;
    boolean animating = false;
    /**
     * Every label ends in "x"; the speed spinner strips it to parse a number, and initMorePopup
     * appends it to the saved preference to find the matching entry.
     */
    final String speedLabels[] = {"0.5x", "1.0x", "2.0x", "4.0x", "8.0x"};
    private float speed;
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // On release the play icon is refreshed to match whether the player is still running
            // after the seek.
            if (animView.getAnimationPlayer().isPlaying()) {
                handler.sendEmptyMessage(1);
            } else {
                handler.sendEmptyMessage(0);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            /* no implementation */
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
            // Programmatic setProgress calls from the tick message report fromUser false, so a bar
            // that follows playback never feeds back into setPercent.
            if (fromUser) {
                // The shared message keeps the last value; the seek is posted as code 4 with the
                // value in arg1.
                message.what = value;
                handler.obtainMessage(4, message.what, 0).sendToTarget();
            }
        }

    };
    /**
     * Created on first use by getModelDialog; the handler and resetState skip it while it is null.
     */
    public AnimationStepDialog modelDialog = null;
    /**
     * True while onStateChanged sets the toggles, so toggleListener ignores those changes and does
     * not push them back to the player or record macros.
     */
    private boolean suppressListener;

    public AnimationDialog(View parentView, SView animView, SViewFrame frame) {
        super(parentView, SviewResources.LayoutResources.sview_dialog_animation, frame);
        bindContentLayout(SviewResources.IdResources.sview_dialog_animation);
        // animView and hostFrame are assigned before onInit because onInit registers taskListener
        // on animView's player.
        this.animView = animView;
        this.hostFrame = frame;
        this.parameters = animView.getParameters();
        onInit();

    }

    protected void setPosition(int process) {
        // Calls made before onInit has found the bar are ignored.
        if (positionBar != null) {
            positionBar.setProgress(process);
        }

    }

    public void pauseAnimation() {
        animView.getAnimationPlayer().pause();
        // Pausing is recorded with the stop macro under the "Pause" label.
        SMacrosRecorder.stopAnimationMacro(animView, "Pause");

    }

    public void playAnimation() {
        boolean autoWalkCamera = parameters.getUseCameraWhenPlayAnimate();
        // Playback resumes from wherever the seek bar stands, so a seek made while paused sets the
        // start point.
        int percent = positionBar.getProgress();

        animView.getAnimationPlayer().setPercent(percent);
        animView.getAnimationPlayer().resume();
        // The current speed is read back and set again, and loop and step are reloaded from the
        // player's "anim_loop" and "anim_step" values, so every setting is reapplied before play
        // is recorded.
        speed = animView.getAnimationPlayer().getSpeed();
        animView.getAnimationPlayer().setSpeed(speed, true);
        animView.getAnimationPlayer().setLoop(animView.getAnimationPlayer().getBooleanVaule("anim_loop"), true);
        animView.getAnimationPlayer().setStep(animView.getAnimationPlayer().getBooleanVaule("anim_step"), true);
        animView.getAnimationPlayer().setAutoWalkCamera(autoWalkCamera, true);

        // The loop and step fields sent here are the dialog's own copies, updated only through
        // setLoop and setStep.
        SMacrosRecorder.playAnimationMacro(animView, "Play", speed,
                animView.getAnimationPlayer().getPercent(), autoWalkCamera, loop, step);
        // The stop icon is shown at once instead of waiting for the player's execute callback to
        // post code 1.
        playIcon.setImageResource(SviewResources.DrawableResources.sview_ani_stop);

    }

    public void playPrevious() {
        animView.getAnimationPlayer().playPre();
        // The percent the player reached after the jump is recorded as a set-percent macro.
        syncPercent();

    }

    public void playNext() {
        animView.getAnimationPlayer().playNext();
        syncPercent();

    }

    @Override
    protected void onInit() {
        toolbarView = (LinearLayout) contentView.findViewById(SviewResources.IdResources.various_view);
        View previousButton = contentView
                .findViewById(SviewResources.IdResources.sview_anidialog_pre);
        // onTouchUp below tells these views apart by id.
        bindTouchListener(previousButton);
        View nextButton = contentView
                .findViewById(SviewResources.IdResources.sview_anidialog_next);
        bindTouchListener(nextButton);

        View exit_layout = contentView
                .findViewById(SviewResources.IdResources.sview_anidialog_exit);
        bindTouchListener(exit_layout);

        moreButton = (LinearLayout) contentView
                .findViewById(SviewResources.IdResources.sview_anidialog_more);
        bindTouchListener(moreButton);

        playView = contentView
                .findViewById(SviewResources.IdResources.sview_anidialog_play);
        playIcon = (ImageView) contentView
                .findViewById(SviewResources.IdResources.sview_anidialog_playbutton);
        bindTouchListener(playView);

        positionBar = (SeekBar) contentView
                .findViewById(SviewResources.IdResources.sview_anidialog_position);
        positionBar.setOnSeekBarChangeListener(seekListener);
        // With a maximum of 100 the bar's progress equals the player percent passed to setPercent.
        positionBar.setMax(100);
        // Restores the last value kept in progress, which resetState sets back to 0.
        positionBar.setProgress(progress);
        // Runs alongside the change listener; since it returns false the SeekBar still handles the
        // drag itself.
        positionBar.setOnTouchListener(positionBarTouchListener);
        animView.getAnimationPlayer().addTaskListener(taskListener);

        // moreView is still null at this point, so only the native continuous-play switch-off
        // takes effect.
        onStateChanged();

    }

    /**
     * Records the player's current percent truncated to int; nothing is recorded while animView is
     * null.
     */
    private void syncPercent() {
        if (null != animView) {
            SMacrosRecorder.animationSetPlayPercent(animView, (int) animView.getAnimationPlayer()
                    .getPercent());
        }

    }

    @Override
    protected void onTouchUp(View v) {
        if (v.getId() == SviewResources.IdResources.sview_anidialog_pre) {
            playPrevious();
        } else if (v.getId() == SviewResources.IdResources.sview_anidialog_next) {

            playNext();
        } else if (v.getId() == SviewResources.IdResources.sview_anidialog_play) {
            if (animView.getAnimationPlayer().isPlaying()) {
                pauseAnimation();
            } else {
                playAnimation();
            }
        } else if (v.getId() == SviewResources.IdResources.sview_anidialog_more) {
            // Building the popup first makes morePopup non-null, and pressing the button again
            // while it is showing closes it.
            initMorePopup();
            if (morePopup.isShowing()) {
                morePopup.dismiss();
            } else {
                int[] pos = new int[2];
                toolbarView.getLocationOnScreen(pos);
                int xOffset = -morePopup.getWidth() / 2 + toolbarView.getWidth() / 2;
                int yOffset = -morePopup.getHeight() - getHeight2();
                // Centres the popup a little left of mid-screen, e.g. width 1080 and popup width
                // 600 give 540 − 200 = 340.
                int dropDownX = DeviceHelper.GetScreenInfo((Activity)hostFrame.getContext()).widthPixels / 2 - morePopup.getWidth() / 3;
                // On API level 24 the popup drops down from hostFrame, raised by its own height
                // plus getHeight2(); every other level places it at absolute coordinates.
                if(Build.VERSION.SDK_INT == 24){
                    morePopup.showAsDropDown(hostFrame,dropDownX,yOffset);
                } else {
                    int xLocation = DeviceHelper.GetScreenInfo((Activity)hostFrame.getContext()).widthPixels / 2 - morePopup.getWidth() / 3;
                    // Places the popup's bottom edge getHeight2() pixels above the display bottom,
                    // e.g. 1920 − 200 − 300 = 1420 for its top.
                    int yLocation = ((Activity)hostFrame.getContext()).getWindowManager().getDefaultDisplay().getHeight() - getHeight2() -morePopup.getHeight();
                    morePopup.showAtLocation(animView,Gravity.NO_GRAVITY,xLocation,yLocation);
                }
            }
        } else if (v.getId() == SviewResources.IdResources.sview_anidialog_exit) {
            // Exiting goes through the dismiss2 override, so playback is stopped and the bars
            // restored as well.
            dismiss2();

        }
        // The base handler runs after every dispatch, whichever view was touched.
        super.onTouchUp(v);

    }

    @Override
    public void dismiss2() {
        super.dismiss2();
        // The popup is hidden first, then the player, bar and side dialogs are reset.
        resetState();

    }

    /**
     * Rewinds the bar and stored progress to 0, stops the player, restores the view and records a
     * stop, then closes the step dialog and more popup.
     */
    public void resetState() {
        positionBar.setProgress(0);
        progress = 0;
        animView.getAnimationPlayer().stopPlayer();
        animView.restoreView();
        SMacrosRecorder.stopAnimationMacro(animView, "Stop");
        if (modelDialog != null && modelDialog.isShowing2()) {
            modelDialog.dismiss2();
        }
        if (morePopup != null && morePopup.isShowing()) {
            morePopup.dismiss();
        }
        RepairDialog wearingDialog = hostFrame.getCommandBar().repairDialog;
        // When the wearing panel is showing it and its repair dialog are closed only once the
        // panel is initialized; the command and quick bars are restored only when no wearing panel
        // is showing and the frame's config is not enabled.
        if (wearingDialog != null &&
                wearingDialog.infoPanel.isShowing2()
                ) {
            if(wearingDialog.infoPanel.initialized){
                wearingDialog.infoPanel.dismiss2();
                wearingDialog.dismiss2();
            }
        } else {
            if (!SViewFrame.getSViewConfig().getEnabled()) {
                hostFrame.getCommandBar().showCommandBar();
                hostFrame.getCommandBar().refreshState();

                if (!hostFrame.getQuickBar().getContainer().isShown()) {
                    hostFrame.getQuickBar().getContainer().setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Last bar position seen by the touch listener, reapplied when onInit runs.
     */
    private int progress = 0;
    /**
     * Creates the step dialog once, shows it at animView's origin if hidden, and returns it.
     */
    public AnimationStepDialog getModelDialog() {
        if (modelDialog == null) {
            modelDialog = new AnimationStepDialog(animView, animView,
                    hostFrame);
        }
        if (modelDialog != null && !modelDialog.isShowing2()) {
            modelDialog.measureContent();
            modelDialog.setAnchorLocation(animView, Gravity.NO_GRAVITY, 0, 0, false);
            modelDialog.show2();
        }
        return modelDialog;
    }

    @SuppressLint("HandlerLeak")
    int tick = 1;

    View.OnTouchListener positionBarTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            SeekBar seekBar = (SeekBar) v;
            // Each touch event posts a seek to the bar's progress as it stood before the SeekBar
            // processes that event.
            progress = seekBar.getProgress();
            message.what = progress;
            handler.obtainMessage(4, message.what, 0).sendToTarget();
            return false;
        }

    };

    private int speedIndex;

    /**
     * Builds the popup once; later calls leave the existing popup and its listeners untouched.
     */
    public void initMorePopup() {
        if (morePopup == null) {
            moreView = LayoutInflater.from(getParentView().getContext()).inflate(
                    SviewResources.LayoutResources.sview_animorelist, null);
            LinearLayout moreContainer = (LinearLayout) moreView.findViewById(SviewResources.IdResources.sview_anidialog_morelist);
            moreContainer.setBackgroundResource(SviewResources.DrawableResources.sview_ani_list_style);
            moreContainer.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int h = moreContainer.getMeasuredHeight();
            // The popup is two thirds of the dialog's width, e.g. 900 gives 600, and as tall as
            // its list measures with no constraint.
            int w = (getWidth2() * 2 )/ 3;
            morePopup = new BasePopupWindow(moreView, w, h);
            morePopup.setFocusable(true);
            morePopup.setOutsideTouchable(true);
            // A non-null background lets a PopupWindow close on outside touches on older platform
            // versions.
            morePopup.setBackgroundDrawable(new BitmapDrawable());
            morePopup.getContentView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Any touch on the popup's content closes it.
                    morePopup.setFocusable(false);
                    morePopup.dismiss();
                    return false;
                }
            });
            Spinner speedSpinner = (Spinner) moreView.findViewById(SviewResources.IdResources.sview_anidialog_speedspinner);
            StringSpinnerAdapter speedAdapter = new StringSpinnerAdapter(
                    getParentView().getContext(), speedLabels);
            speedSpinner.setAdapter(speedAdapter);
            String prefSpeed = loadPreference("anim_speed", "1.0");
            // The preference is stored without the "x", so "2.0" becomes "2.0x" and matches index
            // 2; with no match speedIndex keeps its earlier value, 0 the first time.
            prefSpeed += "x";
            int labelIndex = 0;
            for (String s : speedLabels) {
                if (s.equals(prefSpeed)) {
                    speedIndex = labelIndex;
                }
                labelIndex++;
            }
            speedSpinner.setSelection(speedIndex, true);
            speedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parentView,
                                           View selectedItemView, int position, long id) {
                    // The selected row is assumed to be a TextView and is forced to black text.
                    TextView tv = (TextView) selectedItemView;
                    tv.setTextColor(Color.BLACK);
                    String sspeed = speedLabels[position];

                    // Drops the trailing "x" before parsing, e.g. "4.0x" gives 4.0.
                    speed = Float.valueOf(sspeed.substring(
                            0, sspeed.length() - 1));
                    setSpeed(speed);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                    /* no implementation */
                }

            });
            CompoundButton toggle = (ToggleButton) moreView.findViewById(SviewResources.IdResources.sview_anidialog_loop);
            toggle.setOnCheckedChangeListener(toggleListener);
            toggle = (ToggleButton) moreView.findViewById(SviewResources.IdResources.sview_anidialog_step);
            toggle.setOnCheckedChangeListener(toggleListener);
            toggle = (ToggleButton) moreView.findViewById(SviewResources.IdResources.sview_anidialog_cbUseCamera);
            // The camera toggle is checked before its listener is attached, so this does not call
            // setUseCamera.
            toggle.setChecked(true);
            toggle.setOnCheckedChangeListener(toggleListener);
        }

    }

    /**
     * Stores the value for playAnimation, applies it to the player and records a speed macro.
     */
    public void setSpeed(float value) {
        speed = value;
        animView.getAnimationPlayer().setSpeed(value, true);
        SMacrosRecorder.animationPlaySpeed(animView, value);
    }

    CompoundButton.OnCheckedChangeListener toggleListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            if (suppressListener) {
                return;
            }
            // The button's own state is read, which equals isChecked here.
            boolean flag = buttonView.isChecked();
            if (buttonView.getId() == SviewResources.IdResources.sview_anidialog_loop) {
                setLoop(flag);

            } else if (buttonView.getId() == SviewResources.IdResources.sview_anidialog_step) {
                setStep(flag);
            } else if (buttonView.getId() == SviewResources.IdResources.sview_anidialog_cbUseCamera) {
                setUseCamera(flag);

            }
        }

    };
    boolean step = false;

    public void setLoop(boolean value) {
        // The local copy is what playAnimation passes to the play macro.
        this.loop = value;
        animView.getAnimationPlayer().setLoop(value, true);
        SMacrosRecorder.animationLoop(animView, value);
    }

    public void setStep(boolean value) {
        this.step = value;
        animView.getAnimationPlayer().setStep(value, true);
        SMacrosRecorder.animationSingleStep(animView, value);
    }

    public void setUseCamera(boolean value) {
        animView.getAnimationPlayer().setAutoWalkCamera(value, true);
        // Also saved to the view parameters, which playAnimation reads as the auto-walk camera
        // flag.
        parameters.setUseCameraWhenPlayAnimate(value);
        SMacrosRecorder.animationPlayCamera(animView, value);
    }

    boolean loop = false;

    @Override
    protected void highlightBackground() {
        super.highlightBackground();
        // The step dialog is opened only for animations with more than one task that are not
        // wearing-part animations.
        if (!animView.getAnimationPlayer().isSingleAnimation() && !animView.getAnimationPlayer().isSWearingPartAni()) {
            getModelDialog();
        }
        // Each highlight restarts playback from 0.
        positionBar.setProgress(0);
        playAnimation();
        onStateChanged();
    }

    @Override
    protected void onStateChanged() {
        suppressListener = true;
        // Continuous play is switched off natively before the toggles are synced from the player
        // and parameters.
        AnimationNatives.animationContinuousPlay(false, animView.getNativeViewID());
        if (moreView != null) {
            CompoundButton toggle = (ToggleButton) moreView
                    .findViewById(SviewResources.IdResources.sview_anidialog_loop);
            toggle.setChecked(animView.getAnimationPlayer().isLoop());
            toggle = (ToggleButton) moreView
                    .findViewById(SviewResources.IdResources.sview_anidialog_step);
            toggle.setChecked(animView.getAnimationPlayer().isStep());
            toggle = (ToggleButton) moreView
                    .findViewById(SviewResources.IdResources.sview_anidialog_cbUseCamera);
            toggle.setChecked(parameters.getUseCameraWhenPlayAnimate());
        }
        suppressListener = false;

    }

    private SharedPreferences prefs;

    public void savePreference(String name, String value) {
        if (prefs == null) {
            // The "config" preferences are opened lazily on first use and then reused.
            prefs = hostFrame.getContext()
                    .getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        // commit writes synchronously before returning.
        prefs.edit().putString(name, value).commit();
    }

    public String loadPreference(String name, String defaultValue) {

        if (prefs == null) {
            prefs = hostFrame.getContext()
                    .getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        return prefs.getString(name, defaultValue);
    }

}
