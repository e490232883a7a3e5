/*
 * Displays an image file whose path arrives in the "imgPath" intent extra. If the file is missing
 * or cannot be decoded, it shows a message and finishes; tapping the image also closes the screen.
 */
package ht.sview.repair;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import ht.svbase.util.UIHelper;
import ht.sview.widget.BaseActivity;

import java.io.File;

public class ShowImgActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Requires an extras bundle on the intent; if there is none, getExtras returns null and
		// this line throws.
		String path = this.getIntent().getExtras().getString("imgPath");
		
		Bitmap bitmap = loadBitmap(path);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			// finish() does not stop onCreate, so the click listener below is still attached.
			UIHelper.showMessage("热点文件损坏!");
			finish();
		}
        
        imageView.setClickable(true);
        imageView.setOnClickListener(new View.OnClickListener() {
        	
            @Override
            public void onClick(View view) {
                finish();
            }
        });
	}

	public Bitmap loadBitmap(String path) {
		File f = new File(path);
		// A missing file yields null without decoding. An existing file that BitmapFactory cannot
		// decode also yields null.
		if (f.exists()) {
			return BitmapFactory.decodeFile(path);
		} else {
			return null;
		}
	}
}
