/*
 * Describes one shared document (id, title, type, page count and page size) and keeps a reference
 * to the one page currently loaded. It is Serializable, but the page field is transient and comes
 * back null after deserialization.
 */
package com.prirozo.conference.domain;

import java.io.Serializable;

/** A shared document and the page of it now held. */
public class DocBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int docID;
	private String title;
	private int type;
	private int pageCount;
	private int pageWidth;
	private int pageHeight;
	private boolean local;
	/**
	 * Transient because PageBean does not implement Serializable; without this, serializing a
	 * document that holds a page would throw NotSerializableException.
	 */
	private transient PageBean page;

	public int getDocID() {
		return docID;
	}

	public void setDocID(int docID) {
		this.docID = docID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public int getPageWidth() {
		return pageWidth;
	}

	public void setPageWidth(int pageWidth) {
		this.pageWidth = pageWidth;
	}

	public int getPageHeight() {
		return pageHeight;
	}

	public void setPageHeight(int pageHeight) {
		this.pageHeight = pageHeight;
	}

	public boolean isLocal() {
		return local;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}

	public PageBean getPage() {
		return page;
	}

	public void setPage(PageBean page) {
		this.page = page;
	}

	/** Drops the page held, with its bitmap. */
	public void removePage() {
		// Only clears the reference. The bitmap is not recycled here, so its memory is freed once
		// nothing else refers to the page.
		page = null;
	}
}
