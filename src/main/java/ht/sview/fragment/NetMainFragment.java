/*
 * Hosts the network module as a two-page ViewPager, with the cloud file page at index 0 and the
 * trends page at index 1. onCreateView inflates the layout once and keeps it, then takes the sort
 * and share buttons from the host HomeActivity's top bar, so the host must be a HomeActivity whose
 * topBar is already set. setupViews builds both pages, hides the marquee when its close icon is
 * tapped, and adds a page listener that keeps the host's segment control and top-bar text colors
 * in step with the selected page.
 */
package ht.sview.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import ht.sview.R;
import ht.sview.account.HomeActivity;
import ht.sview.activity.PublishTrendActivity;
import ht.sview.util.LocaleUtil;
import ht.sview.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 网络模块页面
 */
public class NetMainFragment extends BaseFragment {

	public static Fragment currentFragment;
	public NetFileFragment cloudFragment;
	private View rootView;
	private Activity hostActivity;
	List<Fragment> fragments = new ArrayList<Fragment>();
	private Fragment secondFragment;
	private static final String mobType = "mob";
	private boolean initialized;
	private ImageButton sortButton;
	private ImageButton shareButton;
	private String language;
	/**
	 * Static, so every instance shares it, and setupViews overwrites it each time a view is
	 * created.
	 */
	private static FragmentManager fragmentManager;
	public ViewPager viewPager;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		hostActivity=getActivity();
		// The inflated view is kept across calls, so a recreated view reuses the same tree, while
		// the lookups and listeners below are set up again on each call.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_net_main, null);
		}
		viewPager=(ViewPager) rootView.findViewById(R.id.viewpager);
		hostActivity= getActivity();
		// The cast throws ClassCastException if any other activity hosts this fragment.
		HomeActivity homeActivity = (HomeActivity) hostActivity;
		sortButton=(ImageButton) (homeActivity.topBar).findViewById(R.id.topbar_sort);
		shareButton=(ImageButton) (homeActivity.topBar).findViewById(R.id.share_fabu);

		setupViews();
		return rootView;
	}
	
	
	private void setupViews() {
		// From API 17 the child manager is taken; below that, the manager of the enclosing
		// activity or fragment is taken.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			fragmentManager = getChildFragmentManager();
		} else {
			fragmentManager = getFragmentManager();
		}
		TextView textView=(TextView) rootView.findViewById(R.id.tv_pmd);
		// A TextView set to marquee ellipsize only scrolls while it is selected.
		textView.setSelected(true);
		textView.setTextColor(getResources().getColor(R.color.marqueeColor));
		
		// Only when an online id is stored, a locale containing "zh" gives "0" and any other gives
		// "1"; otherwise language keeps its earlier value, which starts as null.
		if(!TextUtils.isEmpty(PrefUtils.getOnlineId(hostActivity))){
			if(LocaleUtil.getLanguage(hostActivity).contains("zh")){
				language="0";
			}else{
				language="1";
			}
		}
		rootView.findViewById(R.id.iv_marqueeclose).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rootView.findViewById(R.id.ll_marquee).setVisibility(View.GONE);
				
			}
		});
		// Each call replaces the list with two new pages, so a repeated onCreateView keeps it at
		// two entries.
		fragments.clear();
		cloudFragment = new NetFileFragment();
		secondFragment =new NetTrendsFragment();
		fragments.add(cloudFragment);
		fragments.add(secondFragment);
		// The adapter reads the fragments list on each call, so its page count follows the list
		// size, which is two here.
		HomePagerAdapter adapter=new HomePagerAdapter(
				getChildFragmentManager());
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}

			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageSelected(int position) {
				// Page 0 hides both buttons, shows search and whitens the module title; any other
				// position shows the share button, hides search and whitens the share title.
				if (position==0) {
					if(((HomeActivity) hostActivity).segmentView!=null)
					{
						((HomeActivity) hostActivity).segmentView
								.selectCloudTab();
					}
					sortButton.setVisibility(View.GONE);
					shareButton.setVisibility(View.GONE);
					HomeActivity homeActivity = (HomeActivity) hostActivity;
					(homeActivity.topBar).setSearchVisible(true);
					(homeActivity.topBar).getModuleTv().setTextColor(Color.WHITE);
					(homeActivity.topBar).getShareTv().setTextColor(getResources().getColor(R.color.find_text_gray));
				}else {
					if(((HomeActivity) hostActivity).segmentView!=null)
					{
						((HomeActivity) hostActivity).segmentView
								.selectTrendsTab();
					}
					sortButton.setVisibility(View.GONE);
					shareButton.setVisibility(View.VISIBLE);
					// A new listener is set each time page 1 is selected and replaces the previous
					// one, so a tap starts PublishTrendActivity once.
					shareButton.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(hostActivity, PublishTrendActivity.class);
							startActivity(intent);
							
						}
					});
					HomeActivity homeActivity = (HomeActivity) hostActivity;
					(homeActivity.topBar).getModuleTv().setTextColor(getResources().getColor(R.color.find_text_gray));
					(homeActivity.topBar).getShareTv().setTextColor(Color.WHITE);
					(homeActivity.topBar).setSearchVisible(false);
				}
			}
		});
	}

	
	 @Override
     public void onResume() {
             super.onResume();
     }
	 
	 @Override
	 public void onPause() {
		 super.onPause();
		
	}
	 
		/**
		 * Serves pages straight from the outer fragments list, so getItem throws
		 * IndexOutOfBoundsException for any position outside 0 to size minus one.
		 */
		private class HomePagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

			public HomePagerAdapter(FragmentManager fm) {
				super(fm);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int pos) {
				return fragments.get(pos);
			}
		}


		
}
