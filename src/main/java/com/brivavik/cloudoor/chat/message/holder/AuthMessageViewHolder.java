/*
 * Shows a chat message announcing a successful home-key authentication: bind reads the message's
 * "data" JSON attribute and fills a title and an address line. The parent classes first set the
 * shared timestamp and the sender avatar. Long-pressing the key layout opens the standard message
 * menu, whose first entry deletes the message.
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

/**
 * @description: 家钥匙认证成功消息viewholder
 *
 */
public class AuthMessageViewHolder extends UserAvatarViewHolder {
    /**
     * Set by initViews during the base constructor and declared without initializers, so the views
     * found there are not reset afterwards.
     */
    private TextView titleTv;
    private TextView addressTv;
    private LinearLayout keyLayout;

    /**
     * Item index 0 removes the message at the holder's current adapter position; other indices are
     * ignored.
     */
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

    public AuthMessageViewHolder(ChatActivity activity, View v, ChatMessageAdapter adapter) {
        super(v, adapter);
        setupLongClickMenu(keyLayout, R.array.normal_message_menu, menuListener);
    }

    @Override
    protected void initViews(View v) {
        titleTv = (TextView) v.findViewById(R.id.title_tv);
        addressTv = (TextView) v.findViewById(R.id.location_tv);
        keyLayout = (LinearLayout) v.findViewById(R.id.key_layout);
    }

    @Override
    public void bind(EMMessage message) {
        super.bind(message);
        // A missing attribute or key lands in the catch, leaving both text views as they were from
        // the previous binding.
        try {
            JSONObject data = message.getJSONObjectAttribute("data");
            String authSuccMsg = data.getString("authSuccMsg");
            String address = data.getString("address");
            titleTv.setText(authSuccMsg);
            addressTv.setText(address);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
