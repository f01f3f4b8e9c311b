package com.brivavik.cloudoor.chat.message.holder;

import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.easemob.chat.EMMessage;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.PayPropActivity;
import com.brivavik.cloudoor.activity.WebActivity;
import com.brivavik.cloudoor.chat.activity.ChatActivity;
import com.brivavik.cloudoor.chat.adapter.ChatMessageAdapter;
import com.brivavik.cloudoor.widget.MultiClickableTextView;

import org.json.JSONObject;

/**
 * @description: HTML消息viewholder
 *
 */
public class HtmlMessageViewHolder extends UserAvatarViewHolder {
    private MultiClickableTextView contentTv;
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

    public HtmlMessageViewHolder(ChatActivity activity, View v, ChatMessageAdapter adapter) {
        super(v, adapter);
        this.activity = activity;
        setupLongClickMenu(contentTv, R.array.normal_message_menu, menuListener);
    }

    @Override
    protected void initViews(View v) {
        contentTv = (MultiClickableTextView) v.findViewById(R.id.chat_content_tv);
    }

    @Override
    public void bind(EMMessage message) {
        super.bind(message);

        // Stays null when the attribute or key is missing; a null or empty value leaves the text
        // view and its span listener untouched.
        String html = null;
        try {
            JSONObject data = message.getJSONObjectAttribute("data");
            html = data.getString("html");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(html)) {
            contentTv.setTextHTML(html);
            contentTv.setIOnSpanClickListener(new MultiClickableTextView.OnSpanClickListener() {
                @Override
                public void onSpanClick(String url) {
                    if (url.matches("^cloudoor://.*")) { // 应用内协议
                        Uri uri = Uri.parse(url);
                        // Only the PropPayment host is handled and other in-app hosts are ignored;
                        // a missing or non-numeric propAmount raises NumberFormatException, and
                        // then no payment screen opens.
                        if ("PropPayment".equals(uri.getHost())) { // 打赏
                            String propAmount = uri.getQueryParameter("propAmount");
                            String zoneUserId = uri.getQueryParameter("zoneUserId");
                            try {
                                PayPropActivity.startWithAmount(activity, Integer.valueOf(propAmount), zoneUserId);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }

                    } else if (url.matches("^https?://.*")) { // 外部跳转
                        WebActivity.start(activity, url, false);
                    } else { // 内部跳转
                        // The relative path is appended to the fixed base, so "/page?id=3" becomes
                        // the base followed by "/page?id=3".
                        url = "http://zone.example/web-app" + url;
                        WebActivity.start(activity, url, false);
                    }
                }
            });
        }
    }
}
