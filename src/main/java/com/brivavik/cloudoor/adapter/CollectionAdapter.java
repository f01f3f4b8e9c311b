/*
 * Shows three kinds of collected items (merchant adverts, events and used trades) in one
 * RecyclerView list, each kind as a section led by a header row that shows the section's item
 * count. getItem maps a flat position onto the sections in fixed order (adverts, events, used
 * trades), returning a boxed type constant for a header and the list element otherwise;
 * getDataItemViewType and onBindItemViewHolder both go through that mapping. The three lists are
 * the shared state: the constructor, setData, setEventsAndTrades and removeItem change them, and
 * getDataItemCount derives the row count from them and shows the empty view when it is zero. Item
 * clicks and long clicks go to the optional OnItemActionListener.
 */
package com.brivavik.cloudoor.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.IntDef;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.e.image.ImageLoader;
import com.brivavik.cloudoor.network.bean.meta.Event;
import com.brivavik.cloudoor.network.bean.meta.MerchantAdvert;
import com.brivavik.cloudoor.network.bean.meta.UsedTrade;
import com.brivavik.cloudoor.util.DateUtils2;
import com.brivavik.cloudoor.util.DateUtils3;
import com.brivavik.cloudoor.view.CImageView;

import java.util.ArrayList;
import java.util.List;

public class CollectionAdapter extends HeaderFooterAdapter{
    /**
     * View type for section header rows; it lies outside the public ItemType values, so header
     * rows never share a view type with the three item kinds.
     */
    private final int TYPE_TAG=3;
    public static final int TYPE_ADVERT = 0;
    public static final int TYPE_EVENT = 1;
    public static final int TYPE_USED_TRADE = 2;

    /**
     * Restricts ItemType-annotated ints to the three item kinds; header rows are not among them,
     * and the holders pass only these constants, so onItemClick receives nothing else.
     */
    @IntDef({TYPE_ADVERT, TYPE_EVENT, TYPE_USED_TRADE})
    public @interface ItemType {}

    /**
     * The three section lists are never null after the constructor or the setters, which lets
     * getItem and getDataItemCount call size() without checks. They hold the caller's lists by
     * reference, so removeItem changes the caller's list too.
     */
    List<MerchantAdvert> advertList;
    List<Event> eventList;
    List<UsedTrade> usedTradeList;

    private Context context;
    /**
     * Shown while the adapter has no rows and hidden otherwise; its visibility is switched as a
     * side effect of getDataItemCount.
     */
    private LinearLayout emptyView;

    /**
     * Callback for row gestures; header rows set no listeners, so it fires only for item rows.
     */
    public interface OnItemActionListener {
        void onItemClick(@ItemType int type, int position);

        void onItemLongClick(int position);
    }

    /**
     * May be null; every holder checks it before calling.
     */
    private OnItemActionListener listener;

    /**
     * 构造
     */
    public CollectionAdapter(Context context, List<MerchantAdvert> advertList, List<Event> eventList,
            List<UsedTrade> usedTradeList, LinearLayout emptyView, OnItemActionListener listener) {
        this.context = context;
        this.emptyView = emptyView;
        this.listener = listener;

        // Null lists are swapped for empty ones, so a missing section simply contributes no rows.
        if (advertList == null) {
            advertList = new ArrayList<>();
        }
        if (eventList == null) {
            eventList = new ArrayList<>();
        }
        if (usedTradeList == null) {
            usedTradeList = new ArrayList<>();
        }

        this.advertList = advertList;
        this.eventList = eventList;
        this.usedTradeList = usedTradeList;
    }

    @Override
    protected int getDataItemViewType(int position) {
        // Header rows come back from getItem as a boxed Integer, match none of the instanceof
        // tests and fall through to TYPE_TAG.
        Object object = getItem(position);
        if (object instanceof MerchantAdvert) {
            return TYPE_ADVERT;
        } else if (object instanceof UsedTrade) {
            return TYPE_USED_TRADE;
        } else if (object instanceof Event) {
            return TYPE_EVENT;
        }
        return TYPE_TAG;
    }

