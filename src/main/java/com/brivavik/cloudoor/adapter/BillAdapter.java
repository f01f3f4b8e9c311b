/*
 * Feeds a list widget with one row per bill item, showing the good's title, its current price
 * converted from hundredths into a formatted currency amount, and the count prefixed by "x".
 * getView inflates a row only when no recycled view is supplied, keeps that row's three text views
 * in a holder stored as the view's tag, and passes every row to bindView to fill them.
 */
package com.brivavik.cloudoor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.network.bean.meta.BillItem;

import java.math.BigDecimal;
import java.util.List;

public class BillAdapter extends BaseAdapter {
    private Context context;
    private List<BillItem> bills;
    private LayoutInflater inflater;

    public BillAdapter(Context context, List<BillItem> bills) {
        this.bills = bills;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the list never calls getItem or getView for it.
        return bills == null ? 0 : bills.size();
    }

    @Override
    public Object getItem(int position) {
        return bills.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BillItemViewHolder holder;
        // A recycled row already carries its holder in the tag, so each inflated row does its view
        // lookups only once.
        if (convertView == null) {
            holder = new BillItemViewHolder();
            // Passing the parent with attachToRoot false gives the row layout params from the
            // parent but leaves attaching it to the list.
            convertView = inflater.inflate(R.layout.item_view_shopping_pay_order_list, parent, false);
            holder.nameView = (TextView) convertView.findViewById(R.id.name_tv);
            holder.chargingView = (TextView) convertView.findViewById(R.id.charging_tv);
            holder.countView = (TextView) convertView.findViewById(R.id.count_tv);
            convertView.setTag(holder);
        } else {
            holder = (BillItemViewHolder) convertView.getTag();
        }
        bindView(bills.get(position), holder);

        return convertView;
    }

    private void bindView(BillItem bill, BillItemViewHolder holder) {
        // The price is held in hundredths: 1250 becomes 12.5. Dividing by 100 always terminates,
        // so BigDecimal.divide needs no rounding mode here.
        double priceNow = new BigDecimal(bill.getGood().getPriceNow()).divide(new BigDecimal(100)).doubleValue();
        holder.nameView.setText(bill.getGood().getTitle());
        holder.chargingView.setText(context.getString(R.string.amount_currency, priceNow));
        holder.countView.setText("x" + bill.getCount());

    }

    private class BillItemViewHolder {
        private TextView nameView;
        private TextView chargingView;
        private TextView countView;
    }
}
