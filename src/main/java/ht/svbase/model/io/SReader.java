/*
 * Base class for model readers. A factory picks the subclass from the file extension, and each
 * instance keeps the source Uri, the view, a model created on first use, and read flags.
 * SetReadPercent fires a Processing event only when the percent changes, and BeginAnalysis starts
 * a timer task that polls the native percent every 100 ms and passes it to SetReadPercent until
 * EndAnalysis cancels it. fireReadState sends an open state to the view as an event and records it
 * in readState.
 */
package ht.svbase.model.io;

import android.net.Uri;
import android.util.Log;

import ht.svbase.model.SModel;
import ht.svbase.natives.ReadNatives;
import ht.svbase.util.FileHelper;
import ht.svbase.views.SView;
import ht.svbase.views.SViewEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 读取模型
 */
public abstract class SReader {

	/**
	 * Holds the last state passed to fireReadState.
	 */
	public int readState;

	/**
	 * Chooses the reader by extension, ignoring case: .stl gives STLNativeReader, .svlx gives
	 * SVL20NativeReader, and anything else, such as model.svl or a path with no extension, gives
	 * SVLNativeReader.
	 */
	public static SReader GetReader(String path, SView sView){
		Log.i("ASView", String.format("SReader.GetReader: %s", path));
		Uri uri = Uri.parse(path);
		SReader reader = null;
		if(path.toLowerCase().endsWith(".stl")){
			reader = new STLNativeReader(uri, sView);
		}else if(path.toLowerCase().endsWith(".svlx")){
			reader = new SVL20NativeReader(uri, sView);
		}else{
			reader = new SVLNativeReader(uri, sView);
		}
		return reader;
	}
	/**
	 * Resolves the Uri to a file path first, so the extension test runs on the real path and not
	 * on the Uri text.
	 */
	public static SReader GetReader(Uri uri, SView sView){
		String path = FileHelper.getRealPathFromURI(sView.getContext(), uri);
		return GetReader(path, sView);
	}
	/**
	 * 准备做读数读事件
	 */
	public static class OnListener{
		/**
		 * Does nothing by default; subclasses override it to receive read events.
		 */
		public void onReadingHandle(SReaderEvent soEvent){
			
		}
	}
	/**
	 * Runs on the thread of the caller, so events that start from the polling task reach listeners
	 * on the timer's background thread.
	 */
	public void fireReadEvent(SReaderEvent soEvent){
		for (OnListener exlistener : readListeners) {
			exlistener.onReadingHandle(soEvent);
		}
	}
	public SReader(Uri uri,SView sView){
		this.uri = uri;
		this.sView = sView;
	}
	public SReader(SView sView){
		this.sView = sView;
	}


	private TimerTask readerPercentTask = null;
	private Timer eventTimer = new Timer();
	
	/**
	 * Creates an empty model on the first call and returns the same one after that;
	 * STLNativeReader overrides this to load through native calls.
	 */
	public SModel getModel() throws Exception{
		if (model==null) {
			model = new SModel();
		}
		return model;
	}
	
	public SModel getModel(byte[] bytes,String type) throws Exception{
		if (model==null) {
			model = new SModel();
		}
		return model;
	}
	public void getModel(SModel model) throws Exception{
		if(this.model == null){
			this.model = new SModel();
		}
	}
	/**
	 * 异步填充模型数据
	 */
	public void asyFillModel(){
	}
	
	
	/**
	 * Every state value goes to the view as an OpenFile_Exception event, and readState is updated
	 * only after that event has been fired.
	 */
	public void fireReadState(int state){
		Log.e("", "readState ==" + state);
		sView.fireEvent(new SViewEvent(this, SViewEvent.OpenFile_Exception, state));
		this.readState = state;
	}

	protected SView sView = null;
	protected Uri uri ;
	


	private SModel model;
	public SView getsView(){
		return sView;
	}
	public Uri getUri(){
		return uri;
	}
	public boolean isCancel() {
		return isCancel;
	}
	public boolean isNativeDisplay() {
		return isNativeDisplay;
	}
	public boolean isPause() {
		return isPause;
	}
	/**
	 * Starts at -1 so that the first reported percent, even 0, counts as a change and fires an
	 * event.
	 */
	private float readPercent = -1;
	public void SetReadPercent(float fPercent){
		// Uses exact float comparison, so a poll that returns 42.0 twice in a row fires only one
		// event.
		if(readPercent != fPercent){
			readPercent = fPercent;
			SReaderEvent event = new SReaderEvent(this, SReaderEvent.FileRead_Processing);
			event.setPercent(fPercent);
			fireReadEvent(event);
		}


	}
	/**
	 * Fires a Cancel event on every call, even when isCancel is false.
	 */
	public void setCancel(boolean isCancel) {
		this.isCancel = isCancel;
		fireReadEvent(new SReaderEvent(this, SReaderEvent.FileRead_Cancel));
	}
	public void setNativeDisplay(boolean isNativeDisplay) {
		this.isNativeDisplay = isNativeDisplay;
	}
	public void addReadListener(OnListener exlistener){
		// Null listeners and listeners already in the list (by equals) are ignored.
		if (exlistener!=null && !readListeners.contains(exlistener)) {
			readListeners.add(exlistener);
		}
	}
	public void setPause(boolean isPause) {
		this.isPause = isPause;
	}
	public void setsView(SView sView) {
		this.sView = sView;
	}
	public void setUri(Uri uri) {
		this.uri = uri;
	}
	private boolean isCancel = false;
	private boolean isNativeDisplay = false;
	private boolean isPause = false;
	private float getReadPercent(){
		// Asks the native layer for the read percent of this view, keyed by the view's native id.
		int nativeViewId = sView.getNativeViewID();
		return ReadNatives.readerGetReadPercent(nativeViewId);
	}
	/**
	 * Reuses the pending task if there is one; a Timer throws IllegalStateException when a task is
	 * scheduled twice, so each BeginAnalysis needs an EndAnalysis before the next one.
	 */
	protected void BeginAnalysis(){
		if(this.readerPercentTask == null){
			this.readerPercentTask = new TimerTask(){
				@Override
				public void run(){
					float f = getReadPercent();
					SetReadPercent(f);
				}
			};
		}
		// The first poll runs at once and the rest follow every 100 ms on the timer's thread.
		eventTimer.schedule(readerPercentTask, 0, 100);
	}
	
	/**
	 * Cancels the polling task and drops it, so the next BeginAnalysis builds a new one; the Timer
	 * itself is kept.
	 */
	protected void EndAnalysis(){
		if(this.readerPercentTask != null){
			readerPercentTask.cancel();
			readerPercentTask = null;
		}
	}

	private List<OnListener> readListeners = new ArrayList<OnListener>();
}
