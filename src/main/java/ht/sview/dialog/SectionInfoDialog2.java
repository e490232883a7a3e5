/*
 * Shows saved section measurements as a selectable list in a popup and lets each row be edited.
 * SectionAdapter builds rows from the shared items list. Tapping a row highlights it and moves the
 * section dialog from the activity's command bar, and its seek bar, to that row's stored position.
 * A row's edit button opens an AlertDialog that writes trimmed values back into the same item
 * object and persists it through MeasureLogDao. The adding methods append to items, notify the
 * adapter and re-measure the popup so its size follows the content.
 */
package ht.sview.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import ht.svbase.views.SView;
import ht.sview.ASViewActivity;
import ht.sview.R;
import ht.sview.bean.SectionSaveInfoListItem;
import ht.sview.frame.PopupBase;
import ht.sview.frame.SViewFrame;
import ht.sview.util.MeasureLogDao;
import ht.sview.util.ModelFileUtil;

import java.util.ArrayList;
import java.util.List;

public class SectionInfoDialog2 extends PopupBase {

	private SView sview;
	private ListView listView = null;
	private TextView titleText = null;
	private String keyword;

	/**
	 * Key for the view tag that holds a row's SectionViewHolder; the row click listener reads this
	 * tag to learn which row was tapped.
	 */
	public static final int TAG_HOLDER_KEY = -1000;

	private int sortMode = 0;
	/**
	 * Read once at construction, so ASViewActivity.instance must already be set when this dialog
	 * is created.
	 */
	private int defaultLimit = ASViewActivity.instance.getTopOffset();

	public SectionInfoDialog2(View parent, SView parentView,
			SViewFrame viewFrame) {
		super(parent, R.layout.sview_dialog_sectioninfolist, viewFrame);
		bindContentLayout(R.id.sview_dialog_sectionsaveinfo);
		this.sview = parentView;
		this.frame = viewFrame;
		// Field initializers have run by now, so adapter and items exist when onInit attaches the
		// adapter to the list.
		onInit();
	}

	/**
	 * Shared by every row through SectionAdapter.setItemClickListener; the holder position,
	 * rewritten on each getView, tells it which item was tapped.
	 */
	View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int position = ((SectionViewHolder) v.getTag(TAG_HOLDER_KEY)).position;
			// Marks the row as selected and redraws, so getView paints it gray and every other row
			// white.
			adapter.setSelectedPosition(position);
			adapter.notifyDataSetChanged();