    @Override
    protected int getDataItemCount() {

        // Each non-empty section takes its size plus one header row, and an empty one takes none.
        // For example, 2 adverts, no events and 3 used trades give 3 + 0 + 4 = 7 rows.
        int count = advertList.size() > 0 ? advertList.size() + 1 : 0;
        // The false branch adds 0, so an empty events list leaves the running count unchanged.
        count = eventList.size() > 0 ? count + eventList.size() + 1 : 0 + count;
        count = usedTradeList.size() > 0 ? count + usedTradeList.size() + 1 : 0 + count;

        // The empty view is updated here, so its visibility follows the data each time the row
        // count is read.
        if (count > 0){
            emptyView.setVisibility(View.GONE);
        }else{
            emptyView.setVisibility(View.VISIBLE);
        }
        return count;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view = null;
        // Each view type maps to its own layout and holder class; onBindItemViewHolder later
        // dispatches on the holder class, so these pairs must stay in step with it.
        switch (viewType) {
            case TYPE_ADVERT:
                view = LayoutInflater.from(context).inflate(R.layout.item_view_merchant_details, null);
                viewHolder = new MerchantViewHolder(view);
                break;
            case TYPE_EVENT:
                view = LayoutInflater.from(context).inflate(R.layout.item_view_collection_event_list, null);
                viewHolder = new EventViewHolder(view);
                break;
            case TYPE_USED_TRADE:
                view = LayoutInflater.from(context).inflate(R.layout.item_view_collection_used_trade_list, null);
                viewHolder = new UsedTradeViewHolder(view);
                break;
            case TYPE_TAG:
                view = LayoutInflater.from(context).inflate(R.layout.item_view_collection_tag_list, null);
                viewHolder = new TagViewHolder(view);
                break;
        }

        return viewHolder;
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object object = getItem(position);
        // The holder class, not the data object, chooses the binder; the cast of the item holds
        // because the holder was created for the view type that getDataItemViewType derived from
        // this same object.
        if (holder instanceof MerchantViewHolder) {
            bindMerchantAdvert((MerchantViewHolder) holder, (MerchantAdvert) object);
        } else if (holder instanceof EventViewHolder) {
            bindEvent((EventViewHolder) holder, (Event) object);
        } else if (holder instanceof UsedTradeViewHolder) {
            bindUsedTrade((UsedTradeViewHolder) holder, (UsedTrade) object);
        } else if (holder instanceof TagViewHolder) {
            // For a header row the object is the boxed section constant from getItem, which
            // selects whose list size appears in the title string.
            int type = (Integer) object;
            TagViewHolder tagViewHolder = (TagViewHolder) holder;
            switch (type) {
                case TYPE_ADVERT:
                    tagViewHolder.tagNameView.setText(
                            context.getString(R.string.advertising_count, advertList.size()));
                    break;
                case TYPE_EVENT:
                    tagViewHolder.tagNameView.setText(
                            context.getString(R.string.event_count, eventList.size()));
                    break;
                case TYPE_USED_TRADE:
                    tagViewHolder.tagNameView.setText(
                            context.getString(R.string.used_trade_count, usedTradeList.size()));
                    break;
            }
        }
    }

    /**
     * 设置List
     */
    public void setData(List<MerchantAdvert> advertList, List<Event> eventList,
            List<UsedTrade> usedTradeList) {
        // Same null handling as the constructor; all three lists are replaced and the whole list
        // is redrawn.
        if (advertList == null) {
            advertList = new ArrayList<>();
        }
        if (eventList == null) {
            eventList = new ArrayList<>();
        }
        if (usedTradeList == null) {
            usedTradeList = new ArrayList<>();
        }

        this.advertList = advertList;
        this.eventList = eventList;
        this.usedTradeList = usedTradeList;
        notifyDataSetChanged();
    }

