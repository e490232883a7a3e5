package com.prirozo.conference.domain;

/** The annotation tool chosen in the document view. */
public class AnnotationType {

	private AnnotationResource resource;

	public AnnotationType(AnnotationResource resource) {
		// Kept by reference, not copied, and null is accepted.
		this.resource = resource;
	}
}
