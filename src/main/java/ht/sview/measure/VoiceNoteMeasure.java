/*
 * Records a voice note at the point the user touches and plays it back once it is finished. A
 * touch that handleTouchEvent does not settle starts recording, but only when the current measure
 * is a voice note. Recording starts when the inherited state is 0: after a permission check, the
 * note is anchored at the touch point and a 3GP file named by its GUID is set up. A modal dialog
 * stays open during recording, and its buttons call finishRecording. finishRecording stops the
 * recorder, then keeps, plays or deletes the note and notifies the listener. The recorder and
 * player live in fields and are set to null after release, so each session builds new ones.
 */
package ht.sview.measure;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.view.MotionEvent;

import ht.svbase.measure.Measure;
import ht.svbase.natives.Natives;
import ht.svbase.note.VoiceNote;
import ht.svbase.util.Log;
import ht.svbase.util.UIHelper;
import ht.svbase.views.SView;
import ht.sview.frame.SViewFrame;
import ht.sview.frame.SviewResources.DrawableResources;
import ht.sview.frame.SviewResources.StringResources;
import ht.sview.util.AnalyticsHelper;
import ht.sview.util.ScreenUtil;

import java.io.File;
import java.io.IOException;

public class VoiceNoteMeasure extends MeasureCommand {

    public Handler handler = new Handler();
    /**
     * Set in beginRecorder and read by finishRecording, which checks the file exists or deletes
     * it.
     */
    String recordFilePath;
    private Dialog playDialog;
    /**
     * Created on first playback and reused through reset(). stopPlayback releases it and sets it
     * to null.
     */
    private MediaPlayer player = null;

    public VoiceNoteMeasure(SViewFrame frame) {
        super(frame);
        setMeasureType(MeasureType.MEASURE_VOICE_NOTE);
    }

    /**
     * Sets state back to 0 before the base close, so the next qualifying touch can start a new
     * recording.
     */
    @Override
    public void close() {
        resetState();
        super.close();
    }

    private void resetState() {
        state = 0;
    }

