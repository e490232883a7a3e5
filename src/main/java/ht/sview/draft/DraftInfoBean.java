/*
 * Holds the six string attributes of one draft entry. DraftXmlParser.parseDrafts builds one per
 * draft element and then orders the list by imgName, so imgName decides where a draft appears.
 */
package ht.sview.draft;

public class DraftInfoBean {

	private String name;
	private String imgName;
	private String dwgName;
	private String sectionPrecent;
	private String sectionDirection;
	private String viewDirection;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImgName() {
		return imgName;
	}

	public void setImgName(String imgName) {
		this.imgName = imgName;
	}

	public String getDwgName() {
		return dwgName;
	}

	public void setDwgName(String dwgName) {
		this.dwgName = dwgName;
	}

	public String getSectionPrecent() {
		return sectionPrecent;
	}

	public void setSectionPrecent(String sectionPrecent) {
		this.sectionPrecent = sectionPrecent;
	}

	public String getSectionDirection() {
		return sectionDirection;
	}

	public void setSectionDirection(String sectionDirection) {
		this.sectionDirection = sectionDirection;
	}

	public String getViewDirection() {
		return viewDirection;
	}

	public void setViewDirection(String viewDirection) {
		this.viewDirection = viewDirection;
	}

	/**
	 * Arguments are taken in the order the parser reads the attributes: name, imgname, dwgname,
	 * sectionpercent, sectiondirection, viewdirection. No value is checked or changed.
	 */
	public DraftInfoBean(String name, String imgName, String dwgName,
			String sectionPrecent, String sectionDirection, String viewDirection) {
		super();
		this.name = name;
		this.imgName = imgName;
		this.dwgName = dwgName;
		this.sectionPrecent = sectionPrecent;
		this.sectionDirection = sectionDirection;
		this.viewDirection = viewDirection;
	}
}
