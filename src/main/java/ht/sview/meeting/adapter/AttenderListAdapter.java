/*
 * Binds a list of conference users to rows that show a name, a role tag, an unread-message marker
 * and the microphone state. Each row view is inflated once and its child views are kept in a
 * holder stored as the view's tag, so recycled rows skip the lookups. Callers swap the whole list
 * through setUsers, which redraws the list. The role tag is chosen by checking host role first,
 * then the everyone pseudo-user id, then the own uid, so a host who is also the local user is
 * labelled as host.
 */
package ht.sview.meeting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirozo.conference.confctrl.UserCommon;
import com.prirozo.conference.domain.UserBean;

import ht.sview.R;

import java.util.LinkedList;

public class AttenderListAdapter extends BaseAdapter {

	/**
	 * Reassigned on every getView call, so it only describes the row being bound in the current
	 * call.
	 */
	private AttendeeViewHolder holder;
	private Context context;
	private LinkedList<UserBean> users;
	UserBean self;
	private UserBean user;
	public boolean enabled = false;
	
	public AttenderListAdapter(Context context, LinkedList<UserBean> users, UserBean self){
		this.context = context;
		// The list is kept by reference, so changes the caller makes to it show up on the next
		// redraw.
		this.users = users;
		this.self = self;
	}
	
	/**
	 * Replaces the reference rather than copying it, then asks the list to redraw.
	 */
	public void setUsers(LinkedList<UserBean> users){
		this.users = users;
		notifyDataSetChanged();
	}
	

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder = new AttendeeViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_inconf_attenders_list, null);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.tv_item_inconf_att_name);
			holder.hostView = (TextView) convertView
					.findViewById(R.id.tv_item_inconf_att_host);
			holder.micView = (TextView) convertView
					.findViewById(R.id.tv_item_inconf_att_mic);
			holder.newMsgView = (TextView) convertView
					.findViewById(R.id.tv_item_inconf_att_newmsg);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder in the tag, so no findViewById lookups are
			// repeated.
			holder =((AttendeeViewHolder) convertView.getTag());
		}
		// If the position is past the end, the recycled view is returned with whatever content it
		// last showed.
		if(getCount() > position){
			user = users.get(position);
			String name = user.getUsername();
			holder.nameView.setVisibility(View.VISIBLE);
			// The tag is hidden first and every branch below makes it visible again, so a recycled
			// row never keeps a stale visibility.
			holder.hostView.setVisibility(View.GONE);
			if (user.getRole() == UserCommon.ROLE_HOST) {
				holder.nameView.setText(name);
				holder.hostView.setVisibility(View.VISIBLE);
				holder.hostView.setText(R.string.host);
			} else if (user.getUid() == UserCommon.ALL_USER_ID) {
				holder.nameView.setText(R.string.everyone);
				holder.hostView.setVisibility(View.VISIBLE);
				// A single space keeps the tag view visible and sized while showing no label.
				holder.hostView.setText(" ");
			} else if (user.getUid() == self.getUid()) {
				holder.nameView.setText(name);
				holder.hostView.setVisibility(View.VISIBLE);
				holder.hostView.setText(R.string._me);
			} else {
				holder.nameView.setText(name);
				holder.hostView.setVisibility(View.VISIBLE);
				holder.hostView.setText(" ");
			}
			// A message the user has not read yet shows the new-message label; a read one clears
			// it to an empty string.
			if (!user.isReadedMsg()) {
				holder.newMsgView.setText(R.string.newmsg);
			} else {
				holder.newMsgView.setText("");
			}
			// Having a mic is checked before its open state, so a user without one shows NOMIC
			// whatever their audio flag says.
			if (user.isHaveMic()) {
				if (user.isAudioOpen() ) {
					holder.micView.setText("MIC ON");
				} else {
					holder.micView.setText("MIC OFF");
				}
			} else {
				holder.micView.setText("NOMIC");
			}
		}
		return convertView;
	}
	class AttendeeViewHolder {
		TextView nameView;
		TextView hostView;
		TextView micView;
		TextView newMsgView;
	}

}
