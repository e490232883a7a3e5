/*
 * Binds a list of push messages to swipeable rows in a ListView, splitting each row into a user
 * layout (message types 0 and 1) or a system layout (type 2). getView reuses a PushViewHolder per
 * row, resets its swipe and visibility state, and then fills it through setDataByMsgType. Two
 * pieces of state are shared across rows: the set of currently open swipe rows, and a list of
 * selected message ids. The selection methods and the delete button both write to that id list,
 * which the caller reads back through getSelectedList. Delete and click events are reported
 * through an OnItemAction that must be set with setOnItemAction; while it is null, the delete
 * button does nothing.
 */
package ht.sview.push.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import ht.svbase.util.Log;
import ht.sview.R;
import ht.sview.activity.MsgDetailActivity;
import ht.sview.bean.PushMsgBean;
import ht.sview.util.ImageLoader2;
import ht.sview.widget.swipelistlayout.SwipeListLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class PushMsgListAdapter extends BaseAdapter{
	private PushMsgBean mPushListBean;
	/*推送的类型数据条目*/
	private ArrayList<PushMsgBean> mPushList = new ArrayList<PushMsgBean>();
	/*被选中的数据条目Id*/
	private ArrayList<String> mSelectedList = new ArrayList<String>();
	/*事件回调*/
	private OnItemAction mOnItemAction;
	/**
	 * Holds the rows that are swiped open. The status listener keeps at most one row in it, so
	 * opening a row closes the one opened before.
	 */
	private Set<SwipeListLayout> sets = new HashSet();
    /**
     * Keeps a reference to the caller's list, so later changes to that list show in getCount and
     * getView.
     */
    public PushMsgListAdapter(ArrayList<PushMsgBean> pushList){
		/*赋值推送信息列表*/
    	mPushList = pushList;
    }
    /**
     * The holder is created once per inflated view and taken back from its tag when the view is
     * recycled. For that reason, every visibility, swipe and listener setting is written again on
     * each call.
     */
    @SuppressLint("WrongConstant")
	@Override
	public View getView(final int  position, View convertView, final ViewGroup parent) {
		final PushViewHolder holder;
		if(convertView == null){
			convertView = View.inflate(parent.getContext(), R.layout.item_push_list, null);
			holder = new PushViewHolder(convertView);
			convertView.setTag(holder);
		}
		else{
			holder = (PushViewHolder) convertView.getTag();
		}
		// The message type must be numeric text: Integer.valueOf throws NumberFormatException on
		// anything else.
		final PushMsgBean bean = mPushList.get(position);
		/*按消息类型设置可见性*/
		setVisibleByType(holder, Integer.valueOf(bean.getMsgtype()));
		/*默认关闭滑动，防止复用错乱*/
		holder.ll_container.setStatus(SwipeListLayout.SwipeStatus.Close, true);
		// A new listener is set on each bind and replaces the one left by the row's previous item.
		holder.ll_container.setOnSwipeStatusListener(new SwipeListLayout.SwipeStatusListener() {

			@Override
			public void onStatusChanged(SwipeListLayout.SwipeStatus status) {
				// For example, if row A is open and row B opens, A is closed and removed, and the
				// set then holds only B. A closing row just removes itself.
				if(status == SwipeListLayout.SwipeStatus.Open){
					//如果有别的已经打开了，则让他们关闭
					if(sets.size()>0){
						for(SwipeListLayout s:sets){
							s.setStatus(SwipeListLayout.SwipeStatus.Close, true);
							sets.remove(s);
						}
					}
					sets.add(holder.ll_container);
				}else{
					if(sets.contains(holder.ll_container)){
						sets.remove(holder.ll_container);
					}
				}
			}

			@Override
			public void onStartCloseAnimation() {

			}

			@Override
			public void onStartOpenAnimation() {

			}
		});
		// Adds the row's id to mSelectedList before calling onItemDelete, so the handler finds the
		// id to delete there. Rows with an empty id are ignored.
		holder.ll_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                   if(mOnItemAction != null && !TextUtils.isEmpty(bean.getId())){
				       mSelectedList.add(bean.getId());
				       mOnItemAction.onItemDelete();
				   }
			}
		});
		if(bean != null){
			/*加载用户数据*/
			setDataByMsgType(parent, holder, bean);
			// The click reads the bean from mPushList again by position, calls onMsgClick, hides
			// the unread dot, and then opens the detail screen.
			holder.ll_item_content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PushMsgBean bean = mPushList.get(position);
					if(bean != null){
						String msgId = bean.getId();
						if(mOnItemAction != null){
						     mOnItemAction.onMsgClick(position);
						}
						// Hides the dot only in this view. Setting isread on the bean is left to
						// the onMsgClick handler, or the dot returns on the next bind.
						holder.ll_left_iv_isread.setVisibility(View.GONE);
						/*跳转到详情页面*/
						Intent intent = new Intent(parent.getContext(), MsgDetailActivity.class);
						intent.putExtra("message_id", msgId);
						intent.putExtra("msg_bean",bean);
						parent.getContext().startActivity(intent);
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Fills the views that setVisibleByType has already shown. The unread dot is visible only when
	 * isread is 0.
	 */
	private void setDataByMsgType(ViewGroup parent, final PushViewHolder holder, final PushMsgBean bean) {
		int type = Integer.valueOf(bean.getMsgtype());
		holder.ll_left_iv_isread.setVisibility(bean.getIsread() == 0 ? View.VISIBLE : View.GONE);
		// System message: iv_content is hidden first and is shown again only for sub-types 1 and
		// 3. Any other sub-type leaves it hidden.
		if(type==2){
			/*系统消息*/
			//加载系统数据
			holder.tv_title.setText(bean.getTitle());
			holder.tv_msg.setText(bean.getMessage());
			holder.tv_time.setText(bean.getCreatetime());
			holder.iv_content.setVisibility(View.GONE);
			int sysType = Integer.valueOf(bean.getType());
			switch(sysType){
			case 0:/*纯文本*/
			case 2:/*纯链接*/
				holder.iv_content.setVisibility(View.GONE);
				break;
			case 1:/*图文信息*/
			case 3:/*图文链接*/
				holder.iv_content.setVisibility(View.VISIBLE);
				// If the image fails to load, the image view is hidden, so a broken picture never
				// shows in the row.
				ImageLoader2.getInstance(parent.getContext()).displayImage(holder.iv_content, bean.getImgurl(), new SimpleImageLoadingListener(){
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						ImageView iv = (ImageView) view;
						iv.setImageBitmap(loadedImage);
					}
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						view.setVisibility(View.GONE);
					}
					
				});
				break;
			}
		}
		else{
			/*用户消息*/
			/*头像，带默认图*/
			if(!TextUtils.isEmpty(bean.getPhoto())){
			    // Avatar and share preview load only when a URL is present. With no URL, the view
			    // keeps whatever bitmap the recycled row last had.
			    ImageLoader2.getInstance(parent.getContext()).displayImage(holder.user_headview, bean.getPhoto(), R.drawable.default_icon_user, R.drawable.default_icon_user);
			}
			/*分享预览图，带默认图*/
			if(bean.getShare()!=null && !TextUtils.isEmpty(bean.getShare().getImage())){
			    ImageLoader2.getInstance(parent.getContext()).displayImage(holder.user_share_preview, bean.getShare().getImage(), R.drawable.default_icon_user, R.drawable.default_icon_user);
			}
			// Empty values become "" so that text from a recycled row does not stay on screen.
			holder.user_nickname.setText(TextUtils.isEmpty(bean.getNickname())?"":bean.getNickname());
			holder.user_time.setText(TextUtils.isEmpty(bean.getCreatetime())?"":bean.getCreatetime());
			holder.tv_time.setText(TextUtils.isEmpty(bean.getCreatetime())?"":bean.getCreatetime());
			// Type 0 keeps user_content visible from setUserTyepVisible and hides the like icon.
			// Type 1 does the reverse.
			if(type==0){
				/*文字留言*/
				holder.user_content.setText(TextUtils.isEmpty(bean.getContent())?"":bean.getContent());
				holder.user_like.setVisibility(View.GONE);
			}
			else if(type==1){
				/*赞一个*/
				holder.user_like.setVisibility(View.VISIBLE);
				holder.user_content.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * For example, type 2 hides all user views and shows all system views. Any type other than 0,
	 * 1 or 2 hides both groups.
	 */
	public void setVisibleByType(PushViewHolder holder, int type){
		setUserTyepVisible(holder, type == 0 || type == 1);
		setSysTypeVisible(holder, type == 2);
	}
	/**
	 * 系统类型View可见显示
	 * @param visible
	 */
	public void setSysTypeVisible(PushViewHolder holder,boolean visible){
		holder.ll_root_system.setVisibility(visible?View.VISIBLE:View.GONE);
		holder.tv_title.setVisibility(visible?View.VISIBLE:View.GONE);
		holder.tv_msg.setVisibility(visible?View.VISIBLE:View.GONE);
		holder.iv_content.setVisibility(visible?View.VISIBLE:View.GONE);
		holder.ll_system_detail.setVisibility(visible?View.VISIBLE:View.GONE);
		holder.deliver.setVisibility(visible?View.VISIBLE:View.GONE);
	}
	/**
	 * 用户类型View可见显示
	 * @param visible
	 */
	public void setUserTyepVisible(PushViewHolder holder, boolean visible){
		holder.ll_root_user.setVisibility(visible?View.VISIBLE:View.GONE);
		holder.user_headview.setVisibility(visible?View.VISIBLE:View.GONE);
		holder.user_nickname.setVisibility(visible?View.VISIBLE:View.GONE);
		holder.user_content.setVisibility(visible?View.VISIBLE:View.GONE);
		holder.user_like.setVisibility(visible?View.VISIBLE:View.GONE);
		holder.user_time.setVisibility(visible?View.VISIBLE:View.GONE);
		holder.user_share_preview.setVisibility(visible?View.VISIBLE:View.GONE);
	}
	@Override
	public int getCount() {
		return mPushList.size();
	}

	@Override
	public Object getItem(int position) {
		// This adapter returns no item object; the item is read from getPushList by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Caches the view lookups for one inflated item_push_list row.
	 */
	public class PushViewHolder{
		/*可滑动的条目容器*/
		public SwipeListLayout ll_container;
		/*公用控件*/
		public TextView tv_time;
		/*删除*/
		public LinearLayout ll_delete;
		/*左根-是否已读*/
		public ImageView ll_left_iv_isread;
		/*右根-内容*/
		public LinearLayout ll_item_content;
		/*用户类型*/
		public LinearLayout ll_root_user;
		/*用户-头像*/
		public ImageView user_headview;
		/*用户-nickname*/
		public TextView user_nickname;
		/*用户-content*/
		public TextView user_content;
		/*用户-赞了一个*/ 
		public ImageView user_like;
		/*用户-时间*/
		public TextView user_time;
		/*用户-分享预览*/
		public ImageView user_share_preview;
		
		/*系统消息*/
		public LinearLayout ll_root_system;
		/*系统-标题*/
		public TextView tv_title;
		/*系统-Msg*/
		public TextView tv_msg;
		/*系统-iv_content*/
		public ImageView iv_content;
		/*系统-详情容器*/
		public LinearLayout ll_system_detail;
		public View deliver;
		/**
		 * Each field is looked up once here by its resource id, so the layout must contain every
		 * one of these ids for the casts to work.
		 */
		public PushViewHolder(View root){
			/*可滑动的条目容器*/
			ll_container = (SwipeListLayout) root.findViewById(R.id.ll_push_container);
			/*item时间*/
			tv_time = (TextView) root.findViewById(R.id.item_tv_time);
			ll_delete = (LinearLayout) root.findViewById(R.id.ll_delete);
			/*item是否已读提示图标*/
			ll_left_iv_isread = (ImageView) root.findViewById(R.id.ll_left_iv_isread);
			/*item内容容器*/
			ll_item_content = (LinearLayout) root.findViewById(R.id.ll_item_content);
			/*用户推送信息类型*/
			ll_root_user = (LinearLayout) root.findViewById(R.id.ll_root_type_user);
			/*用户-头像*/
			user_headview = (ImageView) root.findViewById(R.id.iv_user_headview);
			/*用户-nickname*/
			user_nickname = (TextView) root.findViewById(R.id.tv_user_nick_name);
			/*留言详情*/
			user_content = (TextView) root.findViewById(R.id.tv_user_content);
			/*赞一个*/
			user_like = (ImageView) root.findViewById(R.id.iv_user_like);
			/*用户-时间*/
			user_time = (TextView) root.findViewById(R.id.tv_user_time);
			/*用户-分享预览*/
			user_share_preview = (ImageView) root.findViewById(R.id.iv_user_share_preview);
			/*系统推送信息类型*/
			ll_root_system = (LinearLayout) root.findViewById(R.id.ll_root_type_system);
			/*系统消息标题*/
			tv_title = (TextView) root.findViewById(R.id.item_tv_system_title);
			/*系统消息推送内容*/
			tv_msg = (TextView) root.findViewById(R.id.item_tv_system_msg);
			/*系统消息内容*/
			iv_content = (ImageView) root.findViewById(R.id.iv_system_content);
			/*系统信息文字详情*/
			ll_system_detail = (LinearLayout) root.findViewById(R.id.ll_item_system_detail);
			deliver = root.findViewById(R.id.view_deliver);
		}
	}
	/*切换条目的选中状态*/
	public void changeItemState(PushViewHolder holder,int pos){
		// Toggles selection by message id, not by position. isItemSelected returns false for a
		// null id, and addItemSelected then skips that id, so such rows can never be selected.
		if(isItemSelected(pos)==true){
			/*已经被选中*/
			removeItemSelected(pos);
		}
		else{
			/*没有被选中*/
			addItemSelected(pos);
		}
		Log.Err("-> 当前被选中的个数为" + mSelectedList.size());
	}
	
	/**
	 * Adds every id not already present, then redraws the list so the rows show the new state.
	 */
	public void addAllSelected(){
		for(PushMsgBean selected : mPushList){
			if(!mSelectedList.contains(selected.getId())){
				mSelectedList.add(selected.getId());
			}
		}
		notifyDataSetChanged();
	}
	/**
	 * 添加数据到被选中
	 * @param pos
	 */
	public void addItemSelected(int pos){
		// Adds without checking for an existing entry. changeItemState calls it only when the id
		// is not already selected.
		PushMsgBean bean = mPushList.get(pos);
		if(bean != null && bean.getId() != null){
			mSelectedList.add(bean.getId());
		}
	}
	/**
	 * 从被选中到去除
	 * @param pos
	 */
	public void removeItemSelected(int pos){
		PushMsgBean bean = mPushList.get(pos);
		if(mSelectedList.contains(bean.getId())){
			// ArrayList.remove(Object) drops only the first matching entry.
			mSelectedList.remove(bean.getId());
		}
	}
	/**
	 * 获取数据是否被选中
	 * @param pos
	 */
	public boolean isItemSelected(int pos){
		PushMsgBean bean = mPushList.get(pos);
		if(bean != null && bean.getId() != null){
			return mSelectedList.contains(bean.getId());
		}
		return false;
	}
	/**
	 * 返回被选中的所有数据
	 */
	public ArrayList<String> getSelectedList(){
		// Returns the adapter's own list, so changes made by the caller also change the selection.
		return mSelectedList;
	}
	
	public ArrayList<PushMsgBean> getPushList(){
		return mPushList;
	}
	
	public void setPushList(ArrayList<PushMsgBean> pushlist){
		// Only swaps the reference. The caller must call notifyDataSetChanged for the list to
		// redraw.
		this.mPushList = pushlist;
	}
	
	public void setOnItemAction(OnItemAction action){
		mOnItemAction = action;
	}
	
	/**
	 * Callbacks for the row's buttons: onItemDelete runs after the row's id has been added to
	 * getSelectedList, and onMsgClick gets the clicked position.
	 */
	public interface OnItemAction{
		void onItemDelete();
		void onSelected();
		void onMsgClick(int pos);
	}

    public Set<SwipeListLayout> getSets() {
        // Returns the live set of open rows, so a caller can close them, for example before the
        // list changes.
        return sets;
    }
	
}
