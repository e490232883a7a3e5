/*
 * Shows a string array in a spinner using the app's animated item layout and its own drop-down row
 * style.
 */
package ht.sview.dialog.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import ht.sview.frame.SviewResources;

public class StringSpinnerAdapter extends ArrayAdapter<String>
{
	public StringSpinnerAdapter(Context context,String[] list)
	{
		super(context, SviewResources.LayoutResources.simple_anim_spinner_item, list);
		setDropDownViewResource(SviewResources.LayoutResources.sview_dropdown_stytle);
	}
}
