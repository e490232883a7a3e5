package com.prirozo.conference.domain;

/** Resources an annotation type draws with. */
public class AnnotationResource {

	/**
	 * Has no state, so any two instances are interchangeable.
	 */
	public AnnotationResource() {
	}
}
