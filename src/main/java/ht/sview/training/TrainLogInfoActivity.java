/*
 * Shows, in a dialog-sized window, the exam log records of the type passed in the intent's "Type"
 * extra. The special value "empty" shows a no-log message instead of the list. onCreate must set
 * the layout before bindViews looks up views, and bindViews must run before showLogs uses them.
 */
package ht.sview.training;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import ht.sview.frame.SviewResources;
import ht.svbase.util.UIHelper;

public class TrainLogInfoActivity extends Activity implements View.OnClickListener {
	private ListView logList;
	private TextView noLogText;
	private View closeButton;
	private LogAdapter adapter;
	private String type;
	private LogFileStore logStore = null;

	/**
	 * Created lazily on first use and reused afterwards.
	 */
	public LogFileStore getLogStore() {
		if (this.logStore == null) {
			this.logStore = new LogFileStore(this);
		}
		return this.logStore;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(SviewResources.LayoutResources.sview_train_loginfo_activity);
		// If the extra is missing, type is null and showLogs throws.
		this.type = getIntent().getStringExtra("Type");

		adjustWindowSize();

		bindViews();

		showLogs();
	}

	/**
	 * Resizes the window only on a pad. For a 2560×1600 display, the height becomes
	 * (int)(2560*0.7)=1792 and the width becomes (int)(1600*0.8)=1280. Other devices keep the
	 * layout's size.
	 */
	public void adjustWindowSize() {
		WindowManager.LayoutParams p = getWindow().getAttributes();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		if (UIHelper.isPad(dm)) {
			p.height = (int) (dm.widthPixels * 0.7D);
			p.width = (int) (dm.heightPixels * 0.8D);
			getWindow().setAttributes(p);
		}
	}

	public void bindViews() {
		this.logList = ((ListView) findViewById(SviewResources.IdResources.loginfo_list));
		this.noLogText = ((TextView) findViewById(SviewResources.IdResources.nolog_textview));
		this.closeButton = findViewById(SviewResources.IdResources.id_close_log_button);
		this.closeButton.setOnClickListener(this);
	}

	public void showLogs() {
		if (!this.type.equals("empty")) {
			this.noLogText.setVisibility(View.GONE);
			this.logList.setVisibility(View.VISIBLE);
			// The whole file is read and parsed on the UI thread, and each call builds a new
			// adapter.
			this.adapter = new LogAdapter(getLogStore().loadLogs(this.type));
			this.logList.setAdapter(this.adapter);
		} else {
			this.noLogText.setVisibility(View.VISIBLE);
			this.logList.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// The close button is the only view registered with this listener.
		if (v.getId() == SviewResources.IdResources.id_close_log_button)
			finish();
	}
}
