/*
 * Lists friend verification requests held as RelationDao.Relation entries. Each row shows the
 * sender's avatar, nickname and comment plus an accept button. bindVerification parses the
 * relation's ext JSON into a VerificationMessage with Gson. The relation's flag then chooses
 * between a disabled accepted button and an enabled add button that reports the user id and
 * invitation id to the AcceptListener. updateStatus changes an existing entry in place, and
 * addVerification appends only when no entry has the same user id.
 */
package com.brivavik.cloudoor.chat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.database.bean.VerificationMessage;
import com.brivavik.cloudoor.database.dao.RelationDao;
import com.brivavik.cloudoor.view.CircleAvatarView;

import java.util.List;

public class VerificationListAdapter extends BaseAdapter {

    class VerificationViewHolder {
        CircleAvatarView avatar;
        TextView nickname;
        TextView verification;
        TextView acceptButton;
    }

    private LayoutInflater inflater;
    private AcceptListener listener;
    private List<RelationDao.Relation> items;
    /**
     * One Gson instance is reused for every row bind.
     */
    private Gson gson;

    public VerificationListAdapter(Context context, List<RelationDao.Relation> items,
                                   AcceptListener listener) {
        this.items = items;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
        gson = new Gson();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getVerification(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public RelationDao.Relation getVerification(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VerificationViewHolder holder;
        View fitView;
        if (convertView == null) {
            holder = new VerificationViewHolder();
            fitView = inflater.inflate(R.layout.item_view_verification_list, parent, false);
            holder.avatar = (CircleAvatarView) fitView.findViewById(R.id.avatar);
            holder.nickname = (TextView) fitView.findViewById(R.id.nickname_tv);
            holder.verification = (TextView) fitView.findViewById(R.id.verification_tv);
            holder.acceptButton = (TextView) fitView.findViewById(R.id.accept_btn);
            fitView.setTag(holder);
        } else {
            fitView = convertView;
            holder = (VerificationViewHolder) fitView.getTag();
        }
        bindVerification(getVerification(position), holder);
        return fitView;
    }

    /**
     * A null relation leaves the row's views as they were.
     */
    private void bindVerification(RelationDao.Relation verification, final VerificationViewHolder holder) {
        if (verification != null) {
            // ext must hold JSON matching VerificationMessage. The row's nickname, portrait,
            // comment and the ids passed on accept all come from it.
            VerificationMessage verificationMessage = gson.fromJson(verification.getExt(), VerificationMessage.class);
            String nickname = verificationMessage.getNickname();
            String avatorUrl = verificationMessage.getPortraitUrl();
            String message = verificationMessage.getComment();
            if (!TextUtils.isEmpty(nickname)) {
                holder.nickname.setText(nickname);
            } else {
                holder.nickname.setText("");
            }
            holder.avatar.setAvatar(CircleAvatarView.AvatarSize.SIZE_56, avatorUrl);
            if (!TextUtils.isEmpty(message)) {
                holder.verification.setText(message);
            }

            // Flag 0 shows an enabled add-friend button, and any other flag shows a disabled
            // accepted button. Example: after updateStatus(id, 1, null), this row redraws as
            // accepted.
            if (verification.getFlag() != 0) {
                holder.acceptButton.setEnabled(false);
                holder.acceptButton.setText(R.string.accepted);
            } else {
                holder.acceptButton.setEnabled(true);
                holder.acceptButton.setText(R.string.add_friend);
                // A new listener is made on each bind with this row's ids, replacing the one a
                // recycled view carried.
                holder.acceptButton.setOnClickListener(new AcceptClickListener(verificationMessage.getUserId(), verificationMessage.getInvitationId()));
            }
        }
    }

    public void setItems(List<RelationDao.Relation> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Scans items in order and changes only the first entry whose userId matches. It sets the
     * flag, and replaces ext only when a non-null ext is given. Returns true after a refresh. When
     * nothing matches it returns false and does not refresh.
     */
    public boolean updateStatus(String userId, int status, String ext) {
        for (RelationDao.Relation verification : items) {
            if (verification.getUserId().equals(userId)) {
                verification.setFlag(status);
                if (ext != null) {
                    verification.setExt(ext);
                }
                notifyDataSetChanged();
                return true;
            }
        }
        return false;
    }

    public void addVerification(RelationDao.Relation verification) {
        // A null relation is ignored. If the user is already listed, updateStatus copies the flag
        // and ext onto that entry and returns true, so nothing is appended. Otherwise the relation
        // is added to the same list object the adapter was given.
        if (verification != null && !updateStatus(verification.getUserId(), verification.getFlag(), verification.getExt())) {
            items.add(verification);
            notifyDataSetChanged();
        }
    }

    /**
     * Holds the ids taken at bind time, so a click reports the ids of the request that row showed
     * when it was bound.
     */
    private class AcceptClickListener implements View.OnClickListener {
        private String userId;
        private String invitationId;

        private AcceptClickListener(String userId, String invitationId) {
            this.userId = userId;
            this.invitationId = invitationId;
        }

        @Override
        public void onClick(View v) {
            listener.onAccept(userId, invitationId);
        }
    }

    public interface AcceptListener {
        void onAccept(String userId, String invitationId);
    }
}
