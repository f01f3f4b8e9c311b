/*
 * Lists goods bills in a RecyclerView built on HeaderFooterAdapter, which asks this class only for
 * the count, view type and rows of its data items. The caller fills the list with addOrders,
 * empties it with clear and drops a row with removeOrder. Each of these refreshes the whole list
 * and then shows or hides the empty layout. Each row's holder remembers the bill it was last bound
 * to, and its clicks reach the OrderActionListener with that bill, or with the bill's id and its
 * current index.
 */
package com.brivavik.cloudoor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.e.image.ImageLoader;
import com.brivavik.cloudoor.network.bean.meta.Bill;
import com.brivavik.cloudoor.network.bean.meta.BillItem;
import com.brivavik.cloudoor.view.CImageView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * My orders: one row per goods bill, with its merchant, first good, status and amount. An unpaid
 * bill offers pay and cancel, a paid one (pay status 2) offers delete; a tap on the row opens it.
 * The empty layout shows while no bill is listed.
 */
public class OrderAdapter extends HeaderFooterAdapter {

    /**
     * What the rows' buttons ask for. Positions are those of the bills in this adapter.
     */
    public interface OrderActionListener {
        void onPay(Bill bill);

        void onCancel(int position, String billId);

        void onDelete(int position, String billId);

        void onDetail(Bill bill);
    }

    private Context context;
    private LinearLayout emptyLayout;
    private OrderActionListener listener;
    /**
     * The one list behind both the rows and the empty layout; it changes only through clear,
     * addOrders and removeOrder.
     */
    private List<Bill> orders = new ArrayList<Bill>();

    public OrderAdapter(Context context, LinearLayout emptyLayout, OrderActionListener listener) {
        this.context = context;
        this.emptyLayout = emptyLayout;
        this.listener = listener;
        // Shows the empty layout at once, since no bill is listed yet.
        updateEmptyLayout();
    }

    public void clear() {
        orders.clear();
        notifyDataSetChanged();
        updateEmptyLayout();
    }

    /**
     * Appends rather than replaces, so pages can be added one after another; call clear first to
     * reload.
     */
    public void addOrders(List<Bill> bills) {
        orders.addAll(bills);
        notifyDataSetChanged();
        updateEmptyLayout();
    }

    public void removeOrder(int position) {
        // An out-of-range position is ignored, which leaves both the list and the empty layout as
        // they are.
        if (position >= 0 && position < orders.size()) {
            orders.remove(position);
            notifyDataSetChanged();
            updateEmptyLayout();
        }
    }

    private void updateEmptyLayout() {
        // The empty layout is optional; with null, only the list changes.
        if (emptyLayout != null) {
            emptyLayout.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected int getDataItemViewType(int position) {
        // There is a single row kind for every bill.
        return 0;
    }

    @Override
    protected int getDataItemCount() {
        return orders.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_view_order_list, parent, false);
        return new OrderViewHolder(view);
    }

    /**
     * position is used directly as an index into orders.
     */
    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((OrderViewHolder) holder).bind(orders.get(position));
    }

    /**
     * Non-static, so it reads the adapter's orders and listener. The row, pay, cancel and delete
     * views all share this one click handler.
     */
    class OrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView merchantNameTv;
        private TextView statusTv;
        private CImageView avatarIv;
        private TextView goodNameTv;
        private TextView createTimeTv;
        private TextView amountTv;
        private TextView payTv;
        private TextView cancelTv;
        private TextView deleteTv;
        /**
         * The bill this row shows now; it is replaced on every bind because the holder is
         * recycled.
         */
        private Bill bill;

        OrderViewHolder(View itemView) {
            super(itemView);
            merchantNameTv = (TextView) itemView.findViewById(R.id.merchant_name_tv);
            statusTv = (TextView) itemView.findViewById(R.id.paid_status_tv);
            avatarIv = (CImageView) itemView.findViewById(R.id.avatar_iv);
            goodNameTv = (TextView) itemView.findViewById(R.id.order_list_item_name_tv);
            createTimeTv = (TextView) itemView.findViewById(R.id.date_tv);
            amountTv = (TextView) itemView.findViewById(R.id.total_fee_tv);
            payTv = (TextView) itemView.findViewById(R.id.pay_tv);
            cancelTv = (TextView) itemView.findViewById(R.id.cancel_tv);
            deleteTv = (TextView) itemView.findViewById(R.id.delete_tv);
            itemView.setOnClickListener(this);
            payTv.setOnClickListener(this);
            cancelTv.setOnClickListener(this);
            deleteTv.setOnClickListener(this);
        }

        void bind(Bill bill) {
            this.bill = bill;
            List<BillItem> items = bill.getItems();
            // Merchant, title and picture all come from the first item's good. A bill with no
            // items, or with no good, blanks both texts and shows the launcher icon, so a recycled
            // row keeps nothing from its last bill.
            if (items != null && items.size() > 0 && items.get(0).getGood() != null) {
                merchantNameTv.setText(items.get(0).getGood().getMerchantName());
                goodNameTv.setText(items.get(0).getGood().getTitle());
                List<String> photoUrls = items.get(0).getGood().getPhotoUrls();
                if (photoUrls != null && photoUrls.size() > 0) {
                    avatarIv.loadImage(photoUrls.get(0), ImageLoader.Shape.ROUNDED_CORNER);
                } else {
                    avatarIv.loadImage(R.drawable.ic_launcher, ImageLoader.Shape.ROUNDED_CORNER);
                }
            } else {
                merchantNameTv.setText("");
                goodNameTv.setText("");
                avatarIv.loadImage(R.drawable.ic_launcher, ImageLoader.Shape.ROUNDED_CORNER);
            }
            createTimeTv.setText(bill.getCreateTime());
            // Amounts are in cents: 1999 shows as 19.99.
            amountTv.setText(context.getString(R.string.amount_currency,
                    new BigDecimal(bill.getAmount()).divide(new BigDecimal(100)).doubleValue()));
            // Only pay status 2 counts as paid, and it shows delete. Any other status shows the
            // pending label with pay and cancel.
            boolean paid = bill.getPayStatus() == 2;
            statusTv.setText(paid ? R.string.pay_success_status : R.string.pay_pending);
            payTv.setVisibility(paid ? View.GONE : View.VISIBLE);
            cancelTv.setVisibility(paid ? View.GONE : View.VISIBLE);
            deleteTv.setVisibility(paid ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            // The index is looked up at click time rather than saved at bind time, so it still
            // matches after earlier rows were removed. indexOf returns the first bill equal to
            // this one; it returns -1, which is ignored, if the bill was removed meanwhile.
            int position = orders.indexOf(bill);
            if (position < 0) {
                return;
            }
            switch (v.getId()) {
                case R.id.pay_tv:
                    listener.onPay(bill);
                    break;
                case R.id.cancel_tv:
                    listener.onCancel(position, bill.getGoodBillId());
                    break;
                case R.id.delete_tv:
                    listener.onDelete(position, bill.getGoodBillId());
                    break;
                // Any other view, in practice the row itself, opens the details.
                default:
                    listener.onDetail(bill);
                    break;
            }
        }
    }
}
