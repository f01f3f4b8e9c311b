/*
 * Shows a user card message: an avatar, a nickname, and a province/city/district line built from
 * area ids in the "data" JSON attribute. Tapping the card opens that user's detail screen. bind
 * sets each view in turn inside one try block. The catch resets both texts and installs a listener
 * with no user id, so a broken payload cannot open a stale profile. The long-press menu's first
 * item removes the row through the adapter.
 */
package com.brivavik.cloudoor.chat.message.holder;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.chat.activity.ChatActivity;
import com.brivavik.cloudoor.chat.activity.UserDetailActivity;
import com.brivavik.cloudoor.chat.adapter.ChatMessageAdapter;
import com.brivavik.cloudoor.database.tables.AreaDatabase;
import com.brivavik.cloudoor.view.CircleAvatarView;

import org.json.JSONObject;

public class CardMessageViewHolder2 extends SendStatusViewHolder {

  private CircleAvatarView avatarView2;
  private TextView nicknameView;
  private TextView locationView;
  private RelativeLayout cardLayout;
  
  public CardMessageViewHolder2(ChatActivity activity, View itemView, ChatMessageAdapter adapter) {
    super(activity, itemView, adapter);
    setupLongClickMenu(cardLayout, R.array.normal_message_menu, menuClickListener);
  }

  @Override
  protected void initViews(View view) {
    avatarView2 = (CircleAvatarView) view.findViewById(R.id.card_avatar);
    nicknameView = (TextView) view.findViewById(R.id.card_nickname);
    locationView = (TextView) view.findViewById(R.id.card_location);
    cardLayout = (RelativeLayout) view.findViewById(R.id.card_layout);
  }

  @Override
  public void bind(EMMessage message) {
    super.bind(message);
    // Any missing or mistyped key throws and ends binding at that step, so later views and the
    // click listener are not set; the catch logs and clears the texts and the tap target.
    try {
      JSONObject jsonObject = message.getJSONObjectAttribute("data");
      int cityId = jsonObject.getInt("cityId");
      int districtId = jsonObject.getInt("districtId");
      int provinceId = jsonObject.getInt("provinceId");
      jsonObject.getInt("sex");
      String nickname = jsonObject.getString("nickname");
      String portraitUrl = jsonObject.getString("portraitUrl");
      String userId = jsonObject.getString("userId");
      
      avatarView2.setAvatar(CircleAvatarView.AvatarSize.SIZE_40, portraitUrl);
      // An empty or null nickname writes "" rather than skipping, so a recycled row never keeps
      // the previous card's name.
      if(!TextUtils.isEmpty(nickname)) {
        nicknameView.setText(nickname);
      } else {
        nicknameView.setText("");
      }
      // The returned array is read as province, city and district at indexes 0 to 2. If it is
      // null, the location view is left as it was.
      String[] locationNames = AreaDatabase.getAreaNames(activity2, provinceId, cityId, districtId);
      if (locationNames != null) {
        String provinceName = locationNames[0];
        String cityName = locationNames[1];
        String districtName = locationNames[2];
        
        // When the city name equals the china_district string resource, it is dropped: names P, C,
        // D give "P D" instead of "P C D".
        if(cityName.equals(activity2.getString(R.string.china_district))) {
        	locationView.setText(provinceName+" "+districtName);
        } else {
        	locationView.setText(provinceName+" "+cityName+" "+districtName);
        }
      }
      
      cardLayout.setOnClickListener(new UserClickListener(userId));
    } catch (Exception e) {
      e.printStackTrace();
      nicknameView.setText("");
      locationView.setText("");
      cardLayout.setOnClickListener(new UserClickListener(null));
    }
  }
  
  /**
   * Each bind creates a new listener holding that message's user id, so a tap always follows the
   * card currently shown. A null or empty id makes the tap do nothing.
   */
  private class UserClickListener implements View.OnClickListener {

    private String userId;
    
    public UserClickListener(String userId) {
      this.userId = userId;
    }
    
    @Override
    public void onClick(View v) {
      if(!TextUtils.isEmpty(userId)) {
        UserDetailActivity.startWithId(activity2, userId, null);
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
