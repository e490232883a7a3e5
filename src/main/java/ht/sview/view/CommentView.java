/*
 * Shows one comment row by inflating a fixed layout into this LinearLayout and pushing text, reply
 * target, avatar and time into its children through setters. The constructor chosen sets the mode.
 * The boolean one records withHead and, when it is true, shows the avatar and time views. The
 * Context-only one adds a pressed-state background and hides both views. setHeadView and
 * setCommentTime act only in head mode, so in the other mode they do nothing.
 */
package ht.sview.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ht.sview.R;
import ht.sview.widget.CircleImageView;

/** 评论项视图 */
public class CommentView extends LinearLayout {
	private TextView commentatorView,timeView;// 评论者
	private TextView commentContentView;// 评论内容
	private TextView tagView;// 标签
	private TextView toOtherView;
	private View itemView;
	public CircleImageView headView;
	/**
	 * Set only by the boolean constructor; setHeadView and setCommentTime check it before touching
	 * their views.
	 */
	boolean withHead = false;
	
	public CommentView(Context context, boolean withhead) {
		super(context);
		itemView = View.inflate(context, R.layout.view_comment, this);
		commentatorView = (TextView) findViewById(R.id.commentator);
		commentContentView = (TextView) findViewById(R.id.commentContent);
		tagView = (TextView) itemView.findViewById(R.id.text_tag);
		toOtherView = (TextView) itemView.findViewById(R.id.text_to_other);
		
		headView = (CircleImageView) findViewById(R.id.civ_comment_headview);
		timeView = (TextView) findViewById(R.id.tv_comment_time);
		withHead = withhead;
		if (withhead) {
			headView.setVisibility(View.VISIBLE);
			timeView.setVisibility(View.VISIBLE);
		}
	}
	
	public CommentView(Context context) {
		super(context);
		itemView = View.inflate(context, R.layout.view_comment, this);
		itemView.setBackgroundResource(R.drawable.selector_item_comment);
		commentatorView = (TextView) findViewById(R.id.commentator);
		commentContentView = (TextView) findViewById(R.id.commentContent);
		tagView = (TextView) itemView.findViewById(R.id.text_tag);
		toOtherView = (TextView) itemView.findViewById(R.id.text_to_other);
		
		headView = (CircleImageView) findViewById(R.id.civ_comment_headview);
		timeView = (TextView) findViewById(R.id.tv_comment_time);
		headView.setVisibility(View.GONE);
		timeView.setVisibility(View.GONE);
	}

	/**
	 * 设置评论者
	 * 
	 * @param commentator
	 */
	public void setCommentor(String commentator) {
		// Names longer than six characters are narrowed to a width of five ems, so a
		// seven-character name is affected and a six-character one is not. A null name skips this
		// check and goes straight to setText.
		if (commentator != null && commentator.length() > 6) {
			commentatorView.setEms(5);
		}
		commentatorView.setText(commentator);

	}

	/**
	 * 设置评论内容
	 * 
	 * @param content
	 */
	public void setCommentContent(String content) {
		commentContentView.setText(content);
	}

	/**
	 * 设置tag是否可视
	 * 
	 * @param visible
	 */
	public void setTagVisible(int visible) {
		tagView.setVisibility(visible);
	}

	/**
	 * 设置回复的目标，被回复的人
	 * 
	 * @param showTag
	 * @param target
	 */
	public void setReplyTarget(boolean showTag, String target) {
		setTagVisible(showTag?View.VISIBLE:View.GONE);

		// The tag and the target name are shown or hidden together; a null target leaves whatever
		// text the view already had.
		toOtherView.setVisibility(showTag?View.VISIBLE:View.GONE);
		if (target != null) {
			if (target != null && target.length() > 6) {
				toOtherView.setEms(5);
			}
			toOtherView.setText(target);
		}
	}
	
	public void setHeadView(int resId){
		if(withHead){
			headView.setVisibility(View.VISIBLE);
			headView.setImageResource(resId);
		}
	}
	
	public void setCommentTime(String time){
		if(withHead){
			timeView.setVisibility(View.VISIBLE);
			timeView.setText(time);
		}
	}
}
