/*
 * An EventObject carrying an integer message code and an optional payload. The constants group the
 * codes for file-opening progress and for scene, model-view, selector and close notifications. The
 * constructors set the source and, optionally, the code and payload.
 */
package ht.svbase.views;

import java.util.EventObject;

public class SViewEvent  extends EventObject {

	private static final long serialVersionUID = 1L;
///////////////////////////////打开文件/////////////////////////////////////////
	public final static int OpenFile_Start       = 1;
	public final static int OpenFile_end         = 2;
	public final static int OpenFile_Cancel      = 3;
	public final static int OpenFile_Exception   = 4;
	public final static int readModelView_end    = 5;
	
//////////////////////////////属性变换/////////////////////////////////////////
	public final static int SceneChanged         = 8;
	public final static int ModelViewChanged     = 10;
	public final static int SelectorChanged      = 20;
	public final static int SViewClose           = 30;

	
///////////////////////////////成员变量/////////////////////////////////////////
	private Object obj = 0;
	/**
	 * msg starts at 0, which matches none of the codes above, and obj starts as a boxed Integer 0
	 * rather than null.
	 */
	private int msg = 0;
	

	public SViewEvent(Object source) {
		super(source);
	}
	
	public SViewEvent(Object source, int what) {
		super(source);
		setMsg(what);
	}
	
	public SViewEvent(Object source,int what,Object obj){
		super(source);
		setMsg(what);
		setObject(obj);
	}

	public int getMsg() {
		return msg;
	}
	
	public Object getObject() {
		return obj;
	}
	
	public void setMsg(int msg) {
		this.msg = msg;
	}

	public void setObject(Object obj) {
		this.obj = obj;
	}
	
}
