/*
 * Shows one user's profile with a single action button: "send message" if the local relation table
 * marks them as a friend, otherwise "add friend" with a verification message. The user comes from
 * the "user" argument if present. Otherwise it is loaded by "userId", or failing that searched by
 * "nickname". All server calls go through the CloudoorApi singleton. Replies reach
 * requestListener, which handles one only if its request id matches the id stored when this
 * fragment sent that request. The fields friend and isFriend hold the shared state: refreshView
 * redraws from them, and the options menu drops "remove friend" whenever isFriend is false.
 */
package com.brivavik.cloudoor.chat.fragment;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.app.CloudoorApp;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.chat.activity.ChatActivity;
import com.brivavik.cloudoor.chat.activity.UserDetailActivity;
import com.brivavik.cloudoor.database.tables.AreaDatabase;
import com.brivavik.cloudoor.database.dao.RelationDao;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.network.bean.UserDetailBean;
import com.brivavik.cloudoor.network.bean.meta.Friend;
import com.brivavik.cloudoor.network.bean.meta.SearchFriend;
import com.brivavik.cloudoor.util.DialogUtils;
import com.brivavik.cloudoor.view.CircleAvatarView;

import java.util.ArrayList;
import java.util.List;

public class UserDetailFragment extends BaseFragment{
	private UserDetailActivity activity;
	private CircleAvatarView avatarView;
	private TextView nicknameView;
	private TextView hometownView;
	private TextView actionView;

	/**
	 * Stays null until the arguments or a server reply supply it. While it is null, refreshView
	 * draws nothing.
	 */
	private Friend friend;
	private String userId;
	private String nickname;
	/**
	 * Read from RelationDao each time friend is set, and cleared after a confirmed removal.
	 */
	private boolean isFriend;

	/**
	 * Each id holds the value returned by the most recent send of that kind. The listener ignores
	 * replies whose id does not match.
	 */
	private int searchRequestId;
	private int userDetailRequestId;
	private int addFriendRequestId;
	private int removeRequestId;
	private int complainRequestId;

	/**
	 * Used both when adding the menu items and when dispatching or removing them.
	 */
	private final int REMOVE_MENU_ID = 0;
	private final int REPORT_MENU_ID = 1;
	/**
	 * Kept so refreshView can remove the remove-friend item after an asynchronous load. It is null
	 * until onCreateOptionsMenu runs.
	 */
	private Menu menu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Requires a UserDetailActivity host, whose title bar onCreateView uses.
		activity = (UserDetailActivity) getActivity();
		// Arguments must be set. A missing key gives null and triggers a lookup; a value of
		// another type throws ClassCastException.
		friend = (SearchFriend) getArguments().getSerializable("user");
		nickname = getArguments().getString("nickname");
		userId = getArguments().getString("userId");
		// userId takes priority over nickname. With neither present, no request is sent and the
		// screen stays empty.
		if (friend == null) {
			if (!TextUtils.isEmpty(userId)) {
				loadUserById();
			} else if (!TextUtils.isEmpty(nickname)) {
				searchByNickname();
			}
		} else {
			isFriend = RelationDao.getInstance().isFriend(friend.getUserId());
		}

