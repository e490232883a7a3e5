package ht.sview.training.model;

import java.util.List;

/**
 * One Callouts element: duration and callout ids. Filled by ExamConfigParser.
 */
public class Callout {
	/**
	 * Kept as the raw text; no number is parsed here.
	 */
	private String duration;
	private List<String> calloutIds;

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setCalloutIds(List<String> calloutIds) {
		this.calloutIds = calloutIds;
	}
}