			if (position >= 0) {
				// The stored position is a string parsed as an int below, so a non-numeric value
				// throws NumberFormatException; for example "35" sets both the section position
				// and the seek bar progress to 35.
				String Sequence = items.get(position).getPosition();
				SectionDialog3 mSectionDialog = ASViewActivity.instance
						.getCommandBar().getPersonDialog();
				// Position and showSection are set before updateSection, which reads them back
				// through the dialog's getters; calling it first would apply the old position.
				mSectionDialog.setPosition(Integer.parseInt(Sequence));
				mSectionDialog.showSection = true;
				mSectionDialog.updateSection(mSectionDialog.getDirection(),
						mSectionDialog.getPosition(), mSectionDialog.isReversed());
				SeekBar mSeekBar = mSectionDialog.getSeekBar();
				if (mSeekBar != null) {
					mSeekBar.setProgress(Integer.parseInt(Sequence));
				}
			} 
		}
	};

	public List<SectionSaveInfoListItem> getItems() {
		return items;
	}

	public void setItems(List<SectionSaveInfoListItem> items) {
		this.items = items;
	}

	private List<SectionSaveInfoListItem> items = new ArrayList<SectionSaveInfoListItem>();
	private SectionAdapter adapter = new SectionAdapter();

	/**
	 * Per-row cache of child views; position is rewritten on every bind because rows are recycled.
	 */
	public class SectionViewHolder {
		TextView titleText;
		TextView circumferenceText;
		TextView lengthText;
		TextView widthText;
		Button editButton;
		View rowView;
		int position = -1;
	}








	/**
	 * Reads the outer items field on every call, so list changes appear after
	 * notifyDataSetChanged, and a list passed to setItems is used from then on.
	 */
	public class SectionAdapter extends BaseAdapter {
		private View.OnClickListener itemClickListener = null;
		/**
		 * -1 means no row is highlighted.
		 */
		private int selectedPosition = -1;

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			final SectionViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(sview.getContext()).inflate(R.layout.sview_view_sectioninfolist_item, null);
				holder = new SectionViewHolder();

				holder.rowView = view.findViewById(R.id.view);

				holder.titleText = (TextView) view.findViewById(R.id.text_title);
				holder.circumferenceText = (TextView) view.findViewById(R.id.text_Circumference);
				holder.lengthText = (TextView) view.findViewById(R.id.text_length);
				holder.widthText = (TextView) view.findViewById(R.id.text_width);
				holder.editButton= (Button) view.findViewById(R.id.sview_sectioninfo_edit);
				// One holder goes into both tags: a recycled view is read back through the plain
				// tag, the click listener through the keyed tag, so the position set below serves
				// both.
				view.setTag(TAG_HOLDER_KEY, holder);
				view.setTag(holder);
			} else {
				holder = (SectionViewHolder) view.getTag();
			}

			if (this.itemClickListener != null) {
				view.setOnClickListener(this.itemClickListener);
			}
			SectionViewHolder tagHolder = (SectionViewHolder) view.getTag(TAG_HOLDER_KEY);
			tagHolder.position = position;
			final SectionSaveInfoListItem item = items.get(position);
			holder.titleText.setText(item.getSectionName());
			holder.circumferenceText.setText(item.getSectionCircumference());
			holder.lengthText.setText(item.getSectionLength());
			holder.widthText.setText(item.getSectionWidth());
			// A new listener is set on every bind so the edit button captures the item now shown
			// in this possibly recycled row.
			holder.editButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					showEditDialog(item);
				}});
			// Both branches are needed because a recycled row may still carry the gray background
			// of an earlier selection.
			if (selectedPosition == position) {
			    holder.rowView.setBackgroundColor(Color.GRAY);
			} else {
				holder.rowView.setBackgroundColor(Color.WHITE);
			}
			return view;

		}

		public View.OnClickListener getItemClickListener() {
			return itemClickListener;
		}

		public void setItemClickListener(View.OnClickListener itemClickListener) {
			this.itemClickListener = itemClickListener;
		}

		public void setSelectedPosition(int id) {
			this.selectedPosition = id;
		}

	}

	public void addItems(List<SectionSaveInfoListItem> items) {
		for (SectionSaveInfoListItem item : items) {
			addItem(item);
		}
	}

	/**
	 * Null items are ignored; each added item triggers a redraw and a re-measure of the popup.
	 */
	public void addItem(SectionSaveInfoListItem item) {
		if (item != null) {
			this.items.add(item);
			this.adapter.notifyDataSetChanged();
			measureContent();
		}
	}

	public void addSection(String name, String Circumference, String length, String width, String position, String remark) {
		// The first constructor argument is the model file's name from ModelFileUtil; the position
		// string is later parsed as an int when the row is tapped.
		this.items.add(new SectionSaveInfoListItem(ModelFileUtil.getFileName(sview.getModelFile()),name,Circumference,length,width,position,remark));

		this.adapter.notifyDataSetChanged();
		measureContent();
	}



	/**
	 * Empties the list and redraws, but does not re-measure the popup.
	 */
	public void clearItems() {
		this.items.clear();
		this.adapter.notifyDataSetChanged();
	}

	public void refreshList() {
		this.adapter.notifyDataSetChanged();
	}

	@Override
	protected void restoreBackground() {
		super.restoreBackground();
	}



	public void setTitle3(String title) {
		// A null title falls back to the Measure_property string; until onInit has found
		// titleText, nothing is shown.
		if (title == null) {
			title = sview.getContext().getString(
					R.string.Measure_property);
		}
		if (this.titleText != null) {
			this.titleText.setText(title);
		}
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	@Override
	protected void onInit() {
		this.titleText = (TextView) this.contentView
				.findViewById(R.id.sview_dialog_property_title_text);
		this.listView = (ListView) this.contentView
				.findViewById(R.id.sview_dialog_sectioninfolist_listview);
		this.adapter.setItemClickListener(itemClickListener);
		this.listView.setAdapter(this.adapter);
	}

	/**
	 * Fields are prefilled from the item; on save the trimmed text is written into that same
	 * object, which is also an element of items, before updateItem persists it.
	 */
	private void showEditDialog(final SectionSaveInfoListItem item)
	{
		final LayoutInflater inflater = LayoutInflater.from(this.frame.getContext());
		View editor = inflater.inflate(R.layout.sview_section_savesectioninfo_dialog, null);
		final EditText nametext = (EditText) editor.findViewById(R.id.etname);
		final EditText circumfer = (EditText) editor.findViewById(R.id.etcircumference);
		final EditText length = (EditText) editor.findViewById(R.id.etlength);
		final EditText width= (EditText) editor.findViewById(R.id.etwidth);
		nametext.setText(item.getSectionName());
		circumfer.setText(item.getSectionCircumference());
		length.setText(item.getSectionLength());
		width.setText(item.getSectionWidth());
		// setCancelable(false) leaves the two buttons as the only way to close it; the neutral
		// button saves, while the positive button's handler is empty.
		new AlertDialog.Builder(this.frame.getContext())
				.setTitle(getContext2().getResources().getString(R.string.sequencenumberedit))
				.setView(editor)
				.setNeutralButton(
						getContext2().getResources().getString(R.string.savefile),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton)
							{
								item.setSectionName(nametext.getText().toString().trim());
								item.setSectionCircumference(circumfer.getText().toString().trim());
								item.setSectionLength(length.getText().toString().trim());
								item.setSectionWidth(width.getText().toString().trim());
								MeasureLogDao.getInstance().updateItem(item);
								if (ASViewActivity.instance.getCommandBar().getPersonDialog().isSaveInfoListShown())
								{
									ASViewActivity.instance.getCommandBar().getPersonDialog().getSaveInfoListDialog();
								}
							}
						})
				.setPositiveButton(
						getContext2().getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int whichButton) {

							}
						}).setCancelable(false).create().show();
	}
}
