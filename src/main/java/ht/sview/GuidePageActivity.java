/*
 * Shows one pager page per string of the guide array, and shows the enter button only on the last
 * page. The adapter and updateButton both read pages, which initData fills before it sets the
 * adapter.
 */
package ht.sview;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * The introduction pages shown on the first runs (from SplashActivity) and from the settings.
 * The button on the last page goes on to the viewer.
 */
public class GuidePageActivity extends BaseActivity {

    private ViewPager pager;
    private Button enterButton;
    private String[] pages;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_guide_page);
        pager = (ViewPager) findViewById(R.id.guide_pager);
        enterButton = (Button) findViewById(R.id.guide_enter);
    }

    @Override
    protected void initListeners() {
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterViewer();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateButton(position);
            }
        });
    }

    @Override
    protected void initData() {
        pages = getResources().getStringArray(R.array.shell_guide_pages);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so identity is the
                // match.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = LayoutInflater.from(GuidePageActivity.this)
                        .inflate(R.layout.item_guide_page, container, false);
                ((TextView) page.findViewById(R.id.guide_page_text)).setText(pages[position]);
                // The pager expects instantiateItem to add the page to the container; destroyItem
                // removes it again.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // onPageSelected does not fire for the first page shown, so the button state is set here.
        // With a single page the button shows at once; with an empty array it never shows.
        updateButton(0);
    }

    private void updateButton(int position) {
        enterButton.setVisibility(position == pages.length - 1 ? View.VISIBLE : View.GONE);
    }

    private void enterViewer() {
        Intent intent = new Intent(this, ASViewActivity.class);
        intent.setAction(SApplication.appDisplayName);
        startActivity(intent);
        // Finishing removes the guide from the back stack, so Back from the viewer does not return
        // here.
        finish();
    }
}
