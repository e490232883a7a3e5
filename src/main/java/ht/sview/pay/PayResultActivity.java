/*
 * Shows a purchase result screen whose icon and button text come from the boolean intent extra
 * isSuccess. The result button and the back area share one click listener.
 */
package ht.sview.pay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ht.sview.R;

public class PayResultActivity extends Activity {

	Button resultButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payresult);
		initViews();
	}

	private void initViews() {
		((TextView) findViewById(R.id.svbase_textView_title)).setText(R.string.buyresult);
		resultButton = (Button) findViewById(R.id.btn_result);
		// A missing isSuccess extra reads as false, so the screen shows the failure icon and text
		// unless the caller explicitly passes true.
		if(getIntent().getBooleanExtra("isSuccess", false)){
			findViewById(R.id.iv_result).setBackgroundResource(R.drawable.paysuccess);
			resultButton.setText(R.string.buyresultsuccess);
		}else{
			findViewById(R.id.iv_result).setBackgroundResource(R.drawable.payfail);
			resultButton.setText(R.string.buyresultfail);
		}
		resultButton.setOnClickListener(clickListener);
		findViewById(R.id.relativeLayout_back).setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			default:
				break;
			}

		}
	};

}
