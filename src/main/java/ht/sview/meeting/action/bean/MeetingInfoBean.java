/*
 * Holds the meeting fields that Gson parses from the server's "meeting" object: model id, md5,
 * download path, name and meeting_state.
 */
package ht.sview.meeting.action.bean;

public class MeetingInfoBean {
	public  String model_id;
	public String model_md5;
	public String model_path;
	public int meeting_state;
	public String model_name;

	@Override
	public String toString() {
		return "MeetingInfoBean [model_id=" + model_id + ", model_md5=" + model_md5 + ", model_path=" + model_path
				+ ", meeting_state=" + meeting_state + ", model_name=" + model_name + "]";
	}
	
	
}
