/*
 * Pages between the download list and the upload list of the cloud space. A ViewPager holds the
 * two fragments, and the two tab labels follow it both ways: a tab tap moves the pager, and a page
 * change calls selectTab to mark the matching tab.
 */
package ht.sview.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import ht.sview.R;
import ht.sview.fragment.ModelDownloadFragment;
import ht.sview.fragment.ModelDownloadFragment2;

/**
 * The cloud space's transfer list (MyModelActivity, or a transfer push): downloads on page 0
 * (ModelDownloadFragment) and uploads on page 1 (ModelDownloadFragment2), chosen by the two tab
 * labels or by swiping.
 */
public class ModelTransferActivity extends AppCompatActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private TextView downloadTab;
    private TextView uploadTab;
    /**
     * Both fragments are built with the activity; FragmentPagerAdapter asks getItem only for
     * positions it has no attached fragment for.
     */
    private final Fragment[] pages = {new ModelDownloadFragment(), new ModelDownloadFragment2()};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_model_transfer);
        cn.ui.statusbar.util.StatusBarHelper.setColor(this, ContextCompat.getColor(this, R.color.theme_color));

        findViewById(R.id.image_back).setOnClickListener(this);
        downloadTab = (TextView) findViewById(R.id.tv_tab_download);
        uploadTab = (TextView) findViewById(R.id.tv_tab_upload);
        downloadTab.setOnClickListener(this);
        uploadTab.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new TransferPagerAdapter(getSupportFragmentManager()));
        // Keeps the tabs in step with swipes as well as with tab taps.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // The page listener does not fire for the first page, so the download tab is marked by
        // hand.
        selectTab(0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.image_back) {
            finish();
        } else if (id == R.id.tv_tab_download) {
            // A changed page fires onPageSelected, which then highlights the tab.
            viewPager.setCurrentItem(0);
        } else if (id == R.id.tv_tab_upload) {
            viewPager.setCurrentItem(1);
        }
    }

    private void selectTab(int position) {
        // Exactly one tab is marked for positions 0 and 1.
        downloadTab.setSelected(position == 0);
        uploadTab.setSelected(position == 1);
    }

    private class TransferPagerAdapter extends FragmentPagerAdapter {

        TransferPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The position is 0 or 1, matching getCount.
            return pages[position];
        }

        @Override
        public int getCount() {
            return pages.length;
        }
    }
}
