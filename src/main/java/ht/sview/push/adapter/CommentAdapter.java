package ht.sview.push.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ht.svbase.util.UIHelper;
import ht.sview.R;
import ht.sview.account.LoginActivity;
import ht.sview.bean.UnreadCommentBean;
import ht.sview.util.FileSizeFormatter;
import ht.sview.util.ImageLoader2;
import ht.sview.util.PrefUtils;
import ht.sview.view.CommentView;
import ht.sview.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for unread comments, showing each comment, the share it belongs to and the replies
 * under it.
 */
public class CommentAdapter extends BaseAdapter {
    public ArrayList<UnreadCommentBean> mList = new ArrayList<>();
    private Context context;
    private OnReplyComment mOnReplyComment;

    /**
     * The list passed in is kept by reference, so changes made by the caller show once
     * notifyDataSetChanged() is called.
     */
    public CommentAdapter(ArrayList<UnreadCommentBean> list, Context context) {
       this.mList=list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null and 0 because getView reads mList directly; code that relies on getItem or
        // item ids will get nothing useful.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        CommentHolder holder;
        // A new row is built only when there is no view to recycle; the holder stored in the tag
        // keeps later rows from calling findViewById again.
        if (convertView == null) {
            view = View.inflate(parent.getContext(), R.layout.item_msg_comment_list, null);
            holder = new CommentHolder();
            holder.userPhoto = (CircleImageView) view.findViewById(R.id.user_header);
            holder.userNikeName = (TextView) view.findViewById(R.id.user_nickname);
            holder.commentTag = (TextView) view.findViewById(R.id.comment_tag);
            holder.commentDate = (TextView) view.findViewById(R.id.comment_date);
            holder.commentReply = (TextView) view.findViewById(R.id.item_comment_reply);
            holder.commentContent = (TextView) view.findViewById(R.id.comment_content_main);
            holder.shareModelImage=(ImageView)view.findViewById(R.id.share_pre_modle);
            holder.shareModelFileName=(TextView) view.findViewById(R.id.sharemodle_filename);
            holder.shareModelSize=(TextView) view.findViewById(R.id.sharemodel_size);
            holder.shareModelDes= (TextView) view.findViewById(R.id.sharemodel_des);
            holder.shareModelNickName=(TextView) view.findViewById(R.id.sharemodel_nickname);
            holder.commentsContainer= (LinearLayout) view.findViewById(R.id.ll_container_comments);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (CommentHolder) view.getTag();
        }
        final UnreadCommentBean unreadCommentBean = mList.get(position);
        if (unreadCommentBean != null) {
            // With a null photo the recycled view keeps the previous row's image, and the same
            // holds for the other null-guarded fields below.
            if (unreadCommentBean.getPhoto() != null) {
                ImageLoader2.getInstance(parent.getContext()).displayImage(holder.userPhoto, unreadCommentBean.getPhoto(), R.drawable.default_icon_user, R.drawable.default_icon_user);
            }
            if (unreadCommentBean.getNickname() != null)
                holder.userNikeName.setText(unreadCommentBean.getNickname());

            holder.commentTag.setText(" 评论了你的分享");
            holder.commentDate.setText(unreadCommentBean.getCommenttime());
            holder.commentContent.setText(unreadCommentBean.getContent());
            UnreadCommentBean.ShareBean shareBean=unreadCommentBean.getShare();
            if(shareBean!=null){
                if(shareBean.getImage()!=null){
                    ImageLoader2.getInstance(parent.getContext()).displayImage(holder.shareModelImage, shareBean.getImage(), R.drawable.default_icon_user, R.drawable.default_icon_user);
                }
                if(shareBean.getFilename()!=null){
                    holder.shareModelFileName.setText(shareBean.getFilename());
                }
                holder.shareModelSize.setText(""+FileSizeFormatter.formatSize(parent.getContext(),shareBean.getFilesize()));
                if(shareBean.getDes()!=null){
                    holder.shareModelDes.setText(shareBean.getDes());
                }
                // The owner's nickname is shown only when the share belongs to someone other than
                // the current user.
                if(!TextUtils.equals(shareBean.getUserid(), PrefUtils.getUserId(parent.getContext()))){
                    holder.shareModelNickName.setVisibility(View.VISIBLE);
                    holder.shareModelNickName.setText(shareBean.getNickname()+" : ");
                }else{
                    holder.shareModelNickName.setText("");
                    holder.shareModelNickName.setVisibility(View.GONE);
                }
            }
            // Recycled rows still hold the previous item's comment views, so they are cleared
            // before the replies are added.
            holder.commentsContainer.removeAllViews();
            List<UnreadCommentBean.CommentsBean> comments=unreadCommentBean.getComments();
            // getComments() must not return null, or this loop throws.
            for (int i=0;i<comments.size();i++){
                UnreadCommentBean.CommentsBean data =comments.get(i);
                CommentView commentView=    getCommentView(parent.getContext(),data);
                ImageLoader2.getInstance(parent.getContext()).displayImage(commentView.headView, data.getPhoto(), R.drawable.default_icon_user, R.drawable.default_icon_user);
                commentView.setCommentTime(data.getCommenttime());
                // Added before the layout params are read, because getLayoutParams() is only set
                // by the container once the child has been added.
                holder.commentsContainer.addView(commentView, holder.commentsContainer.getChildCount());
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) commentView.getLayoutParams();
                // The first comment is indented 30dp and every later one 60dp, so replies sit
                // deeper than the first comment.
                params.leftMargin= UIHelper.dip2px(parent.getContext(),30+(i>0?30:0));
                commentView.setLayoutParams(params);
            }

        }
        // The listener is set again on every bind, so a recycled row always replies to its current
        // item.
        holder.commentReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReplyView(unreadCommentBean);
            }
        });
        return view;
    }
    /**
     * Without an online id the user is sent to log in, and no reply callback runs.
     */
    private void showReplyView(UnreadCommentBean unreadCommentBean ) {
        if (TextUtils.isEmpty(PrefUtils.getOnlineId(context))) {
            context.startActivity(new Intent(context, LoginActivity.class));
        } else {
            if (mOnReplyComment != null) {
                mOnReplyComment.onShowReplyView();
            }
            // Needs a non-null share, which the binding code above does not require.
            String shareId=unreadCommentBean.getShare().getShareid();//所评论的分享Id
            String commentid=unreadCommentBean.getCommentid();//所评论的评论id
            if (mOnReplyComment != null) {
                mOnReplyComment.onReply(shareId,commentid);
            }
        }

    }

    public void setOnReplyComment(OnReplyComment onReplyComment) {
        this.mOnReplyComment = onReplyComment;
    }

    public interface OnReplyComment{
        void onShowReplyView();
        void onReply(String ShareId, String CommentId);
    }
    /**
     * Only the fields down to commentsContainer are filled in getView; the rest are never assigned
     * here.
     */
    public class CommentHolder {
        CircleImageView userPhoto;
        TextView userNikeName;
        TextView commentTag;
        TextView commentDate;
        public TextView commentReply;
        TextView commentContent;
        ImageView shareModelImage;
        TextView shareModelFileName;
        TextView shareModelSize;
        TextView shareModelDes;
        TextView shareModelNickName;
        LinearLayout commentsContainer;
        TextView percommentContent;
        TextView percommentDate;
        TextView commentUserNikeName;
        ImageView commentUserImage;
        TextView replyCommentUserNikeName;
        TextView replyCommentDate;
        TextView replyCommentContent;
        TextView ReCommentUserNikeName;
        ImageView replyCommentUserImage;

    }

    public  CommentView getCommentView(Context context, UnreadCommentBean.CommentsBean data){
        CommentView commentView=new CommentView(context,true);
        commentView.setCommentor(data.getNickname());
        // Type "1" marks a reply, which shows the target's nickname when one is present; every
        // other type clears the reply target.
        if("1".equals(data.getType())){
            if(data.getTonickname()!=null)
                commentView.setReplyTarget(true,data.getTonickname());
        }else
            commentView.setReplyTarget(false,null);
        if(data.getContent()!=null)
            commentView.setCommentContent(data.getContent());
        return commentView;
    }
}
