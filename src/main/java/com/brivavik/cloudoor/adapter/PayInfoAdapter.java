/*
 * Shows a growing history of payment orders in a list. appendOrders adds each batch to the backing
 * list and redraws. getView reuses row views through a holder kept in the view's tag and hands
 * each order to bindOrder. bindOrder writes the subject, the paid time, the amount converted from
 * cents, and a status line that joins a pay-channel label and a pay-state label, both taken from
 * string resources.
 */
package com.brivavik.cloudoor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.network.bean.meta.PropOrder;

import java.math.BigDecimal;
import java.util.List;

public class PayInfoAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<PropOrder> orders;

    public PayInfoAdapter(Context context) {
        this.context = context;
        // The inflater is created once here and reused for every row rather than looked up on each
        // getView.
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // There are no rows until the first non-null batch reaches appendOrders.
        return orders == null ? 0 : orders.size();
    }

    public PropOrder getOrder(int position) {
        return orders.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getOrder(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PropOrder order = orders.get(position);
        PayInfoHolder holder;
        if (convertView == null) {
            holder = new PayInfoHolder();
            convertView = inflater.inflate(R.layout.item_pay_info, parent, false);
            holder.subjectView = (TextView) convertView.findViewById(R.id.subject_tv);
            holder.paidStatusView = (TextView) convertView.findViewById(R.id.paid_status_tv);
            holder.paidTimeView = (TextView) convertView.findViewById(R.id.paid_time_tv);
            holder.paidAmountView = (TextView) convertView.findViewById(R.id.paid_amount_tv);
            convertView.setTag(holder);
        } else {
            holder = (PayInfoHolder) convertView.getTag();
        }
        // Binding happens on every call, new view or recycled, so each reused row is overwritten
        // with the current order's text.
        bindOrder(order, holder);
        return convertView;
    }

    private void bindOrder(PropOrder order, PayInfoHolder holder) {
        if (order != null) {
            // All fields are read first and then written to the views in one block. For a pay
            // amount of 2550 cents, the amount_currency format receives 25.5.
            String subject = order.getSubject();
            String paidTime = order.getPaidTime();
            // Pay amount is stored in cents
            String paidAmount = context.getString(R.string.amount_currency,
                    new BigDecimal(order.getPayAmount()).divide(new BigDecimal(100)).doubleValue());
            // The status line joins the channel label and the state label with no separator. For
            // channel "wx" and status 2, it shows the wechat string directly followed by the
            // pay_success string.
            final StringBuilder statusBuilder = new StringBuilder();
            String payChannel = order.getChannel();
            // A channel other than "alipay" or "wx" adds no label. A null channel throws
            // NullPointerException, because a switch on a String calls hashCode on it.
            switch (payChannel) {
                case "alipay":
                    statusBuilder.append(context.getString(R.string.alipay));
                    break;
                case "wx":
                    statusBuilder.append(context.getString(R.string.wechat));
                    break;
            }
            // A status other than 1 or 2 adds no label, so the line can show only the channel
            // label, or nothing at all.
            switch (order.getPayStatus()) {
                case 1:
                    statusBuilder.append(context.getString(R.string.pay_pending));
                    break;
                case 2:
                    statusBuilder.append(context.getString(R.string.pay_success));
                    break;
            }
            String paidStatus = statusBuilder.toString();
            holder.subjectView.setText(subject);
            holder.paidStatusView.setText(paidStatus);
            if (!TextUtils.isEmpty(paidAmount)) holder.paidAmountView.setText(paidAmount);
            holder.paidTimeView.setText(paidTime);
        }
    }

    /**
     * The first non-null batch is kept by reference and later batches are added into that same
     * list object. A null batch is ignored and triggers no redraw.
     */
    public void appendOrders(List<PropOrder> orders) {
        if (orders != null) {
            if (this.orders == null) {
                this.orders = orders;
            } else {
                this.orders.addAll(orders);
            }
            notifyDataSetChanged();
        }
    }

    private class PayInfoHolder {

        TextView subjectView;
        TextView paidStatusView;
        TextView paidTimeView;
        TextView paidAmountView;
    }
}
