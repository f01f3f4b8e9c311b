/*
 * Fills a ListView with merchant adverts, each row showing an image, the merchant's name, the
 * advert title and its prices. setData replaces the advert and merchant lists together and
 * refreshes. getView then reads both lists, looking up each advert's merchant name by id in the
 * merchant list. Rows are recycled through a holder stored in the view's tag, so every field is
 * set on each bind to overwrite values left by an earlier row.
 */
package com.brivavik.cloudoor.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.e.image.ImageLoader;
import com.brivavik.cloudoor.network.bean.meta.Merchant;
import com.brivavik.cloudoor.network.bean.meta.MerchantAdvert;
import com.brivavik.cloudoor.view.CImageView;

import java.util.List;

public class MerchantAdvertAdapter extends BaseAdapter {
    private List<MerchantAdvert> adverts;
    private List<com.brivavik.cloudoor.network.bean.meta.Merchant> merchants;
    private Context context;

    public MerchantAdvertAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Before setData, or after it is given a null advert list, the list shows no rows.
        return adverts == null ? 0 : adverts.size();
    }

    @Override
    public Object getItem(int position) {
        return adverts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdvertViewHolder viewHolder = null;
        if (convertView == null) {

            viewHolder = new AdvertViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_view_life_list, parent, false);
            viewHolder.avatarView = (CImageView) convertView.findViewById(R.id.avatar_iv);
            viewHolder.merchantNameView = (TextView) convertView.findViewById(R.id.merchant_name_tv);
            viewHolder.descriptionView = (TextView) convertView.findViewById(R.id.description_tv);
            viewHolder.availablePriceView = (TextView) convertView.findViewById(R.id.available_price_tv);
            viewHolder.monetaryUnitView = (TextView) convertView.findViewById(R.id.monetary_unit_tv);
            viewHolder.originalPriceView = (TextView) convertView.findViewById(R.id.original_price_tv);
            // The strike-through flag is added once per inflated view, so recycled rows keep it
            // and the original price stays crossed out.
            viewHolder.originalPriceView.getPaint().setFlags(viewHolder.originalPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AdvertViewHolder) convertView.getTag();
        }

        MerchantAdvert advert = adverts.get(position);

        // 加载图片
        List<String> photoUrls = advert.getPhotoUrls();
        // Only the first photo URL is shown; with no URLs the launcher icon fills the slot, so a
        // recycled row does not keep an earlier image.
        if (photoUrls != null && photoUrls.size() > 0) {
            viewHolder.avatarView.loadImage(photoUrls.get(0), ImageLoader.Shape.ROUNDED_CORNER);
        } else {
            viewHolder.avatarView.loadImage(R.drawable.ic_launcher, ImageLoader.Shape.ROUNDED_CORNER);
        }

        //设置商家名称
        if (merchants != null) {
            // Linear scan for the merchant whose id equals the advert's id. The name is cleared
            // first so that an advert with no matching merchant shows a blank name rather than one
            // left over from a recycled row.
            viewHolder.merchantNameView.setText("");
            for (int i = 0 ; i < merchants.size() ; i++) {
                if (merchants.get(i).getMerchantId().equals(advert.getMerchantId())) {
                    viewHolder.merchantNameView.setText(merchants.get(i).getMerchantName());
                    break;
                }
                viewHolder.merchantNameView.setText("");
            }
        } else {
            viewHolder.merchantNameView.setText("");
        }

        //设置广告描述
        viewHolder.descriptionView.setText(advert.getTitle());

        //设置价格
        if (TextUtils.isEmpty(advert.getPriceParam2())) {
            viewHolder.monetaryUnitView.setText(R.string.no_pricing);
            viewHolder.availablePriceView.setVisibility(View.INVISIBLE);
            viewHolder.originalPriceView.setVisibility(View.INVISIBLE);
            viewHolder.monetaryUnitView.setTextColor(context.getResources().getColor(R.color.black_secondary));
        } else {

            //显示可领券价格与原价
            viewHolder.availablePriceView.setVisibility(View.VISIBLE);
            viewHolder.originalPriceView.setVisibility(View.VISIBLE);

            viewHolder.monetaryUnitView.setText(R.string.yuan);
            // priceParam1 (empty when null) is followed by the yuan string, so
            // "128" gives "128" followed by that string.
            viewHolder.originalPriceView.setText(String.format("%s%s", advert.getPriceParam1() == null ? "" : advert.getPriceParam1(), context.getString(R.string.yuan)));
            // priceParam2 is the available price next to the unit; priceParam1 is the crossed-out
            // original price.
            viewHolder.availablePriceView.setText(advert.getPriceParam2());
            viewHolder.monetaryUnitView.setTextColor(context.getResources().getColor(R.color.price_available));
        }
        return convertView;
    }

    /**
     * Holds the given lists as they are; later changes to them reach the rows only after another
     * notify.
     */
    public void setData(List<MerchantAdvert> adverts, List<Merchant> merchants) {
        this.adverts = adverts;
        this.merchants = merchants;
        notifyDataSetChanged();
    }

    class AdvertViewHolder {
        private CImageView avatarView;//显示商家logo或者广告位图片

        private TextView merchantNameView;//商家名称

        private TextView descriptionView;//描述

        private TextView availablePriceView;//可用价格

        private TextView monetaryUnitView;//货币单位

        private TextView originalPriceView;//原价
    }
}
