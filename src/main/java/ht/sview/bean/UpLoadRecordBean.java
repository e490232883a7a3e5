/*
 * Plain record of an uploaded file's id, name, size, snapshot and address; toString labels id as
 * "netID".
 */
package ht.sview.bean;

public class UpLoadRecordBean {

	public String id;
	public String file_name;
	public String file_size;
	public String file_snap;
	public String file_address;	
	
	@Override
	public String toString() {
		return "UpLoadRecordBean [netID=" + id + ", file_name=" + file_name
				+ ", file_size=" + file_size + ", file_snap=" + file_snap
				+ ", file_address=" + file_address + "]";
	}


}
