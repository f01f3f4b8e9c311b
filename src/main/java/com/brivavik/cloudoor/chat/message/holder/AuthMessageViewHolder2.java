/*
 * Fills a chat row from the message's "data" JSON attribute, showing its "authSuccMsg" string as
 * the title and its "address" string below it, and gives the key area a long-press menu whose
 * first item deletes the row through the adapter. bind reads both strings before it touches either
 * view. A payload missing either key is logged, and both views keep whatever they showed before.
 */
package com.brivavik.cloudoor.chat.message.holder;

import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.chat.activity.ChatActivity;
import com.brivavik.cloudoor.chat.adapter.ChatMessageAdapter;

import org.json.JSONObject;

public class AuthMessageViewHolder2 extends SendStatusViewHolder {

  private TextView titleView;
  private TextView addressView;
  private LinearLayout keyLayout;

  public AuthMessageViewHolder2(ChatActivity activity, View itemView, ChatMessageAdapter adapter) {
    super(activity, itemView, adapter);
    // keyLayout is only assigned in initViews, so the menu reaches it only if initViews has
    // already run by this point. menuClickListener is a field initializer, which Java runs before
    // this constructor body, so it is already set here.
    setupLongClickMenu(keyLayout, R.array.normal_message_menu, menuClickListener);
  }

  @Override
  protected void initViews(View view) {
    titleView = (TextView) view.findViewById(R.id.title_tv);
    addressView = (TextView) view.findViewById(R.id.location_tv);
    keyLayout = (LinearLayout) view.findViewById(R.id.key_layout);
  }

  @Override
  public void bind(EMMessage message) {
    super.bind(message);
    try {
      JSONObject jsonObject = message.getJSONObjectAttribute("data");
      String authSuccMessage = jsonObject.getString("authSuccMsg");
      String address = jsonObject.getString("address");
      titleView.setText(authSuccMessage);
      addressView.setText(address);
    } catch (Exception e) {
      e.printStackTrace();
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
