/*
 * Builds the rows of a second-hand trade list: title, buy or sell badge, prices, creation time,
 * text, up to three photos, a location label and visit and comment counts. Trades accumulate
 * through addTrades and are emptied by clearTrades, and the type passed with the latest batch
 * steers the location label of every row. Each row is drawn in an enabled style or a greyed,
 * completed style. Each view styled in one branch is also styled in the other, so recycled rows
 * never mix the two. The location label also reads the current account from AccountDao on every
 * bind.
 */
package com.brivavik.cloudoor.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.database.dao.AccountDao;
import com.brivavik.cloudoor.e.image.ImageLoader;
import com.brivavik.cloudoor.network.bean.meta.UsedTrade;
import com.brivavik.cloudoor.util.DeviceInfo;
import com.brivavik.cloudoor.view.CImageView;

import java.util.ArrayList;
import java.util.List;

public class UsedTradeAdapter extends BaseAdapter {

    private Context context;
    private List<UsedTrade> trades;
    /**
     * Side of each square photo in pixels: the first value of getScreenSize() minus 56dp, split
     * over three columns with integer division. If that value is 1080 and 56dp converts to 168
     * pixels, each photo is (1080 - 168) / 3 = 304 pixels.
     */
    private int columnWidth;
    /**
     * Set by the latest addTrades call; for accounts whose role is not 0, a value of 1 gives every
     * row the same-zone label.
     */
    private int listType;

    public UsedTradeAdapter(Context context) {
        this.context = context;
        // The list is created here and never replaced, so getCount needs no null check and the
        // null test in clearTrades always passes.
        this.trades = new ArrayList<UsedTrade>();
        this.columnWidth = (DeviceInfo.getScreenSize()[0] - DeviceInfo.dpToPx(56.0F))/3;
    }

    public void addTrades(List<UsedTrade> trades, int type) {
        // The type overwrites the previous one and applies to all rows, including those added
        // earlier; the new trades are appended after them, so replacing the contents takes a
        // clearTrades call first.
        this.listType = type;
        this.trades.addAll(trades);
        notifyDataSetChanged();
    }

    public void clearTrades() {
        if (trades != null) {
            trades.clear();
            notifyDataSetChanged();
        }
    }
    @Override
    public int getCount() {
        return trades.size();
    }

