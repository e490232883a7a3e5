/*
 * Binds a list of like records to list rows, one row per LikeBean. Each row shows the liker's
 * avatar, nickname and like date, plus the liked share's preview image, file name, formatted size
 * and description. Row views are recycled through a LikesHolder stored in the view's tag. Images
 * load asynchronously through Volley, using the application-wide request queue.
 */
package ht.sview.push.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.api.BitmapCache;
import ht.sview.bean.LikeBean;
import ht.sview.util.FileSizeFormatter;
import ht.sview.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class LikesAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this with the caller's list without copying it. Changes the caller
	 * makes to that list later show up in the adapter.
	 */
	List<LikeBean> likeBeans = new ArrayList<>();

	private RequestQueue requestQueue;

	public LikesAdapter(List<LikeBean> likeBeans) {
		this.likeBeans = likeBeans;
		requestQueue = SApplication.getRequestQueue();
	}

	@Override
	public int getCount() {
		return likeBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return likeBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable across list changes.
		return position;
	}

	/**
	 * --ImageView --TextView --TextView --ImageView --TextView --TextView --TextView
	 */

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		LikesHolder likesHolder;
		// A fresh row is inflated and its child views are looked up once into a holder. Recycled
		// rows reuse that holder from the tag.
		if (convertView == null) {
			view = View.inflate(parent.getContext(), R.layout.item_msg_like_list, null);
			likesHolder = new LikesHolder();
			likesHolder.likeUserHeader = (CircleImageView) view.findViewById(R.id.user_header);
			likesHolder.likeUserName = (TextView) view.findViewById(R.id.user_nickname);
			likesHolder.likeDate = (TextView) view.findViewById(R.id.like_date);
			likesHolder.preModel = (ImageView) view.findViewById(R.id.share_pre_modle);
			likesHolder.modelName = (TextView) view.findViewById(R.id.sharemodle_filename);
			likesHolder.modelSize = (TextView) view.findViewById(R.id.sharemodel_size);
			likesHolder.modelDes = (TextView) view.findViewById(R.id.sharemodel_des);

			view.setTag(likesHolder);
		} else {
			view = convertView;
			likesHolder = (LikesHolder) view.getTag();
		}

		LikeBean likeBean = likeBeans.get(position);
		if (likeBean != null) {

			// With no photo URL the default icon is set directly. Otherwise the same icon is the
			// placeholder and the error image while the URL loads.
			if (likeBean.getPhoto() != null) {
				// 设置用户头像
				ImageLoader mImageLoader = new ImageLoader(requestQueue, new BitmapCache());
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(likesHolder.likeUserHeader,
						R.drawable.default_icon_user, R.drawable.default_icon_user);

				mImageLoader.get(likeBean.getPhoto(), listener);
			} else {
				likesHolder.likeUserHeader.setImageResource(R.drawable.default_icon_user);
			}

			likesHolder.likeUserName.setText(likeBean.getNickname());
			likesHolder.likeDate.setText(likeBean.getCreatetime());

			LikeBean.ShareBean shareBean = likeBean.getShare();

			String imgURL = shareBean.getImage();
			if (!TextUtils.isEmpty(imgURL)) {
				// Spaces are percent-encoded so the URL can be requested. For example, "a b.png"
				// becomes "a%20b.png".
				if (imgURL.contains(" ")) {
					imgURL = shareBean.getImage().replace(" ", "%20");
				}
				new ImageLoader(requestQueue, new BitmapCache()).get(imgURL, ImageLoader.getImageListener(likesHolder.preModel, R.drawable.sview_svl_icon, R.drawable.sview_svl_icon));
			}

			likesHolder.modelName.setText(shareBean.getFilename());
			// The raw file size is turned into readable text by FileSizeFormatter, using the
			// parent's context.
			likesHolder.modelSize.setText(FileSizeFormatter.formatSize(parent.getContext(), shareBean.getFilesize()));
			likesHolder.modelDes.setText(shareBean.getDes());
		}
		return view;
	}

	/**
	 * Caches one row's child views so getView avoids repeated findViewById calls.
	 */
	public class LikesHolder {
		CircleImageView likeUserHeader;
		TextView likeUserName;
		TextView likeDate;
		ImageView preModel;
		TextView modelName;
		TextView modelSize;
		TextView modelDes;
	}
}
