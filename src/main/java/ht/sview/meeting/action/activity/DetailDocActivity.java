/*
 * Shows the image file named by the picPath extra, with a close button, decoding it at reduced
 * resolution so its width lands near 1080 pixels. calculateInSampleSize gives a power-of-two
 * sample size for a target width and height.
 */
package ht.sview.meeting.action.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import ht.sview.R;

import java.io.FileInputStream;

public class DetailDocActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doc_detail);
		// Any failure, such as a missing or unreadable file, is swallowed and the image view is
		// left empty.
		try {
			String picPath = getIntent().getStringExtra("picPath");
			ImageView iamgeView = (ImageView) this.findViewById(R.id.id_pic);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// 这个isjustdecodebounds很重要
			options.inJustDecodeBounds = true;
			Bitmap bm = BitmapFactory.decodeStream(new FileInputStream(picPath),
					null, options);
			// 获得这个图片的宽
			int fileWidth = options.outWidth;
			// 计算缩放比例
			// 为了防止浪费内存，不必把每一个像素点都照顾到，可以抽取一部分像素点进行显示
			int scale = (int) Math.ceil(fileWidth/1080F);
			if (scale > 1) {
				options.inSampleSize = scale;
			}
			options.inJustDecodeBounds = false;
			bm = BitmapFactory.decodeStream(new FileInputStream(picPath), null,
					options);
			iamgeView.setImageBitmap(bm);
		} catch (Exception e) {
		}
		this.findViewById(R.id.id_close_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DetailDocActivity.this.finish();
			}
		});
	}
	
	public int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		// For example, 4000 x 3000 against 1000 x 750 halves to 2000 x 1500, both over the target,
		// so the size doubles to 2. Then 1000 is not over 1000, so 2 is returned. Images within
		// the target return 1.
		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = height / 2;
			final int widthRatio = width / 2;
			// 保证最终图片的宽和高一定都会大于等于目标的宽和高。
			while (heightRatio / inSampleSize > reqHeight && widthRatio / inSampleSize > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	protected void onPause() {
		super.onPause();	
	}
}
