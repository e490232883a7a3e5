package ht.sview.meeting.action.activity;

import android.app.Activity;
import android.view.View;

/**
 * Base of the in-meeting screens. A screen started as an Activity is its own activity; a panel
 * built inside another screen (ConferenceVideoPanel) is given that screen and works through it,
 * giving its content with createView.
 */
public class BaseConfActivity extends Activity {

	/**
	 * Always the activity to work through: this object for a screen, the host for a panel.
	 */
	protected Activity activity;

	public BaseConfActivity() {
		activity = this;
	}

	public BaseConfActivity(Activity activity) {
		// Panel form: calls go through the host activity given here.
		this.activity = activity;
	}

	/** The content of a panel; a screen sets its own content and has none to give. */
	public View createView() {
		return null;
	}
}
