/*
 * A FrameLayout toolbar for an SView that shows itemList as a ten-column grid. init inflates a
 * layout resource and fills the list through the overridable initItems. Then setToolbar removes
 * all child views, including the one just inflated, and adds the grid. A click finds the item by
 * position, runs the animation command its string names, and shows the item's name as a message.
 * The constructor does not call init.
 */
package ht.svbase.views;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import ht.svbase.util.ResUtil;
import ht.svbase.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class SViewToolbar extends FrameLayout {
	private SView sview;
	/**
	 * getToolbarItems returns this list itself, and the adapter and click handler both use it, so
	 * list order must match grid positions.
	 */
	private List<SViewToolbarItem> itemList = new ArrayList<SViewToolbar.SViewToolbarItem>();
	
	public class SViewToolbarItem{
		String name;
		String image;
		String command;
		String method;
		
		public SViewToolbarItem(String name, String image, String command) {
			this.name = name;
			this.image = image;
			this.command = command;
		}
		
		public SViewToolbarItem(String name, String image, String command, String method) {
			this.name = name;
			this.image = image;
			this.command = command;
			this.method = method;
		}
	}
	
	public SViewToolbar(SView sview) {
		super(sview.getContext());
		this.sview = sview;
	}

	public SView getSiew() {
		return sview;
	}
	
	public List<SViewToolbarItem> getToolbarItems() {
		return itemList;
	}

	public void init() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(ResUtil.getLayoutId(getContext(), "svbase_toolbar"), null);
		addView(view);
		
		initItems();
		setToolbar();
	}
	
	public void setToolbar() {
		removeAllViews();
		
		GridView gridView = new GridView(getContext());
		gridView.setNumColumns(10);
		gridView.setGravity(Gravity.CENTER);

		SViewToolbarAdapter adapter = new SViewToolbarAdapter(getContext(), getToolbarItems());
		
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> p, View v, int itemId, long id) {
				// itemId is the grid position, which matches the list index because the adapter is
				// built from this same list.
				SViewToolbarItem item = itemList.get(itemId);
				if (item.command.equals("front")) {
					
				}
				
				if (item.command.equals("top")) {
					
				}
				
				if (item.command.equals("left")) {
					
				}
				
				if (item.command.equals("right")) {
					
				}

				if (item.command.equals("aviLoop")) {
					
				}
				
				// Only avibegin, avipuse and avistop act, and the match is exact and
				// case-sensitive.
				if (item.command.equals("avibegin")) {
					sview.getAnimationPlayer().playAll();
				}
				if (item.command.equals("avipuse")) {
					sview.getAnimationPlayer().pause();
				}
				if (item.command.equals("avistop")) {
					sview.getAnimationPlayer().stopPlayer();
				}
				// The message appears on every click, even for commands that do nothing.
				UIHelper.showMacroMessage(getSiew().getContext(), item.name);
			}
		});
		addView(gridView);
	}
	
	/**
	 * Empty by default; subclasses add items here before setToolbar builds the adapter.
	 */
	protected void initItems() {
	}
}
