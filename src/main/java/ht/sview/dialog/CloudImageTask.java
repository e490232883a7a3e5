package ht.sview.dialog;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import ht.sview.util.HttpHelper;

public class CloudImageTask extends AsyncTask<String, Integer, String> {
	private ImageView imageView;
	private String imagePath;
	
	/**
	 * An empty argument makes the background step return imagePath without a check.
	 */
	public static void loadImage(ImageView imageView, String imagePath){
		CloudImageTask task = new CloudImageTask(imageView, imagePath);
		task.execute("");
	}

	/**
	 * The fallback path is shown only if it can be downloaded from imagePath into that path. Otherwise
	 * nothing is shown.
	 */
	public static void loadImageWithFallback(ImageView imageView, String fallbackPath, String imagePath){
		CloudImageTask task = new CloudImageTask(imageView, fallbackPath);
		task.execute(imagePath);
	}
	
	public CloudImageTask(ImageView imgView, String imgPath) {
		super();
		this.imageView = imgView;
		this.imagePath = imgPath;
		
		Log.e("CloudImageDownload", imgPath);
	}
	
	/**
	 *
	 * 用于在执行完后台任务后更新UI，显示结果
	 *
	 */
	@Override
	protected void onPostExecute(String result) {
		// A null or empty result leaves the current image in place.
		if(result !=null && result.length() != 0){
			try {
				imageView.setImageURI(Uri.parse(result));
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
	}

	@Override
	protected String doInBackground(String... imagePaths) 
	{
		String originImage = imagePaths[0].toString();
		// This is a reference comparison, so only the literal "" passed by loadImage matches. An
		// equal empty string built elsewhere goes to the download instead.
		if (originImage == ""){
			return this.imagePath;
		}else{
			boolean ret = HttpHelper.downloadFile(this.imagePath, originImage);
			return ret ? this.imagePath : null;
		}
	}
}