		CloudoorApi.getInstance().addListener(requestListener);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity.getTitleBar().setTitle(R.string.user_detail);
		View view = inflater.inflate(R.layout.fragment_user_detail, container, false);
		bindViews(view);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clears any items already in the menu, including those added by the host activity.
		menu.clear();
		this.menu = menu;
		menu.add(Menu.NONE, REMOVE_MENU_ID, Menu.NONE, R.string.remove_friend).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(Menu.NONE, REPORT_MENU_ID, Menu.NONE, R.string.report).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);

		// While friend is still loading, both items stay. refreshView removes the remove-friend
		// item later if the loaded user is not a friend.
		if (friend != null) {
			if (!isFriend) {
				menu.removeItem(REMOVE_MENU_ID);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case REMOVE_MENU_ID:
				showRemoveDialog();
				break;
			case REPORT_MENU_ID:
				showReportDialog();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CloudoorApi.getInstance().removeListener(requestListener);
	}

	private void bindViews(View view) {
		avatarView = (CircleAvatarView) view.findViewById(R.id.avatar);
		nicknameView = (TextView) view.findViewById(R.id.nickname_tv);
		hometownView = (TextView) view.findViewById(R.id.hometown_tv);
		actionView = (TextView) view.findViewById(R.id.action_btn);

		refreshView();
	}

	/**
	 * Runs once the views are bound and again after each load or removal reply. The action text
	 * and click behaviour follow isFriend.
	 */
	private void refreshView() {
		if (friend != null) {
			String avatarUrl = friend.getPortraitUrl();
			String nickname = friend.getNickname();
			avatarView.setAvatar(CircleAvatarView.AvatarSize.SIZE_56, avatarUrl);
			if (!TextUtils.isEmpty(nickname)) {
				nicknameView.setText(nickname);
			}
			// Gender 1 shows the male icon and 2 the female icon. Any other value adds no icon.
			if (friend.getGender() == 1) {
            	Drawable maleDrawable = getResources().getDrawable(R.drawable.chat_icon_gender_male);
            	// setCompoundDrawables draws using the bounds as given, so they must be set first
            	// or the icon has no size.
            	maleDrawable.setBounds(0, 0, maleDrawable.getMinimumWidth(), maleDrawable.getMinimumHeight());
            	nicknameView.setCompoundDrawables(null, null, maleDrawable, null);
            } else if (friend.getGender() == 2) {
            	Drawable femaleDrawable = getResources().getDrawable(R.drawable.chat_icon_gender_female);
            	femaleDrawable.setBounds(0, 0, femaleDrawable.getMinimumWidth(), femaleDrawable.getMinimumHeight());
            	nicknameView.setCompoundDrawables(null, null, femaleDrawable, null);
            }
			String[] areas = AreaDatabase.getAreaNames(getActivity(),
					friend.getProvinceId(), friend.getCityId(), friend.getDistrictId());
			if (areas != null) {
				String province = areas[0];
				String city = areas[1];
				String district = areas[2];
				// Given area names {P, C, D}, the text is "P D" if C equals the china_district
				// string, and "P C D" otherwise.
				if (city.equals(getString(R.string.china_district))) {
					hometownView.setText(province + " " + district);
				} else {
					hometownView.setText(province + " " + city + " " + district);
				}
			}
			if (isFriend) {
				actionView.setText(R.string.send_message);
			} else {
				actionView.setText(R.string.add_friend);

				if (menu != null) {
					menu.removeItem(REMOVE_MENU_ID);
				}
			}
			// The listener checks isFriend at click time, so the same button changes behaviour
			// after a removal.
			actionView.setOnClickListener(actionClickListener);
		}
	}

	/**
	 * 按昵称搜索好友
	 */
	private void searchByNickname() {
		showProgressDialogMessageRes(R.string.common_waiting);
		searchRequestId = CloudoorApi.getInstance().sendSearchUser(nickname);
	}

	private void loadUserById() {
		showProgressDialogMessageRes(R.string.common_waiting);
		List<String> ids = new ArrayList<String>();
		ids.add(userId);
		userDetailRequestId = CloudoorApi.getInstance().sendUsersDetail(ids);
	}

	/**
	 * The reason code comes from the dialog as position + 1.
	 */
	private void reportUser(int resideReason) {
		complainRequestId = CloudoorApi.getInstance().sendComplain(friend.getUserId(), resideReason);
	}

	private void showReportDialog() {
		DialogUtils.showSingleChoiceDialog(activity,
				getString(R.string.report_reason), R.array.report_array,
				getString(R.string.confirm), getString(R.string.cancel),
				new DialogUtils.SingleChoiceListener() {
                    @Override
                    public void onSelected(int position) {
                        // report reasons are numbered from 1
                        reportUser(position + 1);
                    }
                })
                .show();
	}

	private void showRemoveDialog() {
		DialogUtils.showTwoButtonDialog(activity, null,
				getString(R.string.remove_friend_confirm),
				getString(R.string.confirm),
				getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive button acts. The server request and the local removal
						// in CloudoorApp happen together. The screen itself changes only when
						// onFriendRemoved arrives.
						if (which == DialogInterface.BUTTON_POSITIVE) {
							removeRequestId = CloudoorApi.getInstance().sendRemoveFriend(friend.getUserId());
							CloudoorApp.getInstance().removeFriend(friend.getUserId());
						}
					}
				})
				.show();
	}

	private void showVerifyDialog() {
			// The input is limited to 20 characters. The entered text is sent with the invite as
			// the verification message.
			DialogUtils.showInputDialogWithLimit(activity,
					getString(R.string.friend_verify),
					"对方需要你填写验证消息",
					getString(R.string.confirm),
					getString(R.string.cancel),
					20,
					new DialogUtils.InputCallback() {

						@Override
						public void onTextInput(String text) {
							addFriendRequestId = CloudoorApi.getInstance().sendInvite(friend.getUserId(), null, text);
						}

					})
					.show();
	}

	private void goToChatActivity() {
		ChatActivity.start(activity, friend.getUserId(), 1);
	}

	private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isFriend) {
                goToChatActivity();
            } else {
                showVerifyDialog();
            }
        }
    };

	private ResponseListener requestListener = new ResponseListener() {

		@Override
		public void onSearchFriendList(int requestId, List<SearchFriend> friends) {
			if (searchRequestId == requestId) {
				dismissProgressDialog();
				if (friends != null && friends.size() > 0) {
					friend = friends.get(0);
					isFriend = RelationDao.getInstance().isFriend(friend.getUserId());
					refreshView();
				}
			}
		}

		@Override
		public void onUserDetailList(int requestId, List<UserDetailBean> details) {
			if (userDetailRequestId == requestId) {
				dismissProgressDialog();
				if (details != null && details.size() > 0) {
					// A UserDetailBean is stored in the Friend field, so refreshView treats both
					// sources alike.
					friend = details.get(0);
					isFriend = RelationDao.getInstance().isFriend(friend.getUserId());
					refreshView();
				}
			}
		}

		@Override
		public void onFriendInviteSent(int requestId) {
			if (addFriendRequestId == requestId) {
				// isFriend is not changed here, so the button still offers "add friend".
				showToast("已发送好友请求");
			}
		}


		@Override
		public void onFriendInviteFailed(int requestId, String text) {
			if (addFriendRequestId == requestId) {
				showToast(text);
			}
		}

		@Override
		public void onFriendRemoved(int requestId) {
			if (removeRequestId == requestId) {
				// Switches the button to "add friend" and removes the remove-friend menu item.
				isFriend = false;
				refreshView();
			}
		}

		@Override
		public void onSearchUserFailed(int requestId, String text) {
			// With nothing to show, a failed search closes the whole activity.
			if (searchRequestId == requestId) {
				dismissProgressDialog();
				showToast(text);
				activity.finish();
			}
		}

		@Override
		public void onComplainFailed(int requestId, String text) {
			if (complainRequestId == requestId) {
				showToastRes(R.string.complain_fail);
			}
		}

		@Override
		public void onComplaintSent(int requestId) {
			if (complainRequestId == requestId) {
				showToastRes(R.string.complain_has_sent);
			}
		}
	};
}
