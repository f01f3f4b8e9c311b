package com.brivavik.cloudoor.chat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.util.DateUtils;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.view.CImageView;
import com.brivavik.cloudoor.view.CircleAvatarView;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Lists the messages of one conversation as comment notifications, each row built from the
 * message's "data" JSON.
 */
public class MessageCommentAdapter extends BaseAdapter {

	class CommentViewHolder {
		CircleAvatarView avatar;
		TextView nickname;
		TextView time;
		TextView content;
		CImageView messageIcon;
		View redPoint;
	}

	private LayoutInflater inflater;
	private EMConversation conversation;
	private List<EMMessage> messages;

	public MessageCommentAdapter(Context context, EMConversation conversation) {
		this.conversation = conversation;
		// reverse works in place on the list getAllMessages returned, so rows show that list in
		// reverse order.
		messages = conversation.getAllMessages();
		Collections.reverse(messages);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return messages != null ? messages.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getMessage(position);
	}


	@Override
	public long getItemId(int position) {
		return position;
	}

	public EMMessage getMessage(int position){
		return messages.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentViewHolder holder;
		View fitView;
		if (convertView == null) {
			holder = new CommentViewHolder();
			fitView = inflater.inflate(R.layout.item_view_recent_comment_list, parent, false);
			holder.avatar = (CircleAvatarView) fitView.findViewById(R.id.avatar);
			holder.nickname = (TextView) fitView.findViewById(R.id.nickname_tv);
			holder.time = (TextView) fitView.findViewById(R.id.time_tv);
			holder.content = (TextView) fitView.findViewById(R.id.last_message_tv);
			holder.messageIcon = (CImageView) fitView.findViewById(R.id.message_icon);
			holder.redPoint = fitView.findViewById(R.id.red_point);
			fitView.setTag(holder);
		} else {
			fitView = convertView;
			holder = (CommentViewHolder) fitView.getTag();
		}
		bindComment(getMessage(position), holder);
		return fitView;
	}
	
	public void setConversation(EMConversation conversation){
		this.conversation = conversation;
		// Each call fetches the list again and reverses it again, so rows keep the same order as
		// after the constructor.
		messages = conversation.getAllMessages();
		Collections.reverse(messages);
		notifyDataSetChanged();
	}

	public void removeMessage(int position) {
		// The id is taken from the reversed list, so position means the row as displayed.
		conversation.removeMessage(messages.get(position).getMsgId());
		notifyDataSetChanged();
	}
	
	private void bindComment(EMMessage comment, CommentViewHolder holder) {
		String nickname = null;
		String portaitUrl = null;
		String content = null;
		String iconUrl = null;
		// Any missing key throws into the catch, and every field after it stays null. If only
		// "content" is absent, nickname and portrait are set but content and icon stay null.
		try {
			JSONObject jsonObject = comment.getJSONObjectAttribute("data");
			nickname = jsonObject.getString("pubUserNickname");
			portaitUrl = jsonObject.getString("pubUserPortraitUrl");
			content = jsonObject.getString("content");
			iconUrl = jsonObject.getString("targetThumbUrl");
		} catch (Exception e) {
			e.printStackTrace();
		}
		String strTime = DateUtils.getTimestampString(new Date(comment.getMsgTime()));
		if (!TextUtils.isEmpty(nickname)) {
			holder.nickname.setText(nickname);
		} else {
			holder.nickname.setText("");
		}
		holder.avatar.setAvatar(CircleAvatarView.AvatarSize.SIZE_56, portaitUrl);
		if (!TextUtils.isEmpty(strTime)) {
			holder.time.setText(strTime);
		}
		// Set even when null, which clears the row's text.
		holder.content.setText(content);
		if(!TextUtils.isEmpty(iconUrl)){
			holder.messageIcon.setImage(iconUrl);
		}
		// The red dot shows while the message is not yet marked as listened.
		if(!comment.isListened()){
			holder.redPoint.setVisibility(View.VISIBLE);
		} else {
			holder.redPoint.setVisibility(View.GONE);
		}

	}
}
