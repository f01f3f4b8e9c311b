/*
 * Shows a location message as a card with the address text. Tapping the card opens
 * BaiduMapActivity at the message's coordinates, passing latitude, longitude and address as intent
 * extras. Long-pressing the card offers the standard menu, where item 0 deletes the message.
 */
package com.brivavik.cloudoor.chat.message.holder;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.LocationMessageBody;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.chat.activity.BaiduMapActivity;
import com.brivavik.cloudoor.chat.activity.ChatActivity;
import com.brivavik.cloudoor.chat.adapter.ChatMessageAdapter;

/**
 * @description: 位置消息viewholder
 *
 */
public class LocationMessageViewHolder extends UserAvatarViewHolder {
    private TextView locationTv;
    private RelativeLayout cardLayout;
    private ChatActivity activity;

    private DialogInterface.OnClickListener menuListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case 0:
                    if (adapter != null) {
                        adapter.removeMessage(getAdapterPosition());
                    }
                    break;
            }
        }
    };

    public LocationMessageViewHolder(ChatActivity activity, View v, ChatMessageAdapter adapter) {
        super(v, adapter);
        this.activity = activity;
        setupLongClickMenu(cardLayout, R.array.normal_message_menu, menuListener);
    }

    @Override
    protected void initViews(View v) {
        locationTv = (TextView) v.findViewById(R.id.card_location);
        cardLayout = (RelativeLayout) v.findViewById(R.id.card_layout);
    }

    @Override
    public void bind(EMMessage message) {
        super.bind(message);
        // The body must be a LocationMessageBody, otherwise the cast throws.
        LocationMessageBody chatBody = (LocationMessageBody) message.getBody();
        String address = chatBody.getAddress();
        double latitude = chatBody.getLatitude();
        double longitude = chatBody.getLongitude();

        locationTv.setText(address);
        // A fresh listener per binding captures this message's values, so a recycled holder never
        // opens an earlier message's location.
        cardLayout.setOnClickListener(new LocationClickListener(address, latitude, longitude));
    }

    /**
     * Holds one message's address and coordinates for the card's tap handler.
     */
    private class LocationClickListener implements View.OnClickListener {
        private String address;
        private double latitude;
        private double longitude;

        public LocationClickListener(String address, double latitude, double longitude) {
            this.address = address;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        public void onClick(View v) {
            // A coordinate of exactly 0 on either axis counts as missing: latitude 0 with
            // longitude 100 opens nothing, and neither does 30 with 0.
            if (latitude != 0 && longitude != 0) {
                Intent intent = new Intent(activity, BaiduMapActivity.class);
                // Latitude and longitude go in as double extras and the address as a string, under
                // these three fixed keys.
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                intent.putExtra("address", address);
                activity.startActivity(intent);
            }
        }
    }
}
