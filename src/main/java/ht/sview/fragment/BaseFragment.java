/*
 * Base fragment that, when its view is created, stores the host activity, the saved online id and
 * nickname, and the app-wide Volley request queue in public fields for subclasses to use.
 */
package ht.sview.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ht.sview.SApplication;
import ht.sview.util.PrefUtils;

public class BaseFragment extends Fragment{
	public Activity activity ;
	public String userToken = "";
	public String userName = "";
	public com.android.volley.RequestQueue appSession;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// These fields are filled only if a subclass's onCreateView calls this one; until then
		// userToken and userName are empty strings and the other two fields are null.
		activity = getActivity();
		this.userToken = PrefUtils.getOnlineId(activity);
		this.userName = PrefUtils.getNickName(activity);
		appSession = SApplication.getRequestQueue();
		android.util.Log.d("basefragment", getClass().getPackage().getName()+"/"+getClass().getSimpleName());
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
