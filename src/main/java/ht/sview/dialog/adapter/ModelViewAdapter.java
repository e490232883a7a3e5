/*
 * Binds the model views held by the SView's model view manager to a list, drawing visible views in
 * red and letting user-defined views be renamed through a dialog. getView inflates or reuses a
 * row, refreshes the holder's position, and chooses the icon and edit button by view type. The
 * edit button copies its row's item into the editing fields, which showRenameDialog, the positive
 * button and renameView all read. A rename updates the model, the on-screen row, the optional
 * callback and the macro recorder. setListView must be called before a visible item is bound,
 * because getView reads listView without a null check.
 */
package ht.sview.dialog.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ht.svbase.macro.SMacrosRecorder;
import ht.svbase.model.SModelView;
import ht.svbase.model.SModelViewType;
import ht.svbase.util.Log;
import ht.svbase.util.ResUtil;
import ht.svbase.util.UIHelper;
import ht.svbase.views.SView;
import ht.sview.dialog.AssemblyDialog;
import ht.sview.frame.SViewFrame;
import ht.sview.frame.SviewResources;
import ht.sview.frame.SviewResources.DrawableResources;
import ht.sview.frame.SviewResources.StringResources;

import java.io.File;
import java.util.List;

/**
 * 视图适配器
 * 
 */

@SuppressLint("HandlerLeak")
public class ModelViewAdapter extends BaseAdapter 
{
	private static final String TAG = "ModelViewAdapter";
	private Context context;
	private LayoutInflater inflater;
	private ListView listView;
	protected SView sView;
	private SViewFrame viewFrame;
	public List<SModelView> modelViews;
	/**
	 * Adapter position of the item last drawn as highlighted; its row is reset when another
	 * visible item is bound.
	 */
	private int selectedPosition = 0;
	SModelView selectedView;
	public boolean editable = false;

	public ModelViewAdapter(Context context,SViewFrame viewFrame,SView sView) 
	{
		this.context = context;
		this.sView = sView;
		this.viewFrame=viewFrame;
		this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Loads the list during construction so that getCount works immediately.
		loadModelViews();
	}
	
	public void setListView(ListView listView)
	{
		this.listView = listView;
	}

	@Override
	public int getCount()
	{
		return modelViews.size();
	}
	@Override
	public Object getItem(int position) 
	{
		return modelViews.get(position);
	}
	@Override
	public long getItemId(int position) 
	{
		return position;
	}
	
