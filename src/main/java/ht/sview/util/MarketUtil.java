package ht.sview.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import ht.svbase.util.UIHelper;
import ht.sview.R;
import ht.sview.dialog.AppListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MarketUtil {

	private static final String TAG = "MarketUtil";

	/**
	 * Shared by all chooser dialogs and never reset, so confirming without tapping an item uses
	 * the position last picked in any earlier dialog, or 0 at first.
	 */
	static int selectedPosition = 0;

	public static void openMarket(final Context context) {
		ArrayList<String> packages = findMarketPackages(context);

		// 没有应用市场列表，不指定市场直接跳转
		if (packages == null) {
			try {
				PackageInfo packageinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				// An empty market package makes startMarket leave the intent unbound, so the
				// system resolves the market URI itself.
				startMarket(packageinfo.packageName, "");
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		// 只有一个应用市场，直接跳转
		else if (packages.size() == 1) {
			try {
				PackageInfo packageinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				String marketPackage = packages.get(0);
				startMarket(packageinfo.packageName, marketPackage);
			} catch (PackageManager.NameNotFoundException e) {
			}
		} else {
			// 有多个应用市场，弹框
			final ArrayList<String> list = packages;
			// Posting to the main looper builds the dialog on the UI thread, whatever thread
			// openMarket was called on.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					showMarketChooser(context, list);
				}
			});
		}
	}

	private static void showMarketChooser(final Context context, final ArrayList<String> packageNames) {
		// show() runs before setContentView so the custom view replaces the content of a window that
		// already exists.
		final AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).create();
		dialog.show();
		// 设置自定义的内容
		View view = LayoutInflater.from(context).inflate(R.layout.sview_dialog_market_list, null);
		GridView marketlist = (GridView) view.findViewById(R.id.marketlist);
		TextView sure = (TextView) view.findViewById(R.id.tv_evaluate_sure);
		TextView cancel = (TextView) view.findViewById(R.id.tv_evaluate_cancel);
		marketlist.setVisibility(View.VISIBLE);
		AppListAdapter listAdapter = new AppListAdapter(context, packageNames);
		marketlist.setAdapter(listAdapter);
		marketlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				selectedPosition = position;
			}
		});

		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				try {
					PackageInfo packageinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
					// The bounds check guards against a selectedPosition left over from an earlier
					// dialog that listed more stores.
					if (packageNames != null && selectedPosition < packageNames.size() && selectedPosition >= 0) {
						String marketPackage = packageNames.get(selectedPosition);
						startMarket(packageinfo.packageName, marketPackage);
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// 设置对话框的内容
		dialog.setContentView(view);
	}

	/**
	 * 查找所有应用市场
	 * 
	 * @param context
	 * @return 应用市场的包名列表
	 */
	public static ArrayList<String> findMarketPackages(Context context) {
		ArrayList<String> packages = new ArrayList<String>();
		if (context != null) {
			Uri uri = Uri.parse("market://details?netID=" + context.getPackageName());
			// GET_RESOLVED_FILTER asks the package manager to include the matching intent filter
			// in each ResolveInfo; only the activity's package name is used below.
			List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_VIEW, uri), PackageManager.GET_RESOLVED_FILTER);

			if (resolveInfos != null && resolveInfos.size() != 0) {
				ActivityInfo app = null;

				int size = resolveInfos.size();
				for (int i = 0; i < size; i++) {
					try {
						app = resolveInfos.get(i).activityInfo;
					} catch (Exception e) {
						app = null;
						e.printStackTrace();
					}

					// Each resolved activity adds its package name, so two matching activities
					// from one package add that name twice.
					if (!TextUtils.isEmpty(app.packageName)) {
						packages.add(app.packageName);
					}
				}
			}
		}
		return packages;
	}

	/**
	 * Returns the entries of packages that are installed, in the order given. The inner loop stops
	 * at the first match, so each input entry adds at most one result, though duplicate inputs
	 * repeat. The cost is the input size times the number of installed packages.
	 */
	public static ArrayList<String> filterInstalledPackages(Context context, ArrayList<String> packages) {
		ArrayList<String> installedpackages = new ArrayList<String>();
		if (context != null && packages != null && packages.size() != 0) {
			List<PackageInfo> otherAppsinstalled = context.getPackageManager().getInstalledPackages(0);
			int packagesize = otherAppsinstalled.size();
			int filterpackagesize = packages.size();
			for (int i = 0; i < filterpackagesize; i++) {
				for (int j = 0; j < packagesize; j++) {
					String compareString = packages.get(i);
					String installedPackage = "";
					try {
						// A package whose applicationInfo is null throws here; the empty default
						// then makes the check below skip it.
						installedPackage = otherAppsinstalled.get(j).applicationInfo.packageName;
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (!TextUtils.isEmpty(installedPackage) && installedPackage.equals(compareString)) {
						installedpackages.add(installedPackage);
						break;
					}
				}
			}
		}
		return installedpackages;
	}

	/**
	 * Uses UIHelper's default context rather than a caller's, so FLAG_ACTIVITY_NEW_TASK is added
	 * to allow starting from a non-activity context; failures are printed and not reported.
	 */
	public static void startMarket(String packageName, String marketPackage) {
		Uri uri = Uri.parse("market://details?id=" + packageName);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (!TextUtils.isEmpty(marketPackage)) {
			intent.setPackage(marketPackage);
		}
		try {
			Context context = UIHelper.getDefaultContext();
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean startMarketWithPackage(Context context, String packageName, String marketPackage) {
		boolean success = true;
		Uri uri = Uri.parse("market://details?id=" + packageName);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Only null leaves the intent unbound here; unlike in startMarket, an empty string is
		// passed on to setPackage.
		if (marketPackage != null) {
			intent.setPackage(marketPackage);
		}
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			success = false;
			e.printStackTrace();
		}

		return success;
	}

	/**
	 * The rateOn helpers that use startMarketWithPackage differ only in the fixed store package
	 * they bind the intent to, and each returns false if that store cannot be started.
	 */
	public static boolean rateOnTencent(Context context, String packageName) {
		return startMarketWithPackage(context, packageName, "com.tencent.android.qqdownloader");
	}

	public static boolean rateOnQihoo(Context context, String packageName) {
		return startMarketWithPackage(context, packageName, "com.qihoo.appstore");
	}

	public static boolean rateOnWandoujia(Context context, String packageName) {
		return startMarketWithPackage(context, packageName, "com.wandoujia.phoenix2");
	}

	public static boolean rateOnXiaomi(Context context, String packageName) {
		return startMarketWithPackage(context, packageName, "com.xiaomi.market");
	}

	public static boolean rateOnMeizu(Context context, String packageName) {
		return startMarketWithPackage(context, packageName, "com.meizu.mstore");
	}

	public static boolean rateOnSamsung(Context context, String itemId) {
		boolean success = true;
		// Opens a web URL keyed by an item id, bound to a store package. It catches only
		// ActivityNotFoundException, so other exceptions propagate to the caller.
		Uri marketUri = Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId=" + itemId);
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
		marketIntent.setPackage("com.sec.android.app.samsungapps");
		marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(marketIntent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			success = false;
		}

		return success;
	}

	public static boolean rateOnSonySelect(Context context, String packageName) {
		boolean success = true;
		// No package is set, so any handler of this http link, such as a browser, may open it.
		Uri marketUri = Uri.parse("http://m.sonyselect.cn/" + packageName);
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
		marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(marketIntent);
		} catch (Exception e) {
			success = false;
			e.printStackTrace();
		}

		return success;
	}
}
