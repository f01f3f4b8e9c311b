/*
 * A GridView of seven stretched columns. Its adapter lists EmojiParser.EMOJIS in order, plus one
 * extra delete cell at the end. Clicks are mapped by position back into that same array, so the
 * adapter's order and the click handler must stay in step. The listener is optional: taps made
 * before one is set are dropped.
 */
package com.brivavik.cloudoor.widget.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

/**
 * A grid of the chat's emoji with a delete key last. A tap on an emoji reports it; a tap on the
 * delete key reports a deletion.
 */
public class EmojiPanel extends GridView {

    public interface OnEmojiClickListener {
        /** emojiString is the emoji tapped, or null when deleted is true. */
        void onEmojiClick(String emojiString, boolean deleted);
    }

    /** The delete key's label. */
    private static final String DELETE = "\u232B";
    private static final int COLUMNS = 7;

    private OnEmojiClickListener listener;

    public EmojiPanel(Context context) {
        this(context, null);
    }

    public EmojiPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(COLUMNS);
        setStretchMode(STRETCH_COLUMN_WIDTH);
        setAdapter(new EmojiAdapter());
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener == null) {
                    return;
                }
                // getCount adds one cell, so the position equal to the array length is the delete
                // cell. With 60 emoji, positions 0–59 report an emoji and 60 reports a deletion.
                // At 7 columns, the 61 cells take 9 rows.
                if (position == EmojiParser.EMOJIS.length) {
                    listener.onEmojiClick(null, true);
                } else {
                    listener.onEmojiClick(EmojiParser.EMOJIS[position], false);
                }
            }
        });
    }

    public void setOnEmojiClickListener(OnEmojiClickListener listener) {
        this.listener = listener;
    }

    private class EmojiAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return EmojiParser.EMOJIS.length + 1;
        }

        @Override
        public Object getItem(int position) {
            return position == EmojiParser.EMOJIS.length ? DELETE : EmojiParser.EMOJIS[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is cast directly to TextView, which holds because this adapter only
            // ever creates TextViews. Styling is applied only to new cells, while the text is
            // reset on every call.
            TextView cell = (TextView) convertView;
            if (cell == null) {
                cell = new TextView(parent.getContext());
                cell.setGravity(Gravity.CENTER);
                cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                // 6 dp is converted with the display density (12 px at xhdpi) and then truncated
                // to an int.
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                        parent.getResources().getDisplayMetrics());
                cell.setPadding(0, padding, 0, padding);
            }
            cell.setText((String) getItem(position));
            return cell;
        }
    }
}
