/*
 * A FrameLayout title bar for an SView that inflates a layout resource looked up by name and shows
 * text in a TextView from that layout. The constructor calls init, so the TextView exists before
 * getTitle or setTitle is used.
 */
package ht.svbase.views;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import ht.svbase.util.ResUtil;

public class SViewTitlebar extends FrameLayout {
	private SView sview;
	View view;
	private TextView textView;
	
	public SViewTitlebar(SView sview) {
		super(sview.getContext());
		this.sview = sview;
		init();
	}
	
	public void clear() {
		// Clearing sets empty text; the bar itself stays in place.
		setTitle("");
	}
	
	public SView getSiew() {
		return sview;
	}

	public String getTitle() {
		return textView.getText().toString();
	}

	public TextView getView() {
		return textView;
	}
	
	public void init() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// The layout and view IDs are looked up by name through ResUtil at run time, so these
		// names must exist in the app's resources.
		view = inflater.inflate(ResUtil.getLayoutId(getContext(), "svbase_titlebar"), null);
		addView(view);
		textView = (TextView)view.findViewById(ResUtil.getId(getContext(), "svbase_textView_title"));
	}
	
	public void setTitle(String string) {
		textView.setText(string);
	}
}
