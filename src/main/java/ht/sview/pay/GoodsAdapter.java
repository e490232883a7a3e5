/*
 * Supplies list rows from a GoodsBean list, each showing the article's specs and price. The row
 * whose position equals selectedPosition is marked selected and shows its check icon.
 * setSelectedPosition only stores the position, so the caller must refresh the list to see the
 * change.
 */
package ht.sview.pay;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ht.sview.pay.bean.GoodsBean;
import ht.sview.R;

import java.util.List;

/**
 * Rows of the goods list in GoodsInfoActivity: what each article gives and its price; the row at
 * the selected position is shown selected.
 */
public class GoodsAdapter extends BaseAdapter {

    private final Context context;
    private final List<GoodsBean> goods;
    /**
     * -1 matches no row, so nothing shows selected until a position is set.
     */
    private int selectedPosition = -1;

    public GoodsAdapter(Context context, List<GoodsBean> goods) {
        this.context = context;
        this.goods = goods;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public int getCount() {
        // A null list yields an empty list rather than an exception.
        return goods == null ? 0 : goods.size();
    }

    @Override
    public Object getItem(int position) {
        return goods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_goods, null);
        }
        GoodsBean item = goods.get(position);
        ((TextView) convertView.findViewById(R.id.tv_goods_specs)).setText(item.getSpecs());
        ((TextView) convertView.findViewById(R.id.tv_goods_price)).setText(item.getPrice());
        // Selected state and icon visibility are both set on every bind, so a recycled row never
        // keeps an earlier row's mark.
        convertView.setSelected(position == selectedPosition);
        convertView.findViewById(R.id.iv_goods_selected)
                .setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
