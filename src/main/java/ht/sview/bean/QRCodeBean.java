/*
 * Groups three public strings, wifiID, type and url, and has no behavior of its own.
 */
package ht.sview.bean;

public class QRCodeBean {
	public String wifiID;
	public String type;
	public String url;
}
