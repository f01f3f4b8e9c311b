/*
 * Shows a list of events in a header/footer-capable RecyclerView adapter, using one row layout for
 * every event. Each bind compares the current time with the event's effect time. Events still
 * ahead get normal colours and a join button that is enabled unless already joined, while past
 * ones are greyed and locked. Row clicks and join clicks go to the OnEventActionListener passed in
 * the constructor. After a join succeeds, the owner calls onEventJoined, which flips that row to
 * joined and raises its count by one.
 */
package com.brivavik.cloudoor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.e.image.ImageLoader;
import com.brivavik.cloudoor.network.bean.meta.Event;
import com.brivavik.cloudoor.util.DateUtils2;
import com.brivavik.cloudoor.view.CImageView;

import java.util.List;

public class EventListAdapter extends HeaderFooterAdapter {

    /**
     * Held by reference: setEvents swaps it, addEvents appends into it, and onEventJoined changes
     * its Event objects in place, so the list given must be mutable for addEvents to work.
     */
    private List<Event> events;
    private Context context;

    /**
     * Both click handlers call it without a null check, so it must be non-null.
     */
    private OnEventActionListener listener;

    public EventListAdapter(List<Event> events, Context context, OnEventActionListener listener) {
        this.events = events;
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected int getDataItemViewType(int position) {
        // Every data row uses the same type, so one holder class covers all rows.
        return 0;
    }

    @Override
    protected int getDataItemCount() {
        // A null list counts as empty rather than failing.
        return events == null ? 0 : events.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_view_event_list, null, false);
        EventViewHolder holder = new EventViewHolder(view);
        return holder;
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder hold, int position) {
        // Final so the join click handler below reports the event this bind used.
        final Event event = events.get(position);

        EventViewHolder holder = (EventViewHolder) hold;
        // Refreshed on every bind so the row click, set once in the holder constructor, reports
        // the event currently shown after the view is recycled.
        holder.boundEvent = event;
        // Both strings use the same zero-padded year-to-second pattern, so string order matches
        // time order. The event is waiting only while now sorts strictly before its effect time,
        // so a time equal to now already counts as over.
        boolean isWaiting = DateUtils2.getTodayFormatted("yyyy-MM-dd HH:mm:ss").compareTo(event.getEffectTime()) < 0;

        if (isWaiting) {

            holder.nicknameTv.setTextColor(context.getResources().getColor(R.color.black_secondary));
            holder.typeTv.setBackgroundResource(R.drawable.shape_round_rect_5ec65c_bg);
            holder.titleTv.setTextColor(context.getResources().getColor(R.color.black_important));
            holder.joinedCountTv.setTextColor(context.getResources().getColor(R.color.black_primary));
            holder.locationTv.setTextColor(context.getResources().getColor(R.color.black_primary));
            holder.timeTv.setTextColor(context.getResources().getColor(R.color.black_primary));
            holder.detailTv.setTextColor(context.getResources().getColor(R.color.black_primary));

            // A waiting event can be joined once; after onEventJoined marks it joined, the next
            // bind disables the button.
            if (event.isJoined()) {
                holder.joinBtn.setEnabled(false);
            } else {
                holder.joinBtn.setEnabled(true);
            }

            holder.avatarView.loadImage(event.getPublishUser().getPortraitUrl(), ImageLoader.Shape.CIRCULAR);
        } else {

            holder.nicknameTv.setTextColor(context.getResources().getColor(R.color.C_B2B2B2));
            holder.typeTv.setBackgroundResource(R.drawable.shape_round_rect_b2b2b2_bg);
            holder.titleTv.setTextColor(context.getResources().getColor(R.color.C_B2B2B2));
            holder.joinedCountTv.setTextColor(context.getResources().getColor(R.color.C_B2B2B2));
            holder.locationTv.setTextColor(context.getResources().getColor(R.color.C_B2B2B2));
            holder.timeTv.setTextColor(context.getResources().getColor(R.color.C_B2B2B2));
            holder.detailTv.setTextColor(context.getResources().getColor(R.color.C_B2B2B2));

            // Past events can never be joined, whatever isJoined says.
            holder.joinBtn.setEnabled(false);

            // Same avatar as above, with a grey effect to match the faded text.
            holder.avatarView.loadImage(event.getPublishUser().getPortraitUrl(), ImageLoader.Shape.CIRCULAR, ImageLoader.Effect.GRAY);
        }

        holder.nicknameTv.setText(event.getPublishUser().getNickname());
        String type;
        // Codes 1 to 4 pick a named type; 5 and any unknown code fall back to the "other" label.
        switch (event.getActivityType()) {
            case 1:
                type = context.getString(R.string.gamble);
                break;
            case 2:
                type = context.getString(R.string.sport);
                break;
            case 3:
                type = context.getString(R.string.gathering);
                break;
            case 4:
                type = context.getString(R.string.square_dance);
                break;
            case 5:
            default:
                type = context.getString(R.string.other);
                break;

        }
        holder.typeTv.setText(type);
        holder.titleTv.setText(event.getTitle());
        // The joined count is formatted into the string resource's placeholder.
        holder.joinedCountTv.setText(context.getString(R.string.event_joined_count, event.getJoinedCnt()));
        holder.locationTv.setText(event.getLocation());
        // Converts the stored pattern to a month-day form with an AM/PM marker for display.
        holder.timeTv.setText(DateUtils2.reformatDate(event.getEffectTime(), "yyyy-MM-dd HH:mm:ss", "MM月dd日 aah:mm"));
        holder.detailTv.setText(event.getContent());

        // Set on every bind even when the button is disabled; a disabled view delivers no clicks,
        // so only waiting, not-yet-joined events reach onJoinClick.
        holder.joinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onJoinClick(event.getSocialId());
            }
        });

        // Order matters: the join state sets the text first, then the check below overwrites it
        // with the ended text for past events.
        if (event.isJoined()) {
            holder.joinBtn.setText("已参加");
        } else {
            holder.joinBtn.setText("参加");
        }

        if (!isWaiting) {
            holder.joinBtn.setText("已结束");
        }
    }

    /**
     * Holder for one event row. A click on the whole row reports the Event last bound to it to
     * onEventClick.
     */
    private class EventViewHolder extends RecyclerView.ViewHolder {

        private Event boundEvent;

        private CImageView avatarView;

        private TextView nicknameTv;
        private TextView typeTv;
        private TextView titleTv;
        private TextView joinBtn;
        private TextView joinedCountTv;
        private TextView locationTv;
        private TextView timeTv;
        private TextView detailTv;

        public EventViewHolder(View itemView) {
            super(itemView);

            avatarView = (CImageView) itemView.findViewById(R.id.avatar);
            nicknameTv = (TextView) itemView.findViewById(R.id.nickname_tv);
            typeTv = (TextView) itemView.findViewById(R.id.event_type_tv);
            titleTv = (TextView) itemView.findViewById(R.id.event_title_tv);
            joinBtn = (TextView) itemView.findViewById(R.id.join_btn);
            joinedCountTv = (TextView) itemView.findViewById(R.id.event_joined_count_tv);
            locationTv = (TextView) itemView.findViewById(R.id.event_location_tv);
            timeTv = (TextView) itemView.findViewById(R.id.event_time_tv);
            detailTv = (TextView) itemView.findViewById(R.id.event_detail_tv);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onEventClick(boundEvent);
                }
            });
        }
    }

    /**
     * Finds the first event whose socialId matches, marks it joined, adds one to its count and
     * redraws only that index. An event already joined is left untouched, so a repeated call never
     * counts twice, and an unknown id changes nothing.
     */
    public void onEventJoined(String socialId) {
        for (int i = 0; i < events.size(); i++) {
            Event event = events.get(i);
            if (event.getSocialId().equals(socialId)) {
                if (!event.isJoined()) {
                    event.setJoined(true);
                    event.setJoinedCnt(event.getJoinedCnt() + 1);
                    notifyItemChanged(i);
                }
                break;
            }
        }
    }

    /**
     * A null list is ignored and the current rows stay; otherwise the new list is kept as is, not
     * copied.
     */
    public void setEvents(List<Event> newEvents) {
        if (newEvents != null) {
            events = newEvents;
            notifyDataSetChanged();
        }
    }

    /**
     * Appends into the existing list, so the constructor or setEvents must have supplied a
     * non-null mutable list; null input is ignored.
     */
    public void addEvents(List<Event> newEvents) {
        if (newEvents != null) {
            events.addAll(newEvents);
            notifyDataSetChanged();
        }
    }

    /**
     * onEventClick gets the whole Event of a tapped row; onJoinClick gets only its socialId.
     */
    public interface OnEventActionListener {
        void onEventClick(Event event);

        void onJoinClick(String evetId);
    }
}
