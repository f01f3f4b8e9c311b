/*
 * Feeds a list view with rows of goods, each showing a title, a price and a count. setGoods swaps
 * in a whole list and triggers a redraw, and getCount reports zero until a list is set. getView
 * inflates a row layout only when no recycled view is given and caches its three text views in a
 * holder stored as the view's tag. It then fills in the row and turns the stored cents into a
 * decimal price with BigDecimal.
 */
package com.brivavik.cloudoor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.database.bean.LocalGood;

import java.math.BigDecimal;
import java.util.List;

public class GoodListAdapter extends BaseAdapter {
    private Context context;
    private List<LocalGood> goods;

    public GoodListAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is held by reference, so a caller that later edits the same list sees those edits
     * only after another notifyDataSetChanged.
     */
    public void setGoods(List<LocalGood> goods) {
        this.goods = goods;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached to its view before any goods
        // arrive.
        return goods != null ? goods.size() : 0;
    }

    /**
     * Only valid after setGoods has supplied a non-null list, and only for positions below
     * getCount.
     */
    public LocalGood getGood(int position) {
        return goods.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getGood(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GoodHolder holder;
        // A fresh view gets a new holder saved in its tag; a recycled view reuses its holder, so
        // findViewById runs once per row view rather than once per bind.
        if (convertView == null) {
            holder = new GoodHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_view_payed_bill_detail_good_list, parent, false);
            holder.nameView = (TextView) convertView.findViewById(R.id.good_name_tv);
            holder.priceView = (TextView) convertView.findViewById(R.id.good_price_tv);
            holder.countView = (TextView) convertView.findViewById(R.id.good_count_tv);
            convertView.setTag(holder);
        } else {
            holder = (GoodHolder) convertView.getTag();
        }
        holder.nameView.setText(goods.get(position).getTitle());
        // Price is stored in cents
        double priceNow = new BigDecimal(goods.get(position).getPriceNow()).divide(new BigDecimal(100)).doubleValue();
        // Dividing by 100 always ends exactly, so BigDecimal needs no rounding mode here. For
        // example, 1999 cents gives 19.99, and 1900 gives 19.0, since doubleValue prints a
        // trailing zero. The result follows the rmb_symbol string.
        holder.priceView.setText(context.getString(R.string.rmb_symbol) + String.valueOf(priceNow));
        // A count of 3 shows as the math_times string followed by 3.
        holder.countView.setText(context.getString(R.string.math_times) + String.valueOf(goods.get(position).getCount()));
        return convertView;
    }

    private class GoodHolder {
        private TextView nameView;
        private TextView priceView;
        private TextView countView;
    }
}
