/*
 * Popup that lists attribute name/value pairs, one text row each. The constructor inflates
 * popmenu_peopleinfo and gives the popup a background. initAttributeList then takes element 0 of
 * the application's getPictureListU list as the attributes, binds them to the ListView through
 * AttributeAdapter, and measures the content view.
 */
package ht.sview.ct.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ht.sview.R;
import ht.sview.SApplication;
import ht.sview.bean.CTAttributeBean;

import java.util.List;

public class PeopleInfoPopup extends BasePopup implements View.OnClickListener {

	private Context context;
	
	private ListView listView;
	private AttributeAdapter adapter;
	public List<CTAttributeBean> attributes; 
	
	public PeopleInfoPopup(Context context, int width, int height) {
		super(LayoutInflater.from(context).inflate(R.layout.popmenu_peopleinfo, null), width, height);
		this.context = context;	
	    // 点击其他地方消失
		this.setBackgroundDrawable(new ColorDrawable()); 
        initAttributeList();
	    
	}

	public void initAttributeList() {
		this.listView = (ListView) findView(R.id.people_info_listView);
		// The unchecked cast assumes element 0 holds a List of CTAttributeBean. The adapter reads
		// this field on every call.
		this.attributes = (List<CTAttributeBean>) SApplication.getInstance().getPictureListU().get(0);
        this.adapter = new AttributeAdapter();
        
        this.listView.setAdapter(adapter);
        
		// Measuring with zero specs (unspecified mode) gives the content its natural size, so
		// measured width and height are available right after construction.
		this.contentView.measure(0, 0);
	}

	@Override
	public void initViews() {

	}

	@Override
	public void initListeners() {
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		// No case has code, so any click just dismisses the popup.
		switch (v.getId()) {
		case 0:
		}
		dismiss();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	//属性适配器
	public class AttributeAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return attributes.size();
		}

		@Override
		public Object getItem(int position) {
			return attributes.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			// The row id is simply the position.
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CTAttributeBean attributeBean = attributes.get(position);
			ViewHolder holder = null;
			// Rows are reused. A row is inflated from item_muem, and its TextView (id time) is
			// turned black, only when convertView is null. Otherwise the holder stored in the
			// row's tag is reused.
			if( convertView == null ){
				convertView = View.inflate(context, R.layout.item_muem, null);
				holder = new ViewHolder();
				holder.text = (TextView)convertView.findViewById(R.id.time);
				holder.text.setTextColor(Color.BLACK);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			bindView(convertView,attributeBean,position,holder);
			return convertView;
		}
		/**
		 * 进行信息填充
		 * @param convertView 外部要返回的视图对象
		 * @param attributeBean  封装的数据
		 * @param holder  内部用于复用的视图集合
		 */
		void bindView(View convertView,CTAttributeBean attributeBean,int position,ViewHolder holder){
			// For example, name "Age" with text "42" shows as "Age : 42".
			String text = attributeBean.getName() + " : " + attributeBean.getText();
			holder.text.setText(text);
		}
		
		class ViewHolder{
			TextView text;
		}
	}

}