    /**
     * 设置Event和UsedTrade
     */
    public void setEventsAndTrades(List<Event> eventList, List<UsedTrade> usedTradeList) {
        // Replaces only the event and used-trade sections; the advert list stays as it was.
        if (eventList == null) {
            eventList = new ArrayList<>();
        }
        if (usedTradeList == null) {
            usedTradeList = new ArrayList<>();
        }
        this.eventList = eventList;
        this.usedTradeList = usedTradeList;
        notifyDataSetChanged();
    }

    public void removeItem(Object object) {
        // The object is removed from the list its class belongs to, using that list's equals.
        // Anything else, such as a boxed header constant, changes no list, but the full redraw
        // still runs.
        if (object instanceof MerchantAdvert) {
            advertList.remove(object);
        } else if (object instanceof Event) {
            eventList.remove(object);
        } else if (object instanceof UsedTrade) {
            usedTradeList.remove(object);
        }
        notifyDataSetChanged();
    }

    public Object getItem(int position) {
        // Section sizes follow the same rule as getDataItemCount: item count plus one header, or 0
        // for an empty list.
        int advertSectionCount = advertList.size() > 0 ? advertList.size() + 1 : 0;
        int eventSectionCount = eventList.size() > 0 ? eventList.size() + 1 : 0;
        int usedTradeSectionCount = usedTradeList.size() > 0 ? usedTradeList.size() + 1 : 0;

        // Positions are walked through the sections in order. Tracing 2 adverts, no events and 3
        // used trades: position 0 is the advert header, 1 and 2 are adverts 0 and 1, and position
        // 3 fails both earlier tests and equals 3 + 0, so it is the used-trade header. Positions 4
        // to 6 map to used trades 4 - 3 - 0 - 1 = 0 through 2.
        if (position < advertSectionCount) {
            // The first position of a section is its header, returned as the section's type
            // constant; later positions are offset by one to skip it.
            return position == 0 ? new Integer(TYPE_ADVERT) : advertList.get(position - 1);
        } else if (position < advertSectionCount + eventSectionCount) {
            return position == advertSectionCount ? new Integer(TYPE_EVENT) :
                    eventList.get(position - advertSectionCount - 1);
        } else {
            // Anything past the first two sections is treated as the used-trade section, so
            // positions are expected to stay below getDataItemCount().
            return position == advertSectionCount + eventSectionCount ? new Integer(TYPE_USED_TRADE) :
                    usedTradeList.get(position - advertSectionCount - eventSectionCount - 1);
        }

    }