    public UsedTrade getTrade(int position) {
        return trades.get(position);
    }
    @Override
    public Object getItem(int position) {
        return getTrade(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // One holder is built per inflated row and stored as its tag, so the lookups below run
        // only on inflation; photoViews keeps the slots photo_1 to photo_3 in that order.
        UsedTradeViewHolder holder;

        if(convertView == null){

            holder = new UsedTradeViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_view_used_trade_list, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.title_tv);
            holder.typeView = (TextView) convertView.findViewById(R.id.type_tv);
            holder.freeShippingView = (TextView) convertView.findViewById(R.id.free_shipping_tv);
            holder.hasCompletedView = (TextView) convertView.findViewById(R.id.has_completed_tv);
            holder.originalPriceView = (TextView) convertView.findViewById(R.id.price_org_tv);
            holder.currentPriceView = (TextView) convertView.findViewById(R.id.price_now_tv);
            holder.createTimeView = (TextView) convertView.findViewById(R.id.create_time_tv);
            holder.contentView = (TextView) convertView.findViewById(R.id.content_tv);
            holder.photoLayout = (LinearLayout) convertView.findViewById(R.id.photo_layout);
            holder.photoViews[0] = (CImageView) convertView.findViewById(R.id.photo_1);
            holder.photoViews[1] = (CImageView) convertView.findViewById(R.id.photo_2);
            holder.photoViews[2] = (CImageView) convertView.findViewById(R.id.photo_3);
            holder.locationView = (TextView) convertView.findViewById(R.id.location_tv);
            holder.visitView = (TextView) convertView.findViewById(R.id.visit_tv);
            holder.visitCountView = (TextView) convertView.findViewById(R.id.visit_cnt_tv);
            holder.commentView = (TextView) convertView.findViewById(R.id.comment_tv);
            holder.commentCountView = (TextView) convertView.findViewById(R.id.comment_cnt_tv);

            convertView.setTag(holder);

        }else{
            holder = (UsedTradeViewHolder) convertView.getTag();
        }

        UsedTrade usedTrade = trades.get(position);

        // isEnable picks the style; enabled rows hide the completed badge and restore the normal
        // colours, backgrounds and location icon that a previously disabled row may have left on
        // this recycled view.
        if (usedTrade.isEnable()) {
            holder.hasCompletedView.setVisibility(View.GONE);
            holder.freeShippingView.setTextColor(context.getResources().getColor(R.color.blue_500));
            holder.freeShippingView
                    .setBackgroundResource(R.drawable.shape_round_rect_ffffff_bg_2893ff_border_2_radius);
            // Free shipping is shown only for enabled trades; a disabled trade hides the badge
            // whatever its flag says.
            if (usedTrade.isFreeShipping()) {
                holder.freeShippingView.setVisibility(View.VISIBLE);
            } else {
                holder.freeShippingView.setVisibility(View.GONE);
            }
            holder.titleView.setTextColor(context.getResources().getColor(R.color.black_important));
            holder.typeView.setTextColor(context.getResources().getColor(R.color.blue_500));
            holder.typeView
                    .setBackgroundResource(R.drawable.shape_round_rect_ffffff_bg_2893ff_border_2_radius);
            holder.currentPriceView.setTextColor(context.getResources().getColor(R.color.red_500));
            holder.originalPriceView.setTextColor(context.getResources().getColor(R.color.black_secondary));
            holder.createTimeView.setTextColor(context.getResources().getColor(R.color.black_secondary));
            holder.contentView.setTextColor(context.getResources().getColor(R.color.black_primary));
            holder.locationView.setTextColor(context.getResources().getColor(R.color.black_secondary));
            holder.locationView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_used_normal_trade_goods_location_48x48, 0, 0, 0);
            holder.visitView.setTextColor(context.getResources().getColor(R.color.black_secondary));
            holder.visitCountView.setTextColor(context.getResources().getColor(R.color.black_secondary));
            holder.commentView.setTextColor(context.getResources().getColor(R.color.black_secondary));
            holder.commentCountView.setTextColor(context.getResources().getColor(R.color.black_secondary));
        } else {
            // Disabled trades show the completed badge, draw all text in one disabled colour,
            // switch the type badge to a grey-bordered background and use the disabled location
            // icon.
            holder.hasCompletedView.setVisibility(View.VISIBLE);
            holder.freeShippingView.setVisibility(View.GONE);
            int color = context.getResources().getColor(R.color.black_disable);
            holder.titleView.setTextColor(color);
            holder.typeView.setTextColor(color);
            holder.typeView
                    .setBackgroundResource(R.drawable.shape_round_rect_ffffff_bg_4d000000_border_2_radius);
            holder.originalPriceView.setTextColor(color);
            holder.currentPriceView.setTextColor(color);
            holder.createTimeView.setTextColor(color);
            holder.contentView.setTextColor(color);
            holder.locationView.setTextColor(color);
            holder.locationView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_used_disable_trade_goods_location_48x48, 0, 0, 0);
            holder.visitView.setTextColor(color);
            holder.visitCountView.setTextColor(color);
            holder.commentView.setTextColor(color);
            holder.commentCountView.setTextColor(color);
        }

        holder.titleView.setText(usedTrade.getTitle());

        // Trade type 1 is labelled sell; any other value is labelled buy.
        if (usedTrade.getUsedTradeType() == 1) {
            holder.typeView.setText(R.string.sell);
        } else {
            holder.typeView.setText(R.string.buy);
        }

        // The current price is the currency prefix plus the price at 20dp, followed by the yuan
        // string. The first span's end is exclusive, so the yuan text appended afterwards does not
        // grow into it. A separate 12dp span covers only the first character of the yuan string,
        // so for a price of 35 the large span ends right after "35".
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        String nowPriceStr = context.getString(R.string.rmb) + String.valueOf(usedTrade.getPriceNow());
        int nowPriceStrLength = nowPriceStr.length();
        ssb.append(nowPriceStr);
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(20, true);
        ssb.setSpan(absoluteSizeSpan, 0, nowPriceStrLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.append(context.getString(R.string.yuan));
        AbsoluteSizeSpan absoluteSizeSpanYuan = new AbsoluteSizeSpan(12, true);
        ssb.setSpan(absoluteSizeSpanYuan, nowPriceStrLength, nowPriceStrLength + 1,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.currentPriceView.setText(ssb);

        // A positive original price is struck through, and because setFlags replaces all paint
        // flags, anti-aliasing is passed along with it. A price of 0 or less leaves the view
        // visible with empty text.
        if (usedTrade.getPriceOrg() > 0) {
            holder.originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            holder.originalPriceView.setText(
                    context.getString(R.string.rmb) + String.valueOf(usedTrade.getPriceOrg()) + context.getString(R.string.yuan));
        } else {
            holder.originalPriceView.setText("");
        }

        // Accounts with role 0 always see the changsha_city label. For other roles, list type 1
        // always shows same zone, and any other list compares the trade's l1 zone ID with the one
        // at the account's default zone index.
        AccountDao.Account account = AccountDao.getInstance().getCurrentAccount();
        if(account.role == 0){
            holder.locationView.setText(R.string.changsha_city);
        }else {
            if (listType == 1) {
                holder.locationView.setText(R.string.same_zone);
            }else {
                // The size check keeps defaultZoneIndex in range. An account with no zones, or
                // whose index is past the end, falls back to the same-city label, as does a
                // differing zone ID.
                if (account.l1Zones != null && account.l1Zones.size() > account.defaultZoneIndex
                        && account.l1Zones.get(account.defaultZoneIndex).getL1ZoneId().equals(usedTrade.getL1ZoneId())) {
                    holder.locationView.setText(R.string.same_zone);
                } else {
                    holder.locationView.setText(R.string.same_city);
                }
            }
        }

        // The last three characters of the creation time are dropped, so a 19-character value
        // shows its first 16; a value shorter than three characters makes substring throw.
        holder.createTimeView.setText(
                (usedTrade.getCreateTime().substring(0, usedTrade.getCreateTime().length() - 3)));

        if (!TextUtils.isEmpty(usedTrade.getContent())) {
            holder.contentView.setVisibility(View.VISIBLE);
            holder.contentView.setText(usedTrade.getContent());
        } else {
            holder.contentView.setVisibility(View.GONE);
        }

        // At most three photos are shown, whatever the URL count; slots past the last URL are
        // hidden so a recycled row shows no stale image.
        if (usedTrade.getPhotoUrls() != null && usedTrade.getPhotoUrls().size() > 0) {
            holder.photoLayout.setVisibility(View.VISIBLE);
            // Each photo view gets its own params object, so only the first two get the margin.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(columnWidth, columnWidth);
            for (int i = 0; i < 3; i++) {
                if (i < usedTrade.getPhotoUrls().size()) {
                    holder.photoViews[i].setVisibility(View.VISIBLE);
                    layoutParams = new LinearLayout.LayoutParams(columnWidth, columnWidth);
                    if (i < 2) {
                        layoutParams.setMargins(0, 0, DeviceInfo.dpToPx(4.0F), 0);
                    }
                    holder.photoViews[i].setLayoutParams(layoutParams);

                    // Photos of disabled trades load with the GRAY effect, matching the greyed
                    // text.
                    if (usedTrade.isEnable()) {
                        holder.photoViews[i].loadImage(usedTrade.getPhotoUrls().get(i), ImageLoader.Shape.ROUNDED_CORNER);
                    } else {
                        holder.photoViews[i].loadImage(usedTrade.getPhotoUrls().get(i), ImageLoader.Shape.ROUNDED_CORNER, ImageLoader.Effect.GRAY);
                    }
                } else {
                    holder.photoViews[i].setVisibility(View.GONE);
                }
            }
        } else {
            holder.photoLayout.setVisibility(View.GONE);
        }

        // Counts above 9999 are capped on screen: 12345 visits display as "10000+", while 9999
        // displays as is.
        if (usedTrade.getVisitCnt() > 9999) {
            holder.visitCountView.setText("10000+");
        } else {
            holder.visitCountView.setText(String.valueOf(usedTrade.getVisitCnt()));
        }

        if (usedTrade.getCommentCnt() > 9999) {
            holder.commentCountView.setText("10000+");
        } else {
            holder.commentCountView.setText(String.valueOf(usedTrade.getCommentCnt()));
        }

        return convertView;
    }

    class UsedTradeViewHolder {
        TextView titleView;
        TextView typeView;
        TextView freeShippingView;
        TextView hasCompletedView;
        TextView originalPriceView;
        TextView currentPriceView;
        TextView createTimeView;
        TextView contentView;
        LinearLayout photoLayout;
        TextView locationView;
        TextView visitView;
        TextView visitCountView;
        TextView commentView;
        TextView commentCountView;
        CImageView[] photoViews = new CImageView[3];
    }
}
