/*
 * Feeds a ListView of friends, each wrapped in a FriendItem that computes an uppercase index
 * letter from the pinyin of the nickname. getView recycles row views through a tagged holder, and
 * bindView fills in the nickname and avatar. bindView shows the letter header only on the first
 * row with that letter, as found by getPositionForLetter. Items should already be grouped by
 * letter so each header marks the start of a section; setItems swaps the whole list and redraws.
 */
package com.brivavik.cloudoor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.network.bean.meta.Friend;
import com.brivavik.cloudoor.util.PinyinHelper;
import com.brivavik.cloudoor.view.CircleAvatarView;

import java.util.List;

/**
 * 联系人列表Adapter（联系人列表展示所需数据类型为Friend类型）
 * 
 */
public class FriendListAdapter extends BaseAdapter {

	/**
	 * Taken by reference from the constructor or setItems; a null list shows as empty.
	 */
	private List<FriendItem> items;
	private LayoutInflater inflater;

	@Override
	public Object getItem(int position) {
		return getFriendItem(position);
	}


	public FriendListAdapter(Context context, List<FriendItem> items) {
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	public FriendItem getFriendItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as IDs, so IDs shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FriendItem item = getFriendItem(position);
		FriendViewHolder viewHolder;
		// 优化ListView
		if (convertView == null) {
			viewHolder = new FriendViewHolder();
			convertView = inflater.inflate(R.layout.item_view_friend_list,
					parent, false);
			viewHolder.avatarView = (CircleAvatarView) convertView
					.findViewById(R.id.avatar);
			viewHolder.nicknameTv = (TextView) convertView
					.findViewById(R.id.nickname_tv);
			viewHolder.letterTv = (TextView) convertView
					.findViewById(R.id.letter_tv);
			// The holder rides on the view's tag, so a recycled view skips the findViewById
			// lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (FriendViewHolder) convertView.getTag();
		}

		bindView(item, viewHolder, position);

		return convertView;
	}

	private class FriendViewHolder {
		CircleAvatarView avatarView;
		TextView nicknameTv;
		TextView letterTv;
	}

	public void setItems(List<FriendItem> items) {
		this.items = items;
		notifyDataSetChanged(); // 更新ListView列表
	}

	/**
	 * 获取首字母在ListView中的位置
	 * 
	 * @param letter
	 *            首字母
	 */
	public int getPositionForLetter(char letter) {
		// Linear scan returning the first index whose letter matches, or -1. bindView calls it for
		// every row, so each bind costs one pass over the list.
		for (int i = 0; i < getCount(); i++) {
			FriendItem item = items.get(i);
			char tempLetter = item.getLetter();

			if (tempLetter == letter) {
				return i;
			}
		}

		return -1;
	}

	private void bindView(FriendItem item, FriendViewHolder viewHolder,
			int position) {
		if (item != null) {
			char letter = item.getLetter();
			String nickname = item.getFriend().getNickname();
			String avatar = item.getFriend().getPortraitUrl();

			if (!TextUtils.isEmpty(nickname)) {
				viewHolder.nicknameTv.setText(nickname);
			} else {
				viewHolder.nicknameTv.setText("");
			}
			viewHolder.avatarView.setAvatar(CircleAvatarView.AvatarSize.SIZE_56, avatar);
			// Only the first row carrying a letter shows it: with letters A, A, B the header shows
			// at rows 0 and 2 and is hidden at row 1.
			if (position == getPositionForLetter(letter)) {
				viewHolder.letterTv.setText(letter + "");
				viewHolder.letterTv.setVisibility(View.VISIBLE);
			} else {
				viewHolder.letterTv.setVisibility(View.GONE);
			}
		}
	}

	public static class FriendItem {
		private Friend friend;
		private char letter;

		public FriendItem(Friend friend) {
			this.friend = friend;

			if (!TextUtils.isEmpty(friend.getNickname())) {
				String pinyin = PinyinHelper.getInstance().toPinyin(friend.getNickname());
				String initial = pinyin.substring(0, 1).toUpperCase();
				// Anything whose first pinyin character is not A to Z, such as a digit, is filed
				// under '#'.
				if (initial.matches("[A-Z]")) {
					this.letter = initial.charAt(0);
				} else {
					this.letter = '#';
				}
			}
		}

		public Friend getFriend() {
			return friend;
		}

		public void setFriend(Friend friend) {
			this.friend = friend;
		}

		public char getLetter() {
			return letter;
		}

		public void setLetter(char letter) {
			this.letter = letter;
		}

	}
}
