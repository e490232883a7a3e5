/*
 * Feeds a one-column result list from one of three sources: wearing parts keyed by name, problems,
 * or hot spots, optionally followed by an assembly section. The constructors and update methods
 * each install one source and clear the other two. getCount picks the first non-empty source in
 * the order wearing parts, hot spots, problems, and records its length in sectionSize. getItem,
 * isEnabled and getView then use sectionSize to split positions into source rows, one assembly
 * header row and assembly rows, so getCount must run again after any update before they are used.
 * Strings listed in groups mark source rows that act as headings.
 */
package ht.sview.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import ht.svbase.repair.bean.SHotSpot;
import ht.svbase.repair.bean.SProblem;
import ht.svbase.repair.bean.SWearingPart;
import ht.sview.R;
import ht.sview.util.ScreenUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class SearchResultAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Heading texts; a source row whose getItem string is in this list is drawn as a heading and
	 * is not clickable.
	 */
	private LinkedList<String> groups = new LinkedList<String>();
	private LinkedHashMap<String, LinkedList<SWearingPart>> wearingParts = new LinkedHashMap<String, LinkedList<SWearingPart>>();
	private List<SHotSpot>hotSpots=new ArrayList<SHotSpot>();
	private LinkedList<SProblem> problems = new LinkedList<SProblem>(); 
	private LinkedList<String>assemblies = new LinkedList<String>();
	/**
	 * Base indent of 10dp converted to pixels; headings use one unit, other rows three.
	 */
	private int padding = 0;
	public SearchResultAdapter(Context context, LinkedList<String> groups, LinkedHashMap<String, LinkedList<SWearingPart>> wearingParts , LinkedList<String>assemblys) {
		this.context = context;
		this.groups = groups;
		this.wearingParts = wearingParts;
		padding = ScreenUtil.dipToPx(context, 10);
		hotSpots.clear();
		problems.clear();
		this.assemblies = assemblys;
	}

	public SearchResultAdapter(Context context, LinkedList<String> groups, LinkedList<SProblem>problems ) {
		this.context = context;
		this.groups = groups;
		this.problems = problems;
		padding = ScreenUtil.dipToPx(context, 10);
		wearingParts.clear();
		hotSpots.clear();
	}
	public SearchResultAdapter(Context context, LinkedList<String> groups, List<SHotSpot> hotSpots ) {
		this.context = context;
		this.groups = groups;
		this.hotSpots = hotSpots;
		padding = ScreenUtil.dipToPx(context, 10);
		wearingParts.clear();
		problems.clear();
	}
	/**
	 * Length of the active source. Only getCount writes it, and getItem, isEnabled and getView
	 * read it to find where the assembly section starts.
	 */
	int sectionSize=0;
	/**
	 * Makes wearing parts the active source; nothing here notifies the list of the change.
	 */
	public void updateWearingParts(LinkedList<String> groups, LinkedHashMap<String, LinkedList<SWearingPart>> wearingParts,LinkedList<String>assemblys) {
		this.groups = groups;
		this.wearingParts = wearingParts;
		hotSpots.clear();
		problems.clear();
		this.assemblies = assemblys;
	}
	public void updateHotSpots(LinkedList<String> groups, LinkedList<SHotSpot> hotSpots) {
		this.groups = groups;
		this.hotSpots = hotSpots;
		wearingParts.clear();
		problems.clear();
		// An empty assembly list removes both the assembly header and the assembly rows from
		// getCount.
		this.assemblies = new LinkedList<String>();
	}
	public void updateProblems(LinkedList<String> groups, LinkedList<SProblem> problems) {
		this.groups = groups;
		this.problems = problems;
		wearingParts.clear();
		hotSpots.clear();
		this.assemblies = new LinkedList<String>();
	}

	@Override
	public int getCount() {

		int size = 0;
		// With 3 wearing-part keys and 2 assemblies, sectionSize is 3 and the count is 3 + 2 + 1 =
		// 6: rows 0 to 2 are keys, row 3 is the assembly header, and rows 4 and 5 are assemblies.
		if(wearingParts.size()>0){
			size = wearingParts.size();
			sectionSize=size;
		}else if(hotSpots.size()>0){
			size = hotSpots.size();
			sectionSize=size;
		}else{
			size = problems.size();
			sectionSize=size;
		}
		return assemblies.size()>0?size+assemblies.size()+1:size;
	}

	@Override
	public Object getItem(int position) {
		if(position<sectionSize){
			
			// Wearing parts yield the map key in insertion order. Problems yield code + "+" +
			// name. Hot spots yield the name, plus "+" and the related shape's name when one is
			// set.
			return wearingParts.size()>0?wearingParts.keySet().toArray()[position]:problems.size()>0?problems.get(position).getCode()+"+"+
				problems.get(position).getName():hotSpots.get(position).getRelationShape()==null?hotSpots.get(position).getName():hotSpots.get(position).getName()+"+"+
						hotSpots.get(position).getRelationShape().getName();
		}else if(position>sectionSize){
			// Assembly rows carry an "assembly:" prefix; with sectionSize 3, position 4 maps to
			// assemblies.get(0).
			return "assembly:"+assemblies.get(position-sectionSize-1);
		}else{
			// The assembly header row has no item.
			return null;
		}
		
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public boolean isEnabled(int position) {
		if(position<sectionSize){
			boolean isGroup;
			if(wearingParts.isEmpty()&&hotSpots.isEmpty()&&problems.isEmpty()){
				isGroup = false;
			}else{
				// Source rows are clickable unless their text is one of the headings in groups.
				isGroup = groups.contains(getItem(position)) ? false : true;}
			return isGroup;
		}else{
			// The assembly header row is disabled and the assembly rows are enabled.
			return position>sectionSize;
		}
		
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null) {
			convertView = View.inflate(context, R.layout.item_search_result, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.textView.getLayoutParams();
		// Headings and the assembly header get the narrow indent and 18sp text; other rows are
		// indented by three units.
		if((position<sectionSize)&&groups.contains(getItem(position))||position==sectionSize) {
			params.leftMargin = padding;
			viewHolder.textView.setTextSize(18);
		}else {
			params.leftMargin = padding*3;
		}
		// Source rows show their getItem text, while assembly rows show the bare name without the
		// "assembly:" prefix.
		if(!wearingParts.isEmpty()&&position<wearingParts.size()) {
			viewHolder.textView.setText((String) getItem(position));
		}else if(!hotSpots.isEmpty()&&position<hotSpots.size()){
			viewHolder.textView.setText((String) getItem(position));
		}else if(!problems.isEmpty()&&position<problems.size()){
			viewHolder.textView.setText((String) getItem(position));
		}
		else if(!assemblies.isEmpty()&&assemblies.size()>0){
			if(position==sectionSize){
				viewHolder.textView.setText(context.getString(R.string.assembly));
			}else{
				viewHolder.textView.setText(assemblies.get(position-sectionSize-1));
			}
		}else{
			// Fallback text when none of the branches above applies.
			viewHolder.textView.setText(context.getString(R.string.search_result_nulll));
		}
		viewHolder.textView.setLayoutParams(params);
		return convertView;
	}
	class ViewHolder{
		TextView textView;
		/**
		 * Caches the row's TextView so recycled rows skip the lookup.
		 */
		ViewHolder(View convertView) {
			textView = (TextView) convertView.findViewById(R.id.text_result);
		}
	}
}
