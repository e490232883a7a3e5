/*
 * Keeps the current selection of shapes for one SView, mirrors each addition, removal and clear
 * into the native selection through SelectNatives, and notifies registered listeners. addShape
 * toggles a shape, so adding one already held removes it. setShape and setShapes replace the
 * selection by clearing first. syncNativeSelector clears only the Java side and then asks the
 * native side for its selection.
 */
package ht.svbase.views;

import ht.svbase.model.SShape;
import ht.svbase.natives.SelectNatives;

import java.util.ArrayList;
import java.util.List;

public class Selector
{
	public static final int SelectChanged_Msg = 0;
	public static final int SelectCleared_Msg = 1;
	public static final int SelectChangedFromShapePick_Msg = 1;
	public static final int SelectChangedFromTreeList_Msg = 2;
	private List<SelectorListener> selListeners = new ArrayList<SelectorListener>();
    private List<SShape> shapeList = new ArrayList<SShape>();
    private boolean isSyncNative = false;
    private SView sView = null;
    private int nativeViewIDCache = -1;
    
	public Selector(SView sView)
	{
		this.sView = sView;
		nativeViewIDCache = sView.getNativeViewID();
	}
    
    public void addListener(SelectorListener listener){
    	if(listener!=null && !selListeners.contains(listener)){
    		selListeners.add(listener);
    	}
    }
    
    public void removeListener(SelectorListener listener){
    	if(listener!=null && selListeners.contains(listener)){
    		selListeners.remove(listener);
    	}
    }
    
    public void removeALLListener(){
    	if(selListeners!=null)
    		selListeners.clear();
    }

	/**
	 * The order is native add, list add, selected flag, then listeners, so listeners see the shape
	 * already marked selected.
	 */
	public void addShape(SShape shape)
	{
		if (!shapeList.contains(shape))
		{
			SelectNatives.add(shape,sView.getNativeViewID());
			shapeList.add(shape);
			shape.setSelected(true);
			for (SelectorListener listener : selListeners)
			{
				listener.onAddShape(this, shape);
			}
		} else
		{
			removeShape(shape);
		}
	}

	public void addShapes(SShape[] shapes)
	{
		for (SShape shape : shapes)
		{
			addShape(shape);
		}
	}

	public void clear()
	{
		for (SShape shape : shapeList)
		{
			shape.setSelected(false);
		}
		shapeList.clear();
		// While syncNativeSelector runs, the native selection is kept so that it can be read back
		// afterwards.
		if (!isSyncNative)
			SelectNatives.clear(sView.getNativeViewID());
		for (SelectorListener listener : selListeners)
		{
			listener.onClear(this);
		}
	}
	
	public void fireSelectEvent(){
		fireSelectEvent(SelectChanged_Msg);
	}
	
	public void fireSelectEvent(int type){
		for(SelectorListener l:selListeners){
			l.onHandle(this,type);
		}
	}
	
	public SShape getShape()
	{
		// The last shape added counts as the current one; the result is null when nothing is
		// selected.
		return shapeList.isEmpty() ? null : shapeList.get(shapeList.size() - 1);
	}

	public List<SShape> getShapes()
	{
		// Returns the list itself, not a copy, so callers' changes alter the selection directly.
		return shapeList;
	}

	public boolean isEmpty()
	{
		return shapeList.isEmpty();
	}

	public void removeShape(SShape shape)
	{
		for (SShape s : shapeList)
		{
			if (s.getID() == shape.getID())
			{
				shape.setSelected(false);
				shapeList.remove(shape);
				for (SelectorListener listener : selListeners)
				{
					listener.onRemoveShape(this, shape);
				}
				SelectNatives.remove(s, sView.getNativeViewID());
				// Leaving the loop right after the removal stops the for-each from stepping over
				// the changed list.
				break;
			}
		}
	}

	public void setShape(SShape shape)
	{
		// After clear the list is empty, so addShape always adds here instead of toggling.
		clear();
		addShape(shape);
	}

	public void setShapes(SShape[] shapes)
	{
		clear();
		addShapes(shapes);
	}

	public void syncNativeSelector(int nativeViewID)
	{
		isSyncNative = true;
		clear();
		SelectNatives.getAll(nativeViewIDCache);
		isSyncNative = false;
	}

	/**
	 * Every callback is empty, so a listener overrides only the events it needs.
	 */
	public static class SelectorListener
	{
		public void onAddShape(Selector selector, SShape shape)
		{

		}

		public void onClear(Selector selector)
		{

		}

		public void onHandle(Object source, int type)
		{

		}

		public void onRemoveShape(Selector selector, SShape shape)
		{

		}
	}
    

}
