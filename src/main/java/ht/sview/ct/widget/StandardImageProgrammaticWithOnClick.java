/*
 * Activity that shows the bitmap of the picture at index curIndex in the application's
 * getPictureListW list, and closes when the image is tapped.
 */
package ht.sview.ct.widget;

import android.os.Bundle;
import android.view.View;

import ht.sview.SApplication;
import ht.sview.bean.CTPictureBean;
import ht.sview.widget.BaseActivity;

public class StandardImageProgrammaticWithOnClick extends BaseActivity {
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// curIndex arrives as a string extra, so a missing or non-numeric value makes parseInt
		// throw.
		int curIndex = Integer.parseInt(getIntent().getStringExtra("curIndex"));
		
		imageView.setImageBitmap(((CTPictureBean) SApplication.getInstance().getPictureListW().get(curIndex)).getBintmap());
		imageView.setClickable(true);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	
}
