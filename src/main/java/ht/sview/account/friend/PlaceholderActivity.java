/*
 * An activity whose three BaseActivity hooks are all empty, so it sets no layout and loads no
 * data.
 */
package ht.sview.account.friend;

import android.os.Bundle;

import ht.sview.BaseActivity;

public class PlaceholderActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initListeners() {

	}

	@Override
	protected void initData() {

	}

}
