/*
 * Holds one saved section measurement of a model: an id, the model name, the position measured,
 * the section name and its circumference, width and length, all kept as strings. Each item also
 * owns a list of items of the same type, so items can nest. Callers fill that list through the one
 * getSectionInfos returns, or swap it with setSectionInfos.
 */
package ht.sview.bean;

import java.util.ArrayList;
import java.util.List;

public class SectionSaveInfoListItem{

    private String id;
	private String modelName;// 模型名称
	private String position;// 测量位置
	private String sectionName;// 截面名称
	private String sectionCircumference;// 周长
	private String sectionWidth;// 宽度
	private String sectionLength;// 长度

	/**
	 * Starts empty for each item; getSectionInfos returns this same list rather than a copy, so
	 * adding to the result changes the item.
	 */
	private List<SectionSaveInfoListItem> sectionInfos = new ArrayList<SectionSaveInfoListItem>();

	/**
	 * The argument order differs from the field order: modelName comes before id, and position
	 * comes last. Swapping two of these String arguments still compiles and silently stores values
	 * in the wrong fields.
	 */
	public SectionSaveInfoListItem(String modelName, String id,
			String sectionName, String sectionCircumference,
			String sectionWidth, String sectionLength,String position) {
		this.modelName = modelName;
		this.id = id;
		this.sectionName = sectionName;
		this.sectionCircumference = sectionCircumference;
		this.sectionWidth = sectionWidth;
		this.sectionLength = sectionLength;
		this.position = position;
	}

	public void setId(String id) {
	    this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getSectionName() {
		return sectionName;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}

	public String getSectionCircumference() {
		return sectionCircumference;
	}

	public void setSectionCircumference(String sectionCircumference) {
		this.sectionCircumference = sectionCircumference;
	}

	public String getSectionWidth() {
		return sectionWidth;
	}

	public void setSectionWidth(String sectionWidth) {
		this.sectionWidth = sectionWidth;
	}

	public String getSectionLength() {
		return sectionLength;
	}

	public void setSectionLength(String sectionLength) {
		this.sectionLength = sectionLength;
	}

	public List<SectionSaveInfoListItem> getSectionInfos() {
		return sectionInfos;
	}

	public void setSectionInfos(List<SectionSaveInfoListItem> sectionInfos) {
		this.sectionInfos = sectionInfos;
	}
}
