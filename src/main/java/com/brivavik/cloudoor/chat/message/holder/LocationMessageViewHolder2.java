/*
 * Shows a location message's address on a card, reading the address, latitude and longitude from
 * the location body on each bind. Tapping the card opens a map screen with those coordinates and
 * the address as extras. The long-press menu's first item removes the row through the adapter.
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

public class LocationMessageViewHolder2 extends SendStatusViewHolder {

  private TextView addressView;
  private RelativeLayout cardLayout;
  
  public LocationMessageViewHolder2(ChatActivity activity, View itemView, ChatMessageAdapter adapter) {
    super(activity, itemView, adapter);
    setupLongClickMenu(cardLayout, R.array.normal_message_menu, menuClickListener);
  }

  @Override
  protected void initViews(View view) {
    addressView = (TextView) view.findViewById(R.id.card_location);
    cardLayout = (RelativeLayout) view.findViewById(R.id.card_layout);
  }

  @Override
  public void bind(EMMessage message) {
    super.bind(message);
    LocationMessageBody locationBody = (LocationMessageBody) message.getBody();
    String address = locationBody.getAddress();
    double latitude = locationBody.getLatitude();
    double longitude = locationBody.getLongitude();
    addressView.setText(address);
    
    // A fresh listener per bind captures this message's address and coordinates, so a recycled
    // card never opens the previous location.
    cardLayout.setOnClickListener(new LocationClickListener(address, latitude, longitude));
  }
  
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
      // A coordinate of exactly zero is treated as no location and the tap does nothing. A point
      // on the equator or the prime meridian therefore never opens the map.
      if(latitude != 0 && longitude != 0) {
        Intent intent = new Intent(activity2, BaiduMapActivity.class);
        // The coordinates are put as double extras under "latitude" and "longitude", and the
        // address as a string under "address".
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        intent.putExtra("address", address);
        activity2.startActivity(intent);
      }
    }
    
  }

  private DialogInterface.OnClickListener menuClickListener = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      switch (which) {
        case 0:
          if (adapter != null) {
            adapter.removeMessage(getPosition());
          }
          break;
        default:
          break;
      }
    }
  };
}
