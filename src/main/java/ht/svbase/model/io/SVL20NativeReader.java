/*
 * Reads a model through native reader calls keyed by the view's native ID, with each read gated by
 * a memory check. When memory is low, it posts a warning to a main-thread handler instead.
 * getModel builds a fresh root SModel from a file or a buffer between BeginAnalysis and
 * EndAnalysis. A separate fill step loads sub-model data, either on the caller's thread, via the
 * handler, or in a background task. Cancelling clears a shared flag, waits for a running fill,
 * then cancels natively.
 */
package ht.svbase.model.io;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import ht.svbase.model.SModel;
import ht.svbase.natives.ReadNatives;
import ht.svbase.natives.ViewNatives;
import ht.svbase.util.FileHelper;
import ht.svbase.util.ResUtil;
import ht.svbase.util.UIHelper;
import ht.svbase.views.SView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SVL20NativeReader extends SReader{
	private static final int FILLMODEL = 1;
	private static final int FILLEND = 2;
	private static final int SHOWINFO = 3;
	private static ExecutorService exec = Executors.newSingleThreadExecutor();
	String filePath;
	
	SModel model;
	String modelName;
	String materialName;
	String[] strs;
	/**
	 * Bound to the view's main looper, so posts from any thread run on the UI thread. As a field
	 * initializer it runs after super(sView), which must already have set sView.
	 */
	Handler fillModelHandler = new Handler(sView.getContext().getMainLooper()){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FILLMODEL:
				fillModelFiOS(sView);
				ReadNatives.readerAsynReadCloseFile(sView.getNativeViewID());
				ReadNatives.LoadAttribute(sView.getNativeViewID());
				break;
				
			case FILLEND:
				if (!task.isCancelled()) {
					task.cancel(true);
					task = null;
				}
				break;
				
			case SHOWINFO:
				UIHelper.showLongMessage(UIHelper.getDefaultContext().getString(ResUtil.getStringId(UIHelper.getDefaultContext(), "lowMemory")));
				break;

			default:
				break;
			}
		}
	};
	
	
	public SVL20NativeReader(SView sView) {
		super(sView);
	}

	public SVL20NativeReader(Uri uri, SView sView) {
		super(uri, sView);
	}
	
	/**
	 * Walks the model tree depth first and gives every sub-model whose name contains MAJORJEWEL or
	 * MINORJEWEL template material 1, named by the fourth '|'-separated field. For example,
	 * "X|Y|Z|Gold" yields "Gold". Such names need at least four fields, or indexing throws.
	 */
	private void setNewMaterial(SModel m){
		for (SModel sModel : m.getSubModels()) {
			modelName = sModel.getName();
			if (modelName.contains("MAJORJEWEL")||modelName.contains("MINORJEWEL")) {
				strs = modelName.split("\\|");
				materialName = strs[3];
				sView.getMaterialTemplateManager().setTemplateMaterial(sModel, 1, materialName);
			}
			
			if (sModel.isAssemby()) {
				setNewMaterial(sModel);
			}
		}
	}
	
	/**
	 * Runs fillModel and then the close and attribute-load calls off the UI thread. onPostExecute
	 * clears the reference, so a later setCancel skips the wait.
	 */
	AsyncTask task = new AsyncTask() {

		@Override
		protected Object doInBackground(Object[] params) {
			fillModel(model);
			ReadNatives.readerAsynReadCloseFile(sView.getNativeViewID());
			ReadNatives.LoadAttribute(sView.getNativeViewID());
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			task = null;
		}
	};
	
	private boolean isContinueFillModel = true;
	private boolean isAsyFillModel = false;
	Map<Integer, SModel> modelArray = new HashMap<Integer, SModel>();
	
	@Override
	public SModel getModel() throws Exception {
		int nativeViewID = getsView().getNativeViewID();
		filePath = FileHelper.getRealPathFromURI(getsView().getContext(), getUri());
		
		model = new SModel();
		BeginAnalysis();
		
		// If memory is short, nothing is read: the warning is posted, the reader is cancelled, and
		// the returned model is an empty new SModel.
		if(ReadNatives.isMemoryRichForOptimize(sView)){
			int readState = ReadNatives.readerOpen(filePath, isNativeDisplay(),nativeViewID);
			ReadNatives.readerGetModel(-1, model, nativeViewID);
			fireReadState(readState);
		}else{
			fillModelHandler.sendMessage(Message.obtain(fillModelHandler, SHOWINFO, ""));
			setCancel(true);
		}
		
		EndAnalysis();
		
		modelArray.clear();
		
		return model;
		
	}

	@Override
	public SModel getModel(byte[] buffer, String path) throws Exception {
		int nativeViewID = getsView().getNativeViewID();
		filePath = FileHelper.getRealPathFromURI(getsView().getContext(), getUri());
		
		model = new SModel();
		BeginAnalysis();
		if(ReadNatives.isMemoryRichForOptimize(sView)){
			ReadNatives.readBuffer(buffer, buffer.length, "svlx", nativeViewID);
			ReadNatives.readerGetModel(-1, model, nativeViewID);
			fireReadState(readState);
		}else{
			fillModelHandler.sendMessage(Message.obtain(fillModelHandler, SHOWINFO, ""));
			setCancel(true);
		}
		EndAnalysis();
		modelArray.clear();
		return model;
	}

	private void fillModelFiOS(SView sView){
		ReadNatives.readerAsynFillModelFIOS(sView.getNativeViewID());
	}
	
	
	
	@Override
	public void asyFillModel() {
		asyFillModel1();
	}

	public void asyFillModel1() {
		fillModelFiOS(sView);
		ReadNatives.readerAsynReadCloseFile(sView.getNativeViewID());
		ReadNatives.LoadAttribute(sView.getNativeViewID());
	}
	
	/**
	 * Fills the model natively and requests a redraw, then walks its sub-models: assemblies
	 * recurse and leaves are filled directly. For a root R holding assembly A with leaves a1 and
	 * a2, the order is R, A, a1, a2. The loop stops when a cancel clears isContinueFillModel, or
	 * when a memory check fails, which posts the warning.
	 */
	private void fillModel(SModel model) {
		if(ReadNatives.isMemoryRichForOptimize(sView)){
			isAsyFillModel = true;
			ReadNatives.readerAsynFillModel(model, sView.getNativeViewID());			
			ViewNatives.requestRedraw(sView.getNativeViewID());
			for (SModel sm : model.getSubModels()) {
				if (!isContinueFillModel) break;
				if(!ReadNatives.isMemoryRichForOptimize(sView)){
					fillModelHandler.sendMessage(Message.obtain(fillModelHandler, SHOWINFO, ""));
					break;
				}
				if (sm.isAssemby()) {
					fillModel(sm);
				} else {
					ReadNatives.readerAsynFillModel(sm, sView.getNativeViewID());
				}
			}
			isAsyFillModel = false;
		}else{
			fillModelHandler.sendMessage(Message.obtain(fillModelHandler, SHOWINFO, ""));
		}
	}
	
	// Stops the fill loop and waits up to 1000 x 100 ms for a running fill to finish.
	private void cancelAsyFillModel() {
		isContinueFillModel = false;
		
		try {
			// Also stops waiting as soon as memory runs low.
			for (int i = 0; isAsyFillModel && i < 1000; i++) {
				if (!ReadNatives.isMemoryRichForOptimize(sView)) {
					break;
				}
				
				Thread.sleep(100);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void setCancel(boolean cancel) {
		int nativeViewID = getsView().getNativeViewID();
		super.setCancel(cancel);
		if (task!=null&&!task.isCancelled()) {
			cancelAsyFillModel();
		}
		ReadNatives.readerCancel(nativeViewID);
	}

	
	
}
