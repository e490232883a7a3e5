/*
 * Adapts a list of installed-app package names for a list view, showing each app's label and icon.
 * getView looks up each package through the package manager. A package that cannot be found leaves
 * its row with the layout's defaults.
 */
package ht.sview.dialog;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ht.sview.R;

import java.util.ArrayList;

/**
 * 三方应用适配器
 */
public class AppListAdapter extends BaseAdapter {

	Context context;
	/**
	 * Each position maps directly to one package name, which getItem returns as is.
	 */
	ArrayList<String> packageNames;

	public AppListAdapter(Context context, ArrayList<String> packageNames) {
		this.packageNames = packageNames;
		this.context = context;
	}

	@Override
	public int getCount() {
		return packageNames.size();
	}

	@Override
	public Object getItem(int position) {
		return packageNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call inflates a new row instead of reusing a recycled
		// one.
		View view = LayoutInflater.from(context).inflate(R.layout.market_list_item, null);
		
		ImageView icon = (ImageView) view.findViewById(R.id.marketicon);
		TextView markerName = (TextView) view.findViewById(R.id.marketname);
		
		String pkgName = packageNames.get(position);
		
		try {
			// If the package is not installed, NameNotFoundException is thrown, the stack trace is
			// printed, and the row is returned without label or icon.
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(pkgName, 0);
			String name = (String) context.getPackageManager().getApplicationLabel(appInfo);
			icon.setBackground(appInfo.loadIcon(context.getPackageManager()));
			markerName.setText(name);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return view;
	}

}
