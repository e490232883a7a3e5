/*
 * Rotates AdInfo titles through a TextSwitcher and opens the ad's page when the shown title is
 * tapped. setAds stores the list and, for more than one ad, starts a Handler loop in which
 * rotateTask advances currentIndex every 3000 ms and reposts itself through startRotation. The
 * click listener reads the same currentIndex as the rotation. startRotation and stopRotation do
 * nothing while the list holds one ad or none.
 */
package ht.sview.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.uuch.adlibrary.bean.AdInfo;

import ht.sview.R;
import ht.sview.activity.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

public class AdBannerSwitcher {

	private Context context;
	private TextSwitcher textSwitcher;
	private int currentIndex = 0;
	private Handler handler = new Handler();
	private boolean running = false;
	private List<AdInfo> ads = new ArrayList<AdInfo>();


	public AdBannerSwitcher(Context context, TextSwitcher textSwitcher) {
		this.context = context;
		this.textSwitcher = textSwitcher;
		setupSwitcher();
	}

	private void setupSwitcher() {
		textSwitcher.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom));
		textSwitcher.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_top));
		textSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				TextView textView = new TextView(context);
				textView.setSingleLine();
				textView.setTextSize(14);
				textView.setTextColor(Color.parseColor("#000000"));
				textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
				textView.setSingleLine();
				textView.setGravity(Gravity.CENTER_VERTICAL);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				params.gravity = Gravity.CENTER;
				textView.setLayoutParams(params);
				textView.setPadding(10, 0, 25, 0);
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							// The modulo keeps the index in range; on an empty list it throws, and
							// the catch below prints the exception.
							String pageUri = ads.get(currentIndex % ads.size()).a();
							String webUrl = ads.get(currentIndex % ads.size()).c();

							// With no a() value, c() opens in WebViewActivity under the extra key
							// "weburl"; otherwise a() is used as a class name inside the ht.sview
							// package.
							if(pageUri == null|"".equals(pageUri)){
								Intent intent=new Intent(context, WebViewActivity.class);
                                intent.putExtra("weburl",webUrl);
                                context.startActivity(intent);
							}else{

								Intent i = new Intent();
								i.setClassName("ht.sview",pageUri);
								context.startActivity(i);
							}

						}catch (Exception e){
							e.printStackTrace();
						}
					}
				});
				return textView;
			}
		});

	}

    public void startRotation() {
		if(ads.size()>1) {
			// Removing first keeps a single pending rotateTask, since run() calls this method
			// again each cycle.
			handler.removeCallbacks(rotateTask);
			running = true;
			handler.postDelayed(rotateTask, 3000);
		}
    }

  public void stopRotation() {
		if(ads.size()>1) {
			running = false;
			handler.removeCallbacks(rotateTask);
		}
    }

    /**
     * Each run shows the next ad and reschedules itself, so the loop continues until running is
     * cleared or the list is empty.
     */
    private Runnable rotateTask = new Runnable() {
        @Override
        public void run() {
            if (running && ads.size() > 0) {
				currentIndex++;
				textSwitcher.setText(ads.get(currentIndex % ads.size()).b());
				// Example with 3 ads: the index runs 1, 2, 3 and shows ads 1, 2, 0; then 3 is
				// reset to 0, so the next tick shows ad 1.
				if(currentIndex==ads.size())
					currentIndex = 0;
				startRotation();
			}
        }
    };

	public void setAds(List<AdInfo> ads) {
		this.ads = ads;

		if(this.ads.size()==1){
			String title = this.ads.get(0).b();
			textSwitcher.setText(title);
			currentIndex = 0;
		}

		if(this.ads.size()>1){
			// The first title appears after 1000 ms and resets the index, while rotation begins
			// 3000 ms from now, so ad 0 shows from about 1 s until ad 1 replaces it at 3 s.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					String title = AdBannerSwitcher.this.ads.get(0).b();
					textSwitcher.setText(title);
					currentIndex = 0;
				}
			}, 1000);
			textSwitcher.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom));
			textSwitcher.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_top));
			startRotation();
		}
	}

}
