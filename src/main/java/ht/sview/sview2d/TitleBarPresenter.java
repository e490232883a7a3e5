package ht.sview.sview2d;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ht.sview.R;
import ht.sview.account.HomeActivity;

/**
 * Title bar of SView2DActivity (R.id.sview2d_titlebar): the drawing's title and the return button.
 */
public class TitleBarPresenter extends BaseDialogLayer {
	public TextView titleText;

	public TitleBarPresenter(SView2DFrame frame) {
		this.frame = frame;
		View root = frame.getRootView();
		setContainer((ViewGroup) root.findViewById(R.id.sview2d_titlebar));
		titleText = (TextView) container.findViewById(R.id.svbase_textView_title);
		container.findViewById(R.id.sview2dreturn).setOnTouchListener(this);
	}

	@Override
	protected boolean onPressed(View view) {
		if (view.getId() == R.id.sview2dreturn) {
			finishOrShowHome();
		}
		return true;
	}

	/**
	 * Leaves the drawing. When the viewer was opened from outside the app (it is the root of its
	 * task), the home screen is shown first so the app is not left without a screen.
	 */
	public void finishOrShowHome() {
		Context context = frame.getContext();
		// Outside an Activity context the button does nothing.
		if (!(context instanceof Activity)) {
			return;
		}
		Activity activity = (Activity) context;
		if (activity.isTaskRoot()) {
			Intent intent = new Intent(activity, HomeActivity.class);
			// Brings an existing HomeActivity to the front instead of stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			activity.startActivity(intent);
		}
		// finish comes after startActivity, so the task still has the home screen when this one
		// closes.
		activity.finish();
	}
}