    /**
     * Binds one advert by styling it as expired or current and then filling the price fields. Both
     * branches set the same four text colours and the state visibility, so a recycled holder never
     * keeps the look of the advert it showed before.
     */
    private void bindMerchantAdvert(MerchantViewHolder holder, MerchantAdvert advert) {
        List<String> urls = advert.getPhotoUrls();

        // An advert whose end time is not in the future counts as expired: its first photo is
        // drawn greyed, the texts use the secondary colour and the state label is shown.
        if (!DateUtils3.isFuture(advert.getEndTime())) {//优惠券过期
            if (urls != null && urls.size() > 0) {
                holder.avatarView.loadImage(urls.get(0), ImageLoader.Shape.ROUNDED_CORNER,
                        ImageLoader.Effect.GRAY);
            } else {
                // Without photos the launcher icon is drawn instead, and the current branch below
                // does the same.
                holder.avatarView.loadImage(R.drawable.ic_launcher, ImageLoader.Shape.ROUNDED_CORNER);
            }
            holder.merchantNameView.setTextColor(context.getResources().getColor(R.color.black_secondary));
            holder.descriptionView.setTextColor(context.getResources().getColor(R.color.black_secondary));
            holder.availablePriceView.setTextColor(context.getResources().getColor(R.color.black_secondary));
            holder.monetaryUnitView.setTextColor(context.getResources().getColor(R.color.black_secondary));

            holder.stateView.setVisibility(View.VISIBLE);
        } else {
            if (urls != null && urls.size() > 0) {
                holder.avatarView.loadImage(urls.get(0), ImageLoader.Shape.ROUNDED_CORNER, ImageLoader.Effect.NOPE);
            } else {
                holder.avatarView.loadImage(R.drawable.ic_launcher, ImageLoader.Shape.ROUNDED_CORNER);
            }
            holder.stateView.setVisibility(View.GONE);
            holder.merchantNameView.setTextColor(context.getResources().getColor(R.color.black_important));
            holder.descriptionView.setTextColor(context.getResources().getColor(R.color.black_primary));
            holder.availablePriceView.setTextColor(context.getResources().getColor(R.color.price_available));
            holder.monetaryUnitView.setTextColor(context.getResources().getColor(R.color.price_available));
            // A current advert with no second price parameter still gets its unit text in the
            // secondary colour, because that text becomes the no-pricing label below.
            if (TextUtils.isEmpty(advert.getPriceParam2())) {
                holder.monetaryUnitView.setTextColor(context.getResources().getColor(R.color.black_secondary));
            }
        }
        //判断是否免费
        if (TextUtils.isEmpty(advert.getPriceParam2())) {
            // An empty second price parameter marks the advert as free. The label replaces the
            // unit, and both prices are hidden with INVISIBLE, which keeps their layout space.
            holder.monetaryUnitView.setText(R.string.no_pricing);
            holder.availablePriceView.setVisibility(View.INVISIBLE);
            holder.originalPriceView.setVisibility(View.INVISIBLE);
        } else {
            holder.availablePriceView.setVisibility(View.VISIBLE);
            holder.originalPriceView.setVisibility(View.VISIBLE);
            holder.monetaryUnitView.setText(R.string.yuan);
            // The original price joins the first parameter (or an empty string when it is null)
            // with the currency string; the second parameter is shown unchanged as the current
            // price.
            holder.originalPriceView.setText(String.format("%s%s", advert.getPriceParam1() == null ? "" : advert.getPriceParam1(),
                    context.getString(R.string.yuan)));
            holder.availablePriceView.setText(advert.getPriceParam2());
        }

        holder.merchantNameView.setText(advert.getTitle());
        holder.descriptionView.setText(advert.getBody());
        // The strike-through flag is ORed in, so setting it on every bind leaves it set just once;
        // this method never clears it.
        holder.originalPriceView.setPaintFlags(
                holder.originalPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // Shows the label, a space, then the favourite count.
        holder.collectionView.setText(context.getString(R.string.collection)+" "+advert.getFavoriteCnt());
    }

    /**
     * Binds one event by picking an icon from the activity type, then drawing it in colour or grey
     * depending on whether the event time is still ahead.
     */
    private void bindEvent(EventViewHolder holder, Event event) {
        int pictureRes = 0;

        // The current time, formatted with the same pattern that reformatDate below expects of the
        // effect time, is compared as a string. With this fixed-width, year-first pattern, string
        // order matches time order, so active means the effect time is later than now.
        boolean active = DateUtils2.getTodayFormatted("yyyy-MM-dd HH:mm:ss").compareTo(
                event.getEffectTime()) < 0;

        // Activity types 1 to 5 each have an icon; any other type leaves pictureRes at 0.
        switch (event.getActivityType()) {
            case 1:
                pictureRes = R.drawable.icon_event_chess_with_word_240x240;
                break;
            case 2:
                pictureRes = R.drawable.icon_event_sport_with_word_240x240;
                break;
            case 3:
                pictureRes = R.drawable.icon_event_meet_with_word_240x240;
                break;
            case 4:
                pictureRes = R.drawable.icon_event_retirees_dancing_with_word_240x240;
                break;
            case 5:
                pictureRes = R.drawable.icon_event_others_normal;
                break;
        }

        // Active events show the plain icon and the important title colour; past ones get the grey
        // effect and a lighter title colour.
        if (active) {
            holder.picView.setImage(pictureRes);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.black_important));
        } else {
            holder.picView.loadImage(pictureRes, ImageLoader.Effect.GRAY);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.C_B2B2B2));
        }

        holder.titleView.setText(event.getTitle());
        holder.addressView.setText(event.getLocation());
        // The stored timestamp is parsed with the full pattern and shown in the shorter month, day
        // and hour form.
        holder.timeView.setText(DateUtils2.reformatDate(event.getEffectTime(),
                "yyyy-MM-dd HH:mm:ss", "MM月dd日 aah:mm"));
    }

    /**
     * Binds one used trade. The enable flag decides the colour scheme, the badge backgrounds, the
     * grey image effect and the finished label, and each branch sets every style it touches so
     * recycled holders are restyled.
     */
    private void bindUsedTrade(UsedTradeViewHolder holder, UsedTrade usedTrade) {
        if (usedTrade.isEnable()) {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.black_important));
            holder.stateView.setTextColor(context.getResources().getColor(R.color.blue_500));
            holder.stateView.setBackgroundResource(
                    R.drawable.shape_round_rect_ffffff_bg_2893ff_border_2_radius);
            holder.freeShippingView.setTextColor(context.getResources().getColor(R.color.blue_500));
            holder.freeShippingView.setBackgroundResource(
                    R.drawable.shape_round_rect_ffffff_bg_2893ff_border_2_radius);

            holder.availablePriceView.setTextColor(context.getResources().getColor(R.color.red_500));
            holder.originalPriceView.setTextColor(context.getResources().getColor(R.color.black_secondary));
        } else {
            // Disabled trades use one colour for all texts and a grey-bordered badge background.
            int disableColor = context.getResources().getColor(R.color.black_disable);
            holder.nameView.setTextColor(disableColor);
            holder.stateView.setTextColor(disableColor);
            holder.stateView.setBackgroundResource(
                    R.drawable.shape_round_rect_ffffff_bg_4d000000_border_2_radius);
            holder.freeShippingView.setTextColor(disableColor);
            holder.freeShippingView.setBackgroundResource(
                    R.drawable.shape_round_rect_ffffff_bg_4d000000_border_2_radius);

            holder.originalPriceView.setTextColor(disableColor);
            holder.availablePriceView.setTextColor(disableColor);
        }

        holder.nameView.setText(usedTrade.getTitle());
        // type 1 is a sell offer
        if (usedTrade.getUsedTradeType() == 1) {
            holder.stateView.setText(R.string.sell);
        } else {
            holder.stateView.setText(R.string.buy);
        }

        // Free shipping shows its badge. The disabled check below runs after this one, so a
        // disabled trade always shows the badge with the finished text, whether or not it ships
        // free.
        if (usedTrade.isFreeShipping()) {
            holder.freeShippingView.setVisibility(View.VISIBLE);
            holder.freeShippingView.setText(R.string.free_shipping);
        } else {
            holder.freeShippingView.setVisibility(View.GONE);
        }
        if (!usedTrade.isEnable()) {
            holder.freeShippingView.setVisibility(View.VISIBLE);
            holder.freeShippingView.setText(R.string.finished);
        }

        // The first photo is used when there is one, and the built-in used-trade icon otherwise;
        // disabled trades get the grey effect in both cases.
        if (usedTrade.getPhotoUrls() != null && usedTrade.getPhotoUrls().size() > 0) {
            if (usedTrade.isEnable()) {
                holder.picView.setImage(usedTrade.getPhotoUrls().get(0));
            } else {
                holder.picView.loadImage(usedTrade.getPhotoUrls().get(0), ImageLoader.Effect.GRAY);
            }
        } else {
            if (usedTrade.isEnable()) {
                holder.picView.setImage(R.drawable.icon_used_trade_240x240);
            } else {
                holder.picView.loadImage(R.drawable.icon_used_trade_240x240, ImageLoader.Effect.GRAY);
            }
        }

        // Price text is only set for positive values; otherwise it is cleared.
        if (usedTrade.getPriceNow() > 0) {
            holder.availablePriceView.setText(
                    context.getString(R.string.int_yuan, usedTrade.getPriceNow()));
        } else {
            holder.availablePriceView.setText("");
        }

        // A positive original price also gets the strike-through flag; when the text is cleared,
        // the flag set on an earlier bind stays on the view.
        if (usedTrade.getPriceOrg() > 0) {
            holder.originalPriceView.setText(
                    context.getString(R.string.int_yuan, usedTrade.getPriceOrg()));
            holder.originalPriceView.setPaintFlags(
                    holder.originalPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.originalPriceView.setText("");
        }
    }

    /**
     * Holds the advert row's views, looked up by id once per inflated row. A long click reports
     * only the position and returns true, which consumes the gesture so the click listener does
     * not fire as well.
     */
    private class MerchantViewHolder extends RecyclerView.ViewHolder {
        private CImageView avatarView;
        private TextView merchantNameView;
        private TextView descriptionView;
        private TextView availablePriceView;
        private TextView monetaryUnitView;
        private TextView originalPriceView;
        private TextView collectionView;
        private TextView stateView;

        public MerchantViewHolder(View itemView) {
            super(itemView);

            avatarView = (CImageView) itemView.findViewById(R.id.avatar_iv);
            merchantNameView = (TextView) itemView.findViewById(R.id.merchant_name_tv);
            descriptionView = (TextView) itemView.findViewById(R.id.description_tv);
            availablePriceView = (TextView) itemView.findViewById(R.id.available_price_tv);
            monetaryUnitView = (TextView) itemView.findViewById(R.id.monetary_unit_tv);
            originalPriceView = (TextView) itemView.findViewById(R.id.original_price_tv);
            collectionView = (TextView) itemView.findViewById(R.id.collection_tv);
            stateView = (TextView) itemView.findViewById(R.id.state_tv);

            // Click reports the section type this holder was built for, with the position that getAdapterPosition()
            // returns.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(TYPE_ADVERT, getAdapterPosition());
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onItemLongClick(getAdapterPosition());
                    }
                    return true;
                }
            });

        }

    }

    /**
     * Event rows report TYPE_EVENT on click and otherwise behave like the advert holder.
     */
    private class EventViewHolder extends RecyclerView.ViewHolder {
        private CImageView picView;
        private TextView titleView;
        private TextView timeView;
        private TextView addressView;

        public EventViewHolder(View itemView) {
            super(itemView);

            picView = (CImageView) itemView.findViewById(R.id.pic_iv);
            titleView = (TextView) itemView.findViewById(R.id.title_tv);
            timeView = (TextView) itemView.findViewById(R.id.time_tv);
            addressView = (TextView) itemView.findViewById(R.id.address_tv);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(TYPE_EVENT, getAdapterPosition());
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onItemLongClick(getAdapterPosition());
                    }
                    return true;
                }
            });

        }
    }

    /**
     * Used-trade rows report TYPE_USED_TRADE on click and share the same long-click handling.
     */
    private class UsedTradeViewHolder extends RecyclerView.ViewHolder {
        private CImageView picView;
        private TextView nameView;
        private TextView availablePriceView;
        private TextView originalPriceView;
        private TextView stateView;
        private TextView freeShippingView;

        public UsedTradeViewHolder(View itemView) {
            super(itemView);

            picView = (CImageView) itemView.findViewById(R.id.pic_iv);
            nameView = (TextView) itemView.findViewById(R.id.name_tv);
            availablePriceView = (TextView) itemView.findViewById(R.id.available_price_tv);
            originalPriceView = (TextView) itemView.findViewById(R.id.original_price_tv);
            stateView = (TextView) itemView.findViewById(R.id.state_tv);
            freeShippingView = (TextView) itemView.findViewById(R.id.free_shipping_tv);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(TYPE_USED_TRADE, getAdapterPosition());
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onItemLongClick(getAdapterPosition());
                    }
                    return true;
                }
            });

        }
    }

    /**
     * Header rows set no listeners, so tapping a section title triggers no callback.
     */
    private class TagViewHolder extends RecyclerView.ViewHolder {
        TextView tagNameView;

        public TagViewHolder(View itemView) {
            super(itemView);

            tagNameView = (TextView) itemView.findViewById(R.id.tag_name_tv);
        }
    }
}
