package ht.svbase.repair.bean;

/**
 * Hotspot action that opens a url: a file packed in the model (OpenFile), a web page (OpenWeb)
 * or an ftp address (OpenFtp).
 */
public class SHotSpotOpenUrlAction extends SHotSpotAction {
	String url;

	public String getUrl() {
		return url;
	}

	/**
	 * url has no setter; what it points to depends on type.
	 */
	public SHotSpotOpenUrlAction(int id, String type, String url) {
		super();
		this.id = id;
		this.type = type;
		this.url = url;
	}

}
