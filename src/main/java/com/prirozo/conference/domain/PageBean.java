/*
 * Holds one page of a shared document: the ids tying it to its document, the image size, the raw
 * bytes and their length, the decoded Bitmap, two step counters, and the annotations drawn on it.
 * The annotation list is created with the object and never replaced, so getAnnotations returns the
 * live list that addAnnotation and removeAllAnnotation change.
 */
package com.prirozo.conference.domain;

import android.graphics.Bitmap;

import java.util.ArrayList;

/** One page of a shared document: the raw image bytes, the decoded bitmap and its annotations. */
public class PageBean {

	private int docID;
	private int pageID;
	private int width;
	private int height;
	/**
	 * Byte count supplied with the data; nothing checks it against rawDate's length.
	 */
	private int length;
	/**
	 * Stored by reference, not copied, and kept separate from the decoded bitmap in data.
	 */
	private byte[] rawDate;
	private Bitmap data;
	private long currentStep;
	private long stepCount;
	private ArrayList<AnnotationBean> annotations = new ArrayList<AnnotationBean>();

	public int getDocID() {
		return docID;
	}

	public void setDocID(int docID) {
		this.docID = docID;
	}

	public int getPageID() {
		return pageID;
	}

	public void setPageID(int pageID) {
		this.pageID = pageID;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public byte[] getRawDate() {
		return rawDate;
	}

	public void setRawDate(byte[] rawDate) {
		this.rawDate = rawDate;
	}

	public Bitmap getData() {
		return data;
	}

	public void setData(Bitmap data) {
		this.data = data;
	}

	public long getCurrentStep() {
		return currentStep;
	}

	public void setCurrentStep(long currentStep) {
		this.currentStep = currentStep;
	}

	public long getStepCount() {
		return stepCount;
	}

	public void setStepCount(long stepCount) {
		this.stepCount = stepCount;
	}

	public ArrayList<AnnotationBean> getAnnotations() {
		return annotations;
	}

	public void addAnnotation(AnnotationBean annotation) {
		annotations.add(annotation);
	}

	public void removeAllAnnotation() {
		// Empties the list in place, so a reference obtained earlier from getAnnotations also
		// becomes empty.
		annotations.clear();
	}
}
