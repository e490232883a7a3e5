/*
 * Supplies rows of a list where each row pairs a name with an optional icon image. The caller
 * builds it with a Context to get a LayoutInflater, then must call setData before the list asks
 * for rows, because getCount and getView read the titles array directly. The row count follows
 * titles, and icons are matched to rows by index.
 */
package ht.sview.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ht.sview.R;

/**
 * 此适配器为 Title Bar 列表项(图标 + 名称)构造器
 */
public class IconListAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private String[] titles;
    private int[] icons;

    /**
     * Stores both arrays by reference and does not call notifyDataSetChanged, so the caller must
     * notify the adapter after changing data.
     */
    public void setData(String[] titles, int[] icons) {
        this.titles = titles;
        this.icons = icons;
    }

    public IconListAdapter(Context context) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int i) {
        return titles[i];
    }

    @Override
    public long getItemId(int i) {
        // Uses the row position as its id, so an id names the same title only while the titles
        // array is unchanged.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder holder;
        // Rows are recycled: a new row is inflated only when the list passes no old view, and the
        // holder kept in its tag saves repeated findViewById lookups.
        if (view == null) {
            view = inflater.inflate(R.layout.titlebarlist_item, null);
            holder = new ViewHolder();

            holder.icon = (ImageView) view.findViewById(R.id.listitem_img);
            holder.title = (TextView) view.findViewById(R.id.listitem_name);
            view.setTag(holder);

        }else {
            holder = (ViewHolder) view.getTag();
        }

        // Every row gets its text. When icons is non-null, rows past its length show no icon.
        holder.title.setText(titles[i]);
        if(icons != null)
        {
            if(i < icons.length)
            {
                holder.icon.setImageResource(icons[i]);
            }
            else
            {
                holder.icon.setImageDrawable(null);
            }
        }

        return view;
    }


    public class ViewHolder {
        public ImageView icon;
        public TextView title;
    }
}
