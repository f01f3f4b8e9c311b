/*
 * Shows a growing list of comments: addComments appends batches of comments and redraws, and
 * getView binds each row through a holder stored in the row's tag. A row shows the publisher's
 * avatar, nickname, a relative creation time and the content, prefixed with the replied-to
 * nickname when there is one. Tapping the avatar opens that publisher's detail screen.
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
import com.brivavik.cloudoor.chat.activity.UserDetailActivity;
import com.brivavik.cloudoor.network.bean.meta.Comment;
import com.brivavik.cloudoor.util.DateUtils3;
import com.brivavik.cloudoor.view.CircleAvatarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论适配器类
 */
public class CommentAdapter extends BaseAdapter{
    private Context context;
    private List<Comment> comments;

    @Override
    public Object getItem(int position) {
        return getComment(position);
    }

    public CommentAdapter(Context context) {
        this.context = context;
        // Starts with an empty list, so getCount works before any comments are added.
        this.comments = new ArrayList<Comment>();
    }

    /**
     * Appends rather than replaces, so repeated calls accumulate batches; clearComments is the way
     * to start over.
     */
    public void addComments(List<Comment> comments) {
        if (this.comments == null) {
            this.comments = new ArrayList<>();
        }
        this.comments.addAll(comments);
        notifyDataSetChanged();
    }

    /**
     * Empties the list in place; unlike addComments, it does not call notifyDataSetChanged.
     */
    public void clearComments() {
        if (comments != null) {
            comments.clear();
        }
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    public Comment getComment(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentViewHolder commentViewHolder;
        // A new row is inflated and its views are looked up once; recycled rows reuse the holder
        // kept in their tag.
        if (convertView == null) {
            commentViewHolder = new CommentViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_view_comment_social_list,
                    null);
            commentViewHolder.avatarView = (CircleAvatarView) convertView.findViewById(R.id.avatar);
            commentViewHolder.nicknameView = (TextView) convertView.findViewById(R.id.nickname_tv);
            commentViewHolder.contentView = (TextView) convertView.findViewById(R.id.comment_content_tv);
            commentViewHolder.createTimeView = (TextView) convertView.findViewById(R.id.create_time_tv);
            convertView.setTag(commentViewHolder);
        } else {
            commentViewHolder = (CommentViewHolder) convertView.getTag();
        }

        // Declared final so the avatar click listener can capture it and open the detail screen
        // for this row's publisher.
        final Comment comment = comments.get(position);

        commentViewHolder.avatarView.setAvatar(CircleAvatarView.AvatarSize.SIZE_40,
                comment.getPublishUser().getPortraitUrl(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserDetailActivity.startWithIdFromContext(context, comment.getPublishUser()
                                .getUserId(), comment.getPublishUser().getNickname());
                    }
                });

        commentViewHolder.nicknameView.setText(comment.getPublishUser().getNickname());
        String createTime = DateUtils3.formatRelative(comment.getCreateTime(), 18);
        commentViewHolder.createTimeView.setText(createTime);
        // A reply is shown as the reply label, a space, the replied-to nickname, a colon and then
        // the content.
        if (!TextUtils.isEmpty(comment.getReplyUserNickname())) {
            commentViewHolder.contentView.setText(
                    context.getString(R.string.reply) + " " + comment.getReplyUserNickname() + ":" + comment
                            .getContent());
        } else {
            commentViewHolder.contentView.setText(comment.getContent());
        }
        return convertView;
    }

    class CommentViewHolder {
        CircleAvatarView avatarView;
        TextView nicknameView;
        TextView createTimeView;
        TextView contentView;
    }
}
