package com.brivavik.cloudoor.widget.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The chat's expression panel: the emoji grid, whose taps go to the listener set here.
 */
public class ExpressionView extends FrameLayout {

    private final EmojiPanel emojiPanel;

    public ExpressionView(Context context) {
        this(context, null);
    }

    public ExpressionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        emojiPanel = new EmojiPanel(context);
        addView(emojiPanel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnEmojiClickListener(EmojiPanel.OnEmojiClickListener listener) {
        emojiPanel.setOnEmojiClickListener(listener);
    }
}
