/*
 * Shows the goods of an order being written, each with its name, current and original price, first
 * photo and purchase count, plus increase and decrease buttons. Taps on those buttons do not
 * change the data here. They are reported to the QuantityChangeListener with the row position and
 * an action code, and the shown count changes only after the data is updated and setGoods is
 * called again. Every row reports itself as disabled, so only the buttons inside react to touches.
 */
package com.brivavik.cloudoor.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.e.image.ImageLoader;
import com.brivavik.cloudoor.network.bean.GoodToOrderBean;
import com.brivavik.cloudoor.view.CImageView;

import java.math.BigDecimal;
import java.util.List;

public class GoodToOrderAdapter extends BaseAdapter {
    /**
     * Action codes passed as the second argument of onQuantityChanged: 1 for the increase button,
     * 2 for the decrease button.
     */
    private static final int INCREASE_ACTION = 1;
    private static final int DECREASE_ACTION = 2;
    private Context context;
    private List<GoodToOrderBean> goods;
    public QuantityChangeListener listener;

    public GoodToOrderAdapter(Context context) {
        this.context = context;
    }

    public interface QuantityChangeListener {
        void onQuantityChanged(int positiion, int action);
    }

    public void setListener(QuantityChangeListener listener) {
        this.listener = listener;
    }

    public void setGoods(List<GoodToOrderBean> goods) {
        // The caller's list is stored by reference and the list is redrawn; null gives zero rows.
        this.goods = goods;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return goods != null ? goods.size() : 0;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final GoodViewHolder holder;
        View view = convertView;
        if (convertView == null) {
            holder = new GoodViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_view_write_order, parent, false);
            holder.avatarView = (CImageView) view.findViewById(R.id.avatar_iv);
            holder.nameView = (TextView) view.findViewById(R.id.order_list_item_name_tv);
            holder.availablePriceView = (TextView) view.findViewById(R.id.available_price_tv);
            holder.monetaryUnitView = (TextView) view.findViewById(R.id.monetary_unit_tv);
            holder.originalPriceView = (TextView) view.findViewById(R.id.original_price_tv);
            holder.decreaseView = (ImageView) view.findViewById(R.id.decrease_count_iv);
            holder.increaseView = (ImageView) view.findViewById(R.id.increase_count_iv);
            holder.purchaseCountView = (TextView) view.findViewById(R.id.purchase_count_tv);
            view.setTag(holder);
        } else {
            holder = (GoodViewHolder) view.getTag();
        }
        // Listeners are set on every bind, not only on inflation, because a recycled row may now
        // show another position and each anonymous listener captures the final position of its own
        // bind.
        holder.decreaseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setListener must have been called before any button is tapped, since the field
                // is used directly here.
                listener.onQuantityChanged(position, DECREASE_ACTION);
            }
        });
        holder.increaseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onQuantityChanged(position, INCREASE_ACTION);
            }
        });
        holder.originalPriceView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
        // setFlags replaces the whole flag set, so anti-aliasing and strike-through are passed
        // together; this call supersedes the one above it.
        holder.originalPriceView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.nameView.setText(goods.get(position).getTitle());
        BigDecimal nowDec = new BigDecimal(goods.get(position).getPriceNow());
        BigDecimal orgDec = new BigDecimal(goods.get(position).getPriceOrg());
        // Prices arrive in hundredths and are divided by 100, so a current price of 1250 shows as
        // 12.5. BigDecimal.divide without a scale is exact here because dividing by 100 always
        // terminates.
        double priceNow = nowDec.divide(new BigDecimal(100)).doubleValue();
        double priceOrg = orgDec.divide(new BigDecimal(100)).doubleValue();
        holder.availablePriceView.setText(String.valueOf(priceNow));
        // An original price of 0 hides the struck-through price; any other value is shown with the
        // yuan suffix.
        if (priceOrg == 0) {
            holder.originalPriceView.setVisibility(View.GONE);
        } else {
            holder.originalPriceView.setVisibility(View.VISIBLE);
            holder.originalPriceView.setText(String.valueOf(priceOrg) + context.getString(R.string.rmb_yuan));
        }
        List<String> photoUrls = goods.get(position).getPhotoUrls();
        // Only the first photo URL is used, with rounded corners.
        if (photoUrls != null && photoUrls.size() > 0) {
            holder.avatarView.loadImage(photoUrls.get(0), ImageLoader.Shape.ROUNDED_CORNER);
        }
        holder.purchaseCountView.setText(String.valueOf(goods.get(position).getCount()));
        // A count of 1 disables the decrease button, so this row cannot report a decrease that
        // would take the count below one.
        if (goods.get(position).getCount() == 1) {
            holder.decreaseView.setEnabled(false);
        } else {
            holder.decreaseView.setEnabled(true);
        }
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false for every position stops the list from highlighting rows or dispatching
        // item clicks.
        return false;
    }

    class GoodViewHolder {
        private CImageView avatarView;
        private TextView nameView;
        private TextView availablePriceView;
        private TextView monetaryUnitView;
        private TextView originalPriceView;
        private ImageView decreaseView;
        private ImageView increaseView;
        private TextView purchaseCountView;
    }
}
