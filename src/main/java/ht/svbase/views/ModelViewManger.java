/*
 * Keeps the named model views (saved camera and scene states) for one SView and applies one of
 * them as the current view by hiding the old one and showing the new. Two lists are kept:
 * modelViewList holds the managed views, kept sorted by view type, and backs add, delete, lookup
 * by name and the default-view logic; viewArray is replaced wholesale by setModleViews and backs
 * getViews, getView by id and removeView. Most features depend on the useModelView flag, which is
 * read from the SView parameters in loadFromFile, so create and default-view handling do nothing
 * until that method has run.
 */
package ht.svbase.views;

import ht.svbase.model.SModelView;
import ht.svbase.model.SModelViewType;
import ht.svbase.natives.ViewNatives;
import ht.svbase.util.Log;
import ht.svbase.util.ResUtil;
import ht.svbase.util.UIHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ModelViewManger {
	private SModelView currentModelView;
	private boolean useModelView = false;
	private SView sView;
	private List<SModelView> viewArray = new ArrayList<SModelView>();
	private List<SModelView> modelViewList = new ArrayList<SModelView>();
	public ModelViewManger(SView ssView)
	{
		setSView(ssView);
	}
	
	/**
	 * Returns null while useModelView is false, which is the case before loadFromFile has run or
	 * when the parameters disable model views.
	 */
	public SModelView create(int nID, String name)
	{
		SModelView view = null;
		if(useModelView)
		{
			view=new SModelView(nID, name);
			view.setsView(getSView());
			view.create();
		}
		return view;
	}
	/**
	 * Unlike create, the XML and JSON factories ignore useModelView and always build a view.
	 */
	public SModelView createByXmlStr(int nID, String name,String strProperty)
	{
		SModelView view = new SModelView(nID, name); 
		view.setsView(getSView());
		view.createByXmlStr(strProperty);
		return view;
	}
	
	public SModelView createByJsonStr(int nID, String name,String strJson)
	{
		SModelView view = new SModelView(nID, name);
		view.setsView(getSView());
		view.createByJsonStr(strJson);
		return view;
	}
	/**
	 * Null and already-present views are ignored (contains uses equals). Each insert re-sorts by
	 * view type; sort is stable and the comparator returns 0 within a type, so views of the same
	 * type keep insertion order.
	 */
	public void add(SModelView view)
	{
		if (view != null && !modelViewList.contains(view)) {
			view.setsView(getSView());
			modelViewList.add(view);
			Collections.sort(modelViewList, viewComparator);
		}
	}
	/**
	 * The default view and the original view cannot be deleted; a localized tip is shown instead.
	 * Otherwise the current view switches to the default first, which hides the one being deleted
	 * if it was current, before its own delete runs.
	 */
	public void delete(SModelView view)
	{
		if (view != null && modelViewList.contains(view)) {
			if (GetDefaultModelView()==view||view.getViewType()==SModelViewType.OrignalView) {
				UIHelper.showMessage(UIHelper.getDefaultContext().getResources()
						.getString(ResUtil.getStringId(UIHelper.getDefaultContext(),
								"defaultViewDeleteTip")));
				return;
			}
			modelViewList.remove(view);
			setCurrentModelView(GetDefaultModelView());
			view.delete();
			
		}
	}
	
	public void clearDefaultModelView()
	{
		// The break right after remove stops the for-each before it advances over the changed
		// list; only the first DefaultView is removed.
		for(SModelView view:modelViewList)
		{
			if(view.getViewType()==SModelViewType.DefaultView)
			{
				view.delete();
				modelViewList.remove(view);
				break;
			}
		}
		// Called for its side effect: when model views are enabled, it creates and adds a fresh
		// default view captured from the current scene.
		GetDefaultModelView();
	}
	
	/**
	 * Always returns true. Views are only loaded when the flag is on and a root model is open; the
	 * native call receives this manager and the SView's native view id.
	 */
	public boolean loadFromFile(String filePath) 
	{
		useModelView = getSView().getParameters().isUseModelView();
		if (useModelView) {
			if (sView.getRootModel() != null) {
				ViewNatives.GetModelAllViews(this, sView.getNativeViewID());
		
				setCurrentModelView(GetDefaultModelView());
			}
		
		}
		
		return true;
	}
	
	public boolean loadFromFile()
	{
		return loadFromFile(sView.getFileInfo().GetModelViewsPath());
	}
	
	public void setModleViews(List<SModelView> vViews)
	{
		viewArray.clear();
		viewArray.addAll(vViews);
	}
	
	/**
	 * 清空当前视图集合
	 */
	public void clearViewList() {
		this.viewArray.clear();
	}
	
	public void removeView(int modelViewId) {
		for (SModelView view : viewArray) {
			if (view.getID() == modelViewId) {
				this.viewArray.remove(view);
				break;
			}
		}
	}
	
	public void removeView(SModelView view) {
		if (view != null) {
			removeView(view.getID());
		}
	}
	
	
	/**
	 * Searches viewArray, not modelViewList; returns null when no view has the id.
	 */
	public SModelView getView(int modelViewId)
	{
		Log.Err("modelViewList.size ---------=="+modelViewList.size());
		for(SModelView view:viewArray)
		{
			if(view.getID()==modelViewId)
			{
				return view;
			}
		}
		return null;
	}
	/**
	 * Keeps scanning after a match, so with duplicate names the last match in sorted order is
	 * returned, or null when none matches.
	 */
	public SModelView getView(String modelViewName)
	{

		SModelView ret=null;
		for(SModelView view:modelViewList)
		{
			if(view.getName().equals(modelViewName))
			{
				ret=view;
			}
		}
		return ret;
	}

	public List<SModelView>getViews(){
		return viewArray;
	}
	
	public SView getSView() {
		return sView;
	}
	public void setSView(SView ssView) {
		this.sView = ssView;
	}
	public List<SModelView> getModelViewList() {
		return modelViewList;
	}
	public void setModelViewList(List<SModelView> modelViewList) {
		this.modelViewList = modelViewList;
	}
	
	/**
	 * Orders by ascending type value, so lower-valued view types sort to the front of
	 * modelViewList.
	 */
	Comparator<SModelView> viewComparator = new Comparator<SModelView>() {
		@Override
		public int compare(SModelView left,SModelView right){
			if (left.getViewType()!=right.getViewType()) {
				return left.getViewType().getValue() - right.getViewType().getValue();
			}
			else {
				return 0;//同级别视图不进行排序
			}
		}
	};
	
	/**
	 * Returns null when model views are off; otherwise the first DefaultView in the list, creating
	 * one from the current scene and adding it if none exists.
	 */
	private SModelView GetDefaultModelView()
	{
		if(useModelView)
		{
			SModelView view=null;
			for(SModelView mlv:modelViewList)
			{
				if(mlv.getViewType()==SModelViewType.DefaultView)
				{
					view=mlv;
					break;
				}
			}
			
			if (view == null) {
				view=CreateDefaultView();
				add(view);
			}
			
			return view;
		}
		return null;
	}
	
	private SModelView CreateDefaultView()
	{
		SModelView view = new SModelView();
		view.setName(getSView().getContext().getString(ResUtil.getStringId(getSView().getContext(), "defaultview")));
		view.setViewType(SModelViewType.DefaultView);
		// The view's id is the one returned by the native save of the current scene.
		int nrID=ViewNatives.SaveDefaultModelViewByCurrentScene(sView.getNativeViewID());
		Log.Err("CreateDefaultView():modelViewId ="+nrID);
		view.setId(nrID);
		return view;
	}
	
	/**
	 * 设置当前模型视图并应用模型视图
	 * @param currentModelView
	 */
	public void setCurrentModelView(SModelView currentModelView) {
		// The old view is hidden and dropped before the new one is shown; passing null just hides
		// the current view and leaves none set, which clear relies on.
		if (currentModelView!=null || currentModelView != this.currentModelView) {
			if (this.currentModelView != null) {
				this.currentModelView.setsView(getSView());
				this.currentModelView.hide();
				this.currentModelView = null;
			}
			
			if (currentModelView != null) {
				this.currentModelView = currentModelView;
				this.currentModelView.setsView(getSView());
				this.currentModelView.show();
			}
			
		}
			
	}
	
	public SModelView getCurrentModelView()
	{
		return currentModelView;
	}
	

	public void saveToFile()
	{
		boolean use = getSView().getParameters().isUseModelView();
		if(use)
		{
			if (sView.getRootModel() != null) {
				//保存默认视图
				ViewNatives.SaveDefaultModelViewByCurrentScene(sView.getNativeViewID());
				Log.Err("saving defaultView ok.." + sView.getModelFile());
			}else {
				Log.Err("saving defaultView error,model did not open..");
			}
		}
	}
	
	/**
	 * Only modelViewList is emptied; viewArray is left as it was.
	 */
	public void clear()
	{
		setCurrentModelView(null);
		for(SModelView view:modelViewList)
		{
			view.delete();
		}
		modelViewList.clear();
	}
}