	public class ModelViewHolder
	{
		public TextView name;
		public ImageView icon;
		public int state;
		public int position;
		public ImageView editButton;
		public SModelView view;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// 复用已经存在的视图
		ModelViewHolder viewHolder;
		if (convertView == null) 
		{
			convertView = inflater.inflate(ResUtil.getLayoutId(context, "sview_modelview_item"), null);
			// Declared final so the edit button's listener can read this holder's current position
			// later, not the position it had at inflation.
			final ModelViewHolder newHolder = new ModelViewHolder();
			newHolder.position = position;
			newHolder.icon = (ImageView) convertView.findViewById(ResUtil.getId(context, "modelview_icon"));
			newHolder.name = (TextView) convertView.findViewById(ResUtil.getId(context, "modelview_name"));
			newHolder.editButton = (ImageView) convertView.findViewById(ResUtil.getId(context, "modelview_edit"));
			convertView.setTag(newHolder);
			viewHolder = newHolder;
			newHolder.editButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					editingPosition = newHolder.position;
					editingView = modelViews.get(newHolder.position);
					editingName = editingView.getName();
					// Copies the item into the shared editing fields before the dialog opens,
					// because the dialog's buttons read them.
					showRenameDialog();
				}
			});
	
		}
		else
		{
			viewHolder = (ModelViewHolder) convertView.getTag();
			viewHolder.position = position;
		}
		SModelView item = modelViews.get(position);
		if (item != null) 
		{
			if (item.isVisible()) 
			{
				// Clears the highlight from the list child at selectedPosition, then marks this
				// row and records its position as the new selection.
				View lastVisibleItem = listView.getChildAt(selectedPosition);
				if (lastVisibleItem != null)
				{
					ModelViewHolder holder = (ModelViewHolder) lastVisibleItem.getTag();
					lastVisibleItem.setBackgroundColor(sView.getResources().getColor(android.R.color.transparent));
					holder.name.setTextColor(Color.BLACK);
				}
				convertView.setBackgroundColor(sView.getResources().getColor(SviewResources.ColorResources.transparentWhite));
				viewHolder.name.setTextColor(Color.RED);
				selectedPosition = position;
			} 
			else 
			{
				convertView.setBackgroundColor(sView.getResources().getColor(android.R.color.transparent));
				viewHolder.name.setTextColor(Color.BLACK);
			}
			String itemName = item.getName();
			// Only the displayed text is translated; the model keeps the name 'DefaultView'.
			if(itemName.equals("DefaultView"))
				itemName = context.getResources().getString(StringResources.defaultview);
			viewHolder.name.setText(itemName);
			viewHolder.view = item;
			Log.Err("视图类型："+item.getViewType());
			// Default and original views get fixed icons and no edit button. Only user views can
			// be renamed, and they show a saved preview from data/perview under the working path,
			// or a history icon when none exists.
			if(item.getName().equals("DefaultView")||item.getViewType()==SModelViewType.DefaultView)
			{
				viewHolder.icon.setImageResource(DrawableResources.sview_openfile_footfolder);
				viewHolder.editButton.setVisibility(View.GONE);
			}
			else if( item.getViewType()==SModelViewType.OrignalView)
			{
				viewHolder.icon.setImageResource(DrawableResources.sview_snapshot);
				viewHolder.editButton.setVisibility(View.GONE);
			}
			else if( item.getViewType()==SModelViewType.UserView)
			{
				viewHolder.editButton.setVisibility(View.VISIBLE);
				String previewPath=sView.getConfig().getWorkingPath()+"/data/perview/"+item.getName()+".png";
				File file=new File(previewPath);
				if(file.exists())
					SViewFrame.imageLoader.displayImage("file://"+previewPath,viewHolder.icon ,viewFrame.displayOptions);
				else
					viewHolder.icon.setImageResource(DrawableResources.sview_openfile_history);
			}

		}
		return convertView;
	}

    private TextView titleView;
	private EditText nameEdit;
	private ListView popupListView;
	private AlertDialog renameDialog;
	private String editingName;
	private int editingPosition;
	private SModelView editingView;
	private Button confirmButton;
	private TextView summaryView;
	/**
	 * The dialog is built once. Later calls reuse it and only refill the field with the name being
	 * edited, with the caret at the end.
	 */
	private void showRenameDialog() 
	{
		if (renameDialog == null) 
		{
			createRenameDialog();
		} 
		else
		{
			renameDialog.show();
			nameEdit.setText(editingName);
			nameEdit.setSelection(editingName.length());
		}
	}
    /**
     * Lets the owner react after a rename is applied or after the dialog is cancelled.
     */
    public interface RenameCallback
    {
    	void onRenamed();
    	void onCancel();
    }
    private RenameCallback renameCallback;
	/**
	 * Renames by changing the SModelView in place, then patches the visible row directly rather
	 * than rebinding the list. The callback fires only when a listView is set, but the macro is
	 * always recorded.
	 */
	private void renameView(String name) 
	{
		SModelView v = modelViews.get(editingPosition);
		v.setName(name);
		if (listView != null) 
		{
			// Uses editingPosition as a child index, so the text is updated only when that child
			// exists.
			View item = listView.getChildAt(editingPosition);
			if (item != null)
			{
				ModelViewHolder holder = (ModelViewHolder) item.getTag();
				holder.name.setText(name);
			}
			if(renameCallback!=null)
			{
				this.renameCallback.onRenamed();
			}
		}
		// Recorded with editingView's ID; the edit button sets editingView and editingPosition
		// together.
		SMacrosRecorder.renameModelView(sView, editingView.getID(), name);
	}
	public SModelView getSelectedView()
	{
		return selectedView;
	}
	/**
	 * Compares by reference and notifies only when a different object is passed.
	 */
	public void setSelectedView(SModelView view) 
	{
		if (selectedView != view) 
		{
			selectedView = view;
			this.notifyDataSetChanged();
		}
	}
	public void refresh() 
	{
		this.notifyDataSetChanged();
	}
	public void loadModelViews() 
	{
		// Takes the list returned by the manager; call refresh afterwards to redraw the rows.
		modelViews = sView.getModelViewManger().getModelViewList();

	}
	private void createRenameDialog()
	{
		// 创建对话框
		// 名称输入框
		nameEdit = new EditText(sView.getContext());
		// Typing a slash only shows a warning here; the positive button is what rejects such a
		// name.
		nameEdit.addTextChangedListener(new TextWatcher() 
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) 
			{
				if (s.toString().contains("/")) 
				{
					UIHelper.showMessage(viewFrame.getContext().getResources().getString(ht.sview.frame.SviewResources.StringResources.meeting_rename_error));
				}

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{
			}
			@Override
			public void afterTextChanged(Editable s) 
			{
				// Once any text has been entered, the hint becomes the empty-name message, so it
				// is shown if the field is later cleared.
				if (s != null && !s.toString().equals(""))
				{
					nameEdit.setHint(viewFrame.getContext().getResources().getString(StringResources.meeting_rename_null_error));
				}
			}
		});
		AlertDialog.Builder singleInputDialog = new AlertDialog.Builder(sView.getContext());
		singleInputDialog.setTitle(viewFrame.getContext().getResources().getString(StringResources.commnd_rename)).setIcon(android.R.drawable.ic_dialog_info).setView(nameEdit)
		.setNegativeButton(StringResources.cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				if(renameCallback!=null)
				{
					renameCallback.onCancel();
				}
			}
		}).setPositiveButton(StringResources.sure, null);
		// The positive button gets a null listener and is wired after show(), because the button
		// exists only once the dialog is shown. Setting the listener on the button directly keeps
		// the dialog open on invalid input.
		renameDialog = singleInputDialog.create();
		renameDialog.show();
		nameEdit.setText(editingName);
		nameEdit.setSelection(editingName.length());
		// 确定的点击事件
		renameDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				String attributeName = nameEdit.getText().toString().trim();
				boolean repeat=false;
				// Exact, case-sensitive match against every view, including the one being edited,
				// so confirming an unchanged name counts as a repeat. A repeat closes the dialog
				// and shows a message.
				for(SModelView modelView:modelViews)
				{
					if(modelView.getName().equals(attributeName))
					{
						repeat=true;
						break;
					}
				}
				if(repeat)
				{
					renameDialog.dismiss();
					UIHelper.showMessage(viewFrame.getContext().getResources().getString(StringResources.meeting_rename_repeat_error));
					return;
				}
				// Empty names and names containing a slash show a message and leave the dialog
				// open for correction.
				if(attributeName.length() == 0)
				{
					UIHelper.showMessage(viewFrame.getContext().getResources().getString(StringResources.meeting_rename_null_error));
				} 
				else if(attributeName.contains("/"))
				{
					UIHelper.showMessage(viewFrame.getContext().getResources().getString(StringResources.meeting_rename_error));
				}
				else
				{
					renameView(attributeName);
					renameDialog.dismiss();
				}
			}
		});
	}
	/**
	 * Moves the preview PNG to the new name under data/perview. When no old preview exists, the
	 * views panel, if present, is asked to save one under the new name.
	 */
	public void renamePreview(String oldName,String newname)
	{
		String previewPath=sView.getConfig().getWorkingPath()+"/data/perview/"+oldName+".png";
		File file=new File(previewPath);
		if(file.exists())
		{
			file.renameTo(new File(sView.getConfig().getWorkingPath()+"/data/perview/"+newname+".png"));
		}
		else
		{
			AssemblyDialog ad=viewFrame.getQuickBar().viewsPanel;
			if(ad!=null)
			{
				ad.savePreview(newname);
			}
		}
	}
	public void setRenameCallback(RenameCallback renameCallback)
	{
		this.renameCallback = renameCallback;
	}
}
