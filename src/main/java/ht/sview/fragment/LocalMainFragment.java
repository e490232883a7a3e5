/*
 * Hosts two child pages in a ViewPager and keeps the home top bar's two labels colored to match
 * the selected page. Both child fragments are built once in the constructor and served by position
 * from one list. The adapter, getCurrentFragment and the pager therefore agree on the order: index
 * 0 is the grid page and index 1 the list page.
 */
package ht.sview.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ht.sview.R;
import ht.sview.account.HomeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's local tab: a pager with the sample models (page 0, gridFragment) and the
 * downloaded models (page 1, listFragment). The top bar's local/download labels follow the page.
 */
public class LocalMainFragment extends BaseFragment {

	public ViewPager viewPager;
	public LocalFileFragment2 gridFragment;
	public LocalFileFragment listFragment;
	private View rootView;
	/**
	 * Single source of pages; its order defines the page indices used throughout.
	 */
	private final List<Fragment> fragments = new ArrayList<Fragment>();

	public LocalMainFragment() {
		gridFragment = new LocalFileFragment2();
		listFragment = new LocalFileFragment();
		fragments.add(gridFragment);
		fragments.add(listFragment);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if (rootView == null) {
			// The inflated root is cached, so later calls to onCreateView reuse the same view
			// tree.
			rootView = inflater.inflate(R.layout.fragment_local_main, null);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			// A view can have only one parent, so the cached root is detached from an earlier
			// container before it is returned again.
			parent.removeView(rootView);
		}
		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		// The child fragment manager ties the pages to this fragment's lifecycle rather than to
		// the activity's.
		viewPager.setAdapter(new LocalPagerAdapter(getChildFragmentManager()));
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The top bar is a static field on HomeActivity and may not exist yet; in that
				// case the colors are left unchanged.
				if (HomeActivity.topBar == null) {
					return;
				}
				int gray = getResources().getColor(R.color.find_text_gray);
				// Page 0 makes the local label white and the download label gray; page 1 swaps the
				// two colors.
				HomeActivity.topBar.getLocalTv().setTextColor(position == 0 ? Color.WHITE : gray);
				HomeActivity.topBar.getDownTv().setTextColor(position == 0 ? gray : Color.WHITE);
			}
		});
		return rootView;
	}

	/**
	 * The page shown now (gridFragment before the pager exists).
	 */
	public Fragment getCurrentFragment() {
		// Before onCreateView has run there is no pager, so the first page is reported.
		if (viewPager == null) {
			return gridFragment;
		}
		return fragments.get(viewPager.getCurrentItem());
	}

	private class LocalPagerAdapter extends FragmentPagerAdapter {

		LocalPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}
}
