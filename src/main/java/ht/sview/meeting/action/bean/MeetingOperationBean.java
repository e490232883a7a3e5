package ht.sview.meeting.action.bean;

import java.io.Serializable;

/**
 * One logged meeting operation; action takes its codes from MeetingOperationAction.
 */
public class MeetingOperationBean implements Serializable{
	private String time;
	private String operator;
	/**
	 * Holds the int from MeetingOperationAction.getValue(), not the enum itself.
	 */
	private int action;
	private String result;
	
	/**
	 * @return the time
	 */
	public String getTime() {
		return time;
	}
	/**
	 * @return the operator
	 */
	public String getOperator() {
		return operator;
	}
	/**
	 * @return the action
	 */
	public int getAction() {
		return action;
	}
	/**
	 * @return the result
	 */
	public String getResult() {
		return result;
	}
	/**
	 * Parameter order differs from field order: operator, action, result, time.
	 */
	public MeetingOperationBean(String operator, int action, String result, String time) {
		super();
		this.operator = operator;
		this.action = action;
		this.result = result;
		this.time = time;
	}
	/* action: 0 模型, 1 视角, 2 图片标注, 3 附件视图, 4 文字信息 */
	public enum MeetingOperationAction {
		/**
		 * These values go into MeetingOperationBean.action, so changing them alters how stored
		 * records are read.
		 */
		MODEL(0), VIEW(1), IMAGE(2), ATTACHMENT(3), CHAT(4);
		private final int value;

		private MeetingOperationAction(int value) {
			this.value = value;
		}

		/**
		 * 获取枚举常量的值。
		 *
		 * @return 返回枚举常量的值。
		 */
		public int getValue() {
			return value;
		}
	}
}
