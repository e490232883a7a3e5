/*
 * Holds the text fields, paths and child lists of one task as the caller sets them. Setters store
 * the passed references, so a list handed to setPages or setOptions is the same list that getPages
 * and getOptions later return, and changes made to it show through. Nothing here checks for null;
 * a list that was never set reads back as null.
 */
package ht.sview.training.model;

import java.util.List;

/**
 * One Exam_Task of an exam configuration. Filled by ExamConfigParser.
 */
public class Course {
	private String description;
	private String iconPath;
	private String backgroundPath;
	private String title;
	private String imagePath;
	private List<Property2> properties;
	private Page page;
	private List<Page> pages;
	private List<Option> options;

	public void setDescription(String description) {
		this.description = description;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public void setBackgroundPath(String backgroundPath) {
		this.backgroundPath = backgroundPath;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setProperties(List<Property2> properties) {
		this.properties = properties;
	}

	public void setPage(Page page) {
		this.page = page;
	}

	public void setPages(List<Page> pages) {
		this.pages = pages;
	}

	public void setOptions(List<Option> options) {
		this.options = options;
	}

	public String getDescription() {
		return description;
	}

	public List<Page> getPages() {
		return pages;
	}

	public List<Option> getOptions() {
		return options;
	}
}