    @Override
    public boolean onTouchHandle(Object zoomFrameObj, MotionEvent evt) {
        int ret = handleTouchEvent(zoomFrameObj, evt);
        // result of handleTouchEvent: 1 consumed, 2 not consumed, otherwise handled here
        if (ret == 1) {
            return true;
        } else if (ret == 2) {
            return false;
        } else {
            // Fallback path. The touch is consumed and recording starts only when the current
            // measure has the voice-note type. With no measure, or any other type, the touch is
            // not consumed.
            Measure measure = getMeasure();
            if (measure == null) {
                return false;
            } else {
                int measureType = measure.getMeasureType();
                if (measureType == Measure.MEASURE_VOICE_NOTE) {
                    AnalyticsHelper.logEventWithLabel(getFrame().getContext(), "NotesDialog_voiceNote");
                    startRecording(evt);
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Without RECORD_AUDIO the user sees a message and no note is anchored or created. Only state
     * 0 leads to beginRecorder, and the anchor uses the event's view coordinates.
     */
    public void startRecording(MotionEvent e) {
        if (!ScreenUtil.hasPermission(Manifest.permission.RECORD_AUDIO)) {
            Log.Err(String.format("prepare Recoder failed:No Permission."));
            UIHelper.showMessage(getView().getContext().getString(StringResources.init_voice_recorder_error));
            return;
        }
        if (state == 0) {
            // 开始阶段
            VoiceNote voiceNote = (VoiceNote) getMeasure();
            voiceNote.setAnchorX(e.getX());
            voiceNote.setAnchorY(e.getY());
            beginRecorder();
        }
    }

    public void beginRecorder() {
        UIHelper.mHandler.sendEmptyMessage(Measure.MEASURE_TIPS_CANCLE);
        VoiceNote voiceNote = (VoiceNote) getMeasure();
        String voiceId = voiceNote.getGUID();
        String workingPath = SView.getConfig().getWorkingPath();
        String sv_voice = workingPath + "/data/voicenote";
        File dir = new File(sv_voice);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Names the file after the note's GUID. For example, GUID "abc" gives
        // "<dir>/voicenote_abc.3gp".
        recordFilePath = String.format("%s/voicenote_%s.3gp", dir, voiceId);
        // The format is stored as the decimal text of the THREE_GPP constant, the same output
        // format the recorder is given below.
        voiceNote.setFormat(Integer.toString(MediaRecorder.OutputFormat.THREE_GPP));
        // Nothing is recorded unless create() reports success.
        if (voiceNote.create()) {
            SView sview = getView();
            final Context context = sview.getContext();
            try {
                // Every failure after create() deletes the note again, so no note is left without
                // a recording.
                if (!ScreenUtil.hasPermission(Manifest.permission.RECORD_AUDIO)) {
                    Log.Err(String.format("prepare Recoder failed:No Permission."));
                    UIHelper.showMessage(context, context.getString(StringResources.init_voice_recorder_error));
                    voiceNote.delete();
                    return;
                }
                // A new recorder is configured only when the field is null. The failure path and
                // finishRecording both set it to null, so normally each recording gets a fresh
                // recorder aimed at the new file path.
                if (recorder == null) {
                    recorder = new MediaRecorder();
                    recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);// 麦克风
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);// 设置输出格式
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);// 设置音频编码
                    recorder.setOutputFile(recordFilePath);
                }
                try {
                    recorder.prepare();
                    recorder.start(); // Recording is now started
                } catch (Exception ex) {
                    Log.Err(String.format("prepare Recoder failed:%s", ex.getMessage()));
                    recorder.release();
                    recorder = null;
                    UIHelper.showMessage(context, context.getString(StringResources.init_voice_recorder_error));
                    voiceNote.delete();
                    return;
                }

                // Touching outside cannot close this dialog. Only Complete, which calls
                // finishRecording with false, or Cancel, which calls it with true, ends the
                // recording.
                AlertDialog.Builder dialog = new AlertDialog.Builder(
                        sview.getContext()).setTitle(StringResources.phoneticnotation)
                        .setIcon(DrawableResources.sview_note_voicenote).setMessage(context.getString(StringResources.tapeing) + "...").setPositiveButton(StringResources.complete,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finishRecording((VoiceNote) getMeasure(), false);
                                    }
                                }).setNegativeButton(StringResources.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        finishRecording((VoiceNote) getMeasure(), true);
                                    }
                                });
                AlertDialog setAlartDialog = dialog.create();
                setAlartDialog.setCanceledOnTouchOutside(false);
                setAlartDialog.show();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Builds a new dialog on each call. The dialog is shown only after the player has started, and
     * an IOException is logged with the file path without showing it.
     */
    public void startPlayback(VoiceNote voiceNote) {
        if (voiceNote != null) {
            // 虽测量完成，则立即播放
            SView sview = getView();
            playDialog = new AlertDialog.Builder(sview.getContext())
                    .setTitle(StringResources.phoneticnotation)
                    .setIcon(DrawableResources.sview_note_voicenote_play).setMessage(sview.getContext().getString(StringResources.playing) + "...")
                    .setNegativeButton(StringResources.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            stopPlayback();
                        }
                    }).create();
            if (player == null) {
                player = new MediaPlayer();
            } else {
                player.reset();
            }
            // When the clip ends, the dialog is dismissed and the player released.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    playDialog.dismiss();
                    stopPlayback();
                }
            });
            try {
                if (player.isPlaying()) {
                    player.stop();
                }
                player.setDataSource(voiceNote.getVoicefile());
                player.prepare();
                player.start();
                playDialog.show();
            } catch (IOException e) {
                Log.Info("startPlay Error: " + voiceNote.getVoicefile());
            }
        }
    }

    /**
     * Called both by the dialog's cancel button and when playback completes. Setting the field to
     * null makes the next startPlayback create a new MediaPlayer.
     */
    public void stopPlayback() {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
    }

    private MediaRecorder recorder = null;

    /**
     * Does nothing when no recorder is active, so a second call after a finish has no effect.
     */
    public void finishRecording(VoiceNote voiceNote, boolean isCancel) {// 录音结束，停止掉

        if (recorder != null) {
            try {
                SView sview = getView();
                recorder.setOnErrorListener(null);
                recorder.setPreviewDisplay(null);
                try {
                    // MediaRecorder.stop throws a RuntimeException when no valid audio was
                    // received, for example when stopped right after start.
                    recorder.stop();
                } catch (RuntimeException stopEx) {
                    // No usable audio was written, so the partial file is removed.
                    new File(recordFilePath).delete();
                }
                recorder.release();
                // On cancel the note is always deleted. Otherwise it is kept only if the file
                // exists, so after a failed stop has removed the file, the note is deleted here.
                if (isCancel) {
                    showToast(sview.getContext().getString(StringResources.canceltape));
                    voiceNote.delete();
                } else {
                    if (new File(recordFilePath).exists()) {
                        voiceNote.setVoicefile(recordFilePath);
                        // Playback starts only when the native layer still accepts the note's ID.
                        if (Natives.nativeIDValid(voiceNote.getID())) {
                            voiceNote.setVoicefile(recordFilePath);
                            startPlayback(voiceNote);
                        }
                    } else {
                        voiceNote.delete();
                    }
                }
                // The listener is notified for cancel, keep and delete alike.
                notifyListener(Measure.MEASURE_VOICE_NOTE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Set to null even after an exception, so the next beginRecorder builds a new
            // recorder.
            recorder = null;
        }
    }

    private void showToast(String text) {
        Context context = getView().getContext();
        UIHelper.showMacroMessage(context, text);
    }

    @Override
    public void cancel() {
        dismissAndExit();
    }

    @Override
    public void onCancel() {
        dismissAndExit();
    }

    /**
     * cancel and onCancel both end here: state is reset through close, then the listener is told
     * the voice-note measure has ended.
     */
    private void dismissAndExit() {
        close();
        notifyListener(Measure.MEASURE_VOICE_NOTE);/*退出*/
    }
}
