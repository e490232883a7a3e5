/*
 * Offers three feedback buttons. The phone button dials the help line directly, and on Android 6.0
 * and later it first asks for CALL_PHONE at runtime and dials only once that is granted. The other
 * two buttons copy an account string to the clipboard so it can be pasted, then try to launch a
 * fixed messaging app.
 */
package ht.sview.fragment;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ht.sview.R;

/**
 * The feedback page inside PrivateManageActivity: the same three ways to reach the help desk as
 * the feedback dialogs of MyModelActivity and ModelDetailActivity (phone, WeChat, QQ).
 */
public class FeedbackFragment extends BaseFragment {

	/**
	 * Request code passed to requestPermissions and matched in onRequestPermissionsResult to
	 * recognise the phone permission result.
	 */
	private static final int REQUEST_CALL_PHONE = 123;
	/**
	 * Used both as the dialed number and as the text copied by the second button.
	 */
	private static final String PHONE = "10000000000";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_feedback, container, false);
		rootView.findViewById(R.id.feedbackbyphone).setOnClickListener(clickListener);
		rootView.findViewById(R.id.feedbackbyweixin).setOnClickListener(clickListener);
		rootView.findViewById(R.id.feedbackbyqq).setOnClickListener(clickListener);
		return rootView;
	}

	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.feedbackbyphone) {
				// Below Android 6.0 the permission is granted at install, so dialing goes ahead
				// without a runtime check.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getActivity(),
						Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
					// Calling the fragment's own requestPermissions routes the answer back to this
					// fragment's onRequestPermissionsResult.
					requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
				} else {
					callHelpDesk();
				}
			} else if (v.getId() == R.id.feedbackbyweixin) {
				copyAndOpenWeChat(PHONE);
			} else if (v.getId() == R.id.feedbackbyqq) {
				// The third button reuses the same copy-and-launch path with a different account
				// string.
				copyAndOpenWeChat("helpdesk_account");
			}
		}
	};

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The call is placed only when the first result is a grant; a denial or an empty result
		// array does nothing.
		if (requestCode == REQUEST_CALL_PHONE && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			callHelpDesk();
		}
	}

	private void callHelpDesk() {
		// ACTION_CALL dials immediately, without the confirmation step of the dialer, which is why
		// the permission is needed.
		startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + PHONE)));
	}

	private void copyAndOpenWeChat(String account) {
		ClipboardManager c = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard is set before the launch attempt, so the text is copied even when the app
		// cannot be opened.
		c.setText(account);
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// NEW_TASK starts the other app in its own task rather than on top of this activity's
		// stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"));
		// resolveActivity returns null when no installed activity matches the component, and then
		// nothing is started.
		if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
			startActivity(intent);
		}
	}
}
