/*
 * Feeds a RecyclerView with at most eight group-purchase goods, each showing the first photo, the
 * title, and the current and original prices with a yuan suffix. setGoods replaces the list and
 * redraws all rows. Tapping a row's image reports its position to the listener set through
 * setOnItemClickListener.
 */
package com.brivavik.cloudoor.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.e.image.ImageLoader;
import com.brivavik.cloudoor.network.bean.meta.Good;
import com.brivavik.cloudoor.view.CImageView;

import java.math.BigDecimal;
import java.util.List;

public class GroupPurchaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Set only through setGoods and kept by reference; null shows no rows.
     */
    private List<Good> goods;
    /**
     * Called directly from the image click, so it must be set before any image is tapped.
     */
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public GroupPurchaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    public void setGoods(List<Good> goods) {
        this.goods = goods;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated against parent without attaching, so the row gets layout params suited to the
        // RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_view_group_purchase_list, parent, false);
        RecyclerView.ViewHolder viewHolder = new GroupPurchaseItemViewHolder(view);
        return viewHolder;
    }

    class GroupPurchaseItemViewHolder extends RecyclerView.ViewHolder {

        private CImageView avatarIv;
        private TextView nameTv;
        private TextView newPriceTv;
        private TextView oldPriceTv;


        public GroupPurchaseItemViewHolder(View itemView) {
            super(itemView);
            avatarIv = (CImageView) itemView.findViewById(R.id.group_purchase_item_avatar_iv);
            nameTv = (TextView) itemView.findViewById(R.id.group_purchase_item_name_tv);
            newPriceTv = (TextView) itemView.findViewById(R.id.group_purchase_item_new_price_tv);
            oldPriceTv = (TextView) itemView.findViewById(R.id.group_purchase_item_old_price_tv);
            // Resetting the flags to anti-aliasing alone and then OR-ing in strike-through leaves
            // the old price drawn crossed out.
            oldPriceTv.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
            oldPriceTv.getPaint().setFlags(oldPriceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        List<String> urlList = goods.get(position).getPhotoUrls();
        if (null != urlList && urlList.size() > 0) {
            ((GroupPurchaseItemViewHolder) holder).avatarIv.loadImage(urlList.get(0), ImageLoader.Shape.ROUNDED_CORNER);
        }
        ((GroupPurchaseItemViewHolder) holder).nameTv.setText(goods.get(position).getTitle());
        // Stored values are divided by 100 for display, e.g. 2550 becomes 25.5 and is shown with
        // the yuan suffix.
        double price = new BigDecimal(goods.get(position).getPriceNow()).divide(new BigDecimal(100)).doubleValue();
        double originalPrice = new BigDecimal(goods.get(position).getPriceOrg()).divide(new BigDecimal(100)).doubleValue();

        ((GroupPurchaseItemViewHolder) holder).newPriceTv.setText(String.valueOf(price) + context.getString(R.string.rmb_yuan));
        // A zero original price hides the struck-through text; VISIBLE is restored otherwise
        // because holders are reused.
        if (originalPrice == 0) {
            ((GroupPurchaseItemViewHolder) holder).oldPriceTv.setVisibility(View.GONE);
        } else {
            ((GroupPurchaseItemViewHolder) holder).oldPriceTv.setVisibility(View.VISIBLE);
            ((GroupPurchaseItemViewHolder) holder).oldPriceTv.setText(String.valueOf(originalPrice) + context.getString(R.string.rmb_yuan));
        }

        ((GroupPurchaseItemViewHolder) holder).avatarIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured when this row was last bound.
                listener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Caps the list at eight rows: 3 goods give 3, 12 goods give 8, and a null list gives 0,
        // so onBindViewHolder never reads past index 7.
        int count = 0;
        if (goods == null) {
            count = 0;
        } else if (goods.size() <= 8) {
            count = goods.size();
        } else {
            count = 8;
        }
        return count;
    }
}
