/*
 * Event passed to SReader listeners, carrying a status set at construction, a percent and display
 * text. getsInfo builds the text from the status and overwrites any value set by setsInfo when the
 * status is Begin, End or Processing; for Cancel or the unset value -1, the stored text is
 * returned. getsName falls back to the source's simple class name.
 */
package ht.svbase.model.io;

import java.util.EventObject;

public class SReaderEvent extends EventObject{
	/**
	 * 准备读数据, 文件
	 * 事件,status就是 FileRead_Begin
	 */
	public static final int FileRead_Begin = 0;
	/**
	 * 完成读数数据事件，status = FileRead_End
	 */
	public static final int FileRead_End = 1;
	/**
	 * 正在读数据
	 */
	public static final int FileRead_Processing = 2;
	
	public static final int FileRead_Cancel = 3;
	

	public SReaderEvent(Object source) {
		super(source);
	}
	/**
	 * 
	 * @param source
	 * @param eventType = {@link #FileRead_Begin} 准备读数据
	 * 				   {@link #FileRead_Processing} 处理数据
	 * 				   {@link #FileRead_End}, 数据完成
	 */
	public SReaderEvent(Object source, int eventType){
		super(source);
		obj = source;
		setStatus(eventType);
	}
	private String sName;
	private float percent = 0.00F;
	private String sInfo = "Reading...";
	/**
	 * -1 until set, which matches none of the status constants.
	 */
	private int status = -1;
	private Object obj;
	
	/*
	 * status是通过构造函数赋值的，调用下面方法只显示相应状态的消息，
	 * status的值FileRead_Begin，FileRead_End，FileRead_Processing，
	 * 可以定义的。以上。 注：Percent与status无关
	 */
	public Object getObj() {
		return obj;
	}

	public float getPercent() {
		return percent;
	}

	public String getsInfo() {
		if (status == FileRead_Begin) {
			sInfo = "Beging Reading...";
		}else if(status == FileRead_End){
			sInfo = "End Reading...";
		}else if (status == FileRead_Processing) {
			// Built from the stored percent, so 42.5 gives Reading42.5% with no space.
			sInfo = "Reading" + getPercent() + "%";
		}
		return sInfo;
	}

	public String getsName() {
		if (sName == null) {
			// Computed from EventObject's source and then cached in sName.
			sName = source.getClass().getSimpleName();
		}
		return sName;
	}

	public int getStatus() {
		return status;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}

	public void setPercent(float percent) {
		this.percent = percent;
	}

	public void setsInfo(String sInfo) {
		this.sInfo = sInfo;
	}

	public void setsName(String sName) {
		this.sName = sName;
	}

	public void setStatus(int status) {
		this.status = status;
	}




}
