/*
 * Shows chat messages in two layouts, one for incoming messages and one for the user's own.
 * setMessages drops every message whose text contains the SViewMacros marker, keeps only the
 * newest 100 of the rest, points the adapter at that trimmed list and scrolls the list view.
 * getView picks the layout from each message's incoming flag. Each layout keeps its holder under
 * its own tag key, so a recycled view of the other kind is never reused for the wrong layout.
 */
package ht.sview.meeting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prirozo.conference.domain.MessageBean;

import ht.sview.R;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	ListView listView;

	@Override
	public Object getItem(int position) {
		return getMessageAt(position);
	}

	/**
	 * Cleared and refilled on each setMessages call. After the first call, items points at this
	 * same list.
	 */
	List<MessageBean> recentMessages = new ArrayList<MessageBean>();
	List<MessageBean> messages = new ArrayList<MessageBean>();
	/**
	 * Holds the constructor's list until the first setMessages call, and recentMessages from then
	 * on.
	 */
	private List<MessageBean> items;

	public ChatMessageAdapter(Context context, List<MessageBean> items,
			ListView listView) {
		this.items = items;
		this.inflater = LayoutInflater.from(context);
		this.listView = listView;
	}

	/**
	 * Both internal lists are cleared first, so each call rebuilds the view from the given list
	 * and nothing is added on top of earlier calls.
	 */
	public void setMessages(List<MessageBean> messages) {
		this.messages.clear();
		this.recentMessages.clear();
		for (MessageBean msg : messages) {
			// Macro messages are filtered out before trimming, so the 100 kept are all
			// displayable. A message with null text would throw here.
			if (!msg.getMessage().contains("SViewMacros")) {
				this.messages.add(msg);
			}
		}
		// 只保留最近的100条消息
		if (this.messages.size() > 100) {
			// Copies the tail in order. With 250 filtered messages, i runs from 150 to 249, which
			// keeps 100 entries, oldest first.
			for (int i = this.messages.size() - 100; i < this.messages.size(); i++) {
				recentMessages.add(this.messages.get(i));
			}
		} else {
			recentMessages.addAll(this.messages);
		}
		// This only aliases the list, so the next setMessages call clears what the adapter is
		// showing before it refills it.
		items = recentMessages;
		notifyDataSetChanged();
		listView.setSelection(listView.getBottom());
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public MessageBean getMessageAt(int index) {
		return items.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MessageBean msg = getMessageAt(position);
		// Incoming messages show the sender's name; own messages go to the other branch and show a
		// fixed label.
		if (msg.isComeMeg()) {
			OtherMessageViewHolder holder;
			// The tag is checked under the otherChat key, so a recycled own-message view has no
			// holder here and a fresh incoming layout is inflated.
			if (convertView != null && convertView.getTag(R.id.otherChat) != null) {
				holder = (OtherMessageViewHolder) convertView.getTag(R.id.otherChat);
			} else {
				convertView = inflater.inflate(R.layout.item_inconf_attenders_chat_other, null);
				holder = new OtherMessageViewHolder();
				holder.contentView = (TextView) convertView.findViewById(R.id.id_content);
				holder.nameView = (TextView) convertView.findViewById(R.id.id_name);
				holder.timeView = (TextView) convertView.findViewById(R.id.id_time);
				convertView.setTag(R.id.otherChat, holder);
			}
			String name = msg.getUsername();
			holder.nameView.setText(name);
			holder.contentView.setText(msg.getMessage());
			holder.timeView.setText(msg.getDate());
		} else {
			MeMessageViewHolder holder;
			// This mirrors the incoming branch under the meChat key, so the two row kinds never
			// share a holder.
			if (convertView != null &&  convertView.getTag(R.id.meChat) != null) {
				holder = (MeMessageViewHolder) convertView.getTag(R.id.meChat);
			} else {
				convertView = inflater
						.inflate(R.layout.item_inconf_attenders_chat_me, null);
				holder = new MeMessageViewHolder();
				holder.contentView = (TextView) convertView.findViewById(R.id.id_content);
				holder.nameView = (TextView) convertView.findViewById(R.id.id_name);
				holder.timeView = (TextView) convertView.findViewById(R.id.id_time);
				convertView.setTag(R.id.meChat, holder);
			}
			// Own messages show a localized "me" string, not the stored username.
			holder.nameView.setText(R.string.me);
			holder.contentView.setText(msg.getMessage());
			holder.timeView.setText(msg.getDate());
		}
		return convertView;
	}

	static class OtherMessageViewHolder {
		public TextView contentView;
		public TextView nameView;
		public TextView timeView;
	}
	static class MeMessageViewHolder {
		public TextView contentView;
		public TextView nameView;
		public TextView timeView;	}
}
