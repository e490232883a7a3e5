/*
 * A part record with an integer ID, a PLC path, a bar code and a name, with no setters. The reader
 * shares these objects between its part list and each problem's related parts.
 */
package ht.svbase.repair.bean;

public class SPart {
	int ID;
	String plcPath;
	String barCode;
	String name;
	
	public String getName() {
		return name;
	}


	public String getPlcPath() {
		return plcPath;
	}


	public String getBarCode() {
		return barCode;
	}


	public int getID() {
		return ID;
	}


	public SPart(int iD, String plcPath, String barCode,String name) {
		super();
		ID = iD;
		this.plcPath = plcPath;
		this.barCode = barCode;
		this.name=name;
	}
	
	

}
