/*
 * Lists group-purchase goods in a ListView, reusing row views through a tagged holder. Each row
 * shows the first photo, the title, the current price and a struck-through original price. Stored
 * price values are divided by 100 for display, and the original price is hidden when it is zero.
 * The goods list starts null and is filled by addGoods; clearGoods empties it in place.
 */
package com.brivavik.cloudoor.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.e.image.ImageLoader;
import com.brivavik.cloudoor.network.bean.meta.Good;
import com.brivavik.cloudoor.view.CImageView;

import java.math.BigDecimal;
import java.util.List;

public class GroupPurchaseListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Null until the first addGoods call, which adopts the caller's list itself; later calls
     * append into that same list.
     */
    private List<Good> goods;

    public GroupPurchaseListAdapter (Context context){
        this.context = context;
    }

    /**
     * Empties the list but keeps the same instance, so a later addGoods appends to it rather than
     * adopting a new one.
     */
    public void clearGoods() {
        if (null != goods) {
            goods.clear();
            notifyDataSetChanged();
        }
    }

    class GroupPurchaseViewHolder{
        private CImageView avatarIv;
        private TextView nameTv;
        private TextView priceTv;
        private TextView unitTv;
        private TextView originalPriceTv;
    }

    @Override
    public int getCount() {
        return null != goods ? goods.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getGood(position);
    }

    public Good getGood(int position) {
        return goods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupPurchaseViewHolder holder;
        if(convertView == null){
            holder = new GroupPurchaseViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_view_all_group_purchase_list, parent , false);
            holder.avatarIv = (CImageView) convertView.findViewById(R.id.avatar_iv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.group_pruchase_list_item_name_tv);
            holder.priceTv = (TextView) convertView.findViewById(R.id.available_price_tv);
            holder.unitTv = (TextView) convertView.findViewById(R.id.monetary_unit_tv);
            holder.originalPriceTv = (TextView) convertView.findViewById(R.id.original_price_tv);
            // The first call replaces every paint flag with anti-aliasing alone, so the second
            // must come after it to add the strike-through line.
            holder.originalPriceTv.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
            holder.originalPriceTv.getPaint().setFlags(holder.originalPriceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            convertView.setTag(holder);
        }else {
            holder = (GroupPurchaseViewHolder) convertView.getTag();
        }

        List<String> urlList = goods.get(position).getPhotoUrls();
        // Rows without photos skip the image load.
        if(null != urlList && urlList.size() > 0) {
            holder.avatarIv.loadImage(urlList.get(0), ImageLoader.Shape.ROUNDED_CORNER);
        }
        holder.nameTv.setText(goods.get(position).getTitle());
        // Dividing by 100 gives the amount shown, e.g. 1999 becomes 19.99. Division by 100 always
        // yields an exact BigDecimal, and a whole amount such as 1000 prints as "10.0".
        double price = new BigDecimal(goods.get(position).getPriceNow()).divide(new BigDecimal(100)).doubleValue();
        double originalPrice = new BigDecimal(goods.get(position).getPriceOrg()).divide(new BigDecimal(100)).doubleValue();

        holder.priceTv.setText(String.valueOf(price));
        // A zero original price has nothing to strike through, so the view is hidden. VISIBLE is
        // set again in the other branch because the row may be recycled.
        if(originalPrice == 0) {
            holder.originalPriceTv.setVisibility(View.GONE);
        } else {
            holder.originalPriceTv.setVisibility(View.VISIBLE);
            holder.originalPriceTv.setText(String.valueOf(originalPrice) + context.getString(R.string.rmb_yuan));
        }

        return convertView;
    }

    public void addGoods(List<Good> goodList){
        if(goods == null ){
            goods = goodList;
        }else {
            goods.addAll(goodList);
        }
        notifyDataSetChanged();
    }

}
