/*
 * After every edit, the whole text is scanned for each emoji in EmojiParser.EMOJIS, and any match
 * not yet covered by an AbsoluteSizeSpan gets one at the view's current text size. Both
 * constructors call init, which adds the single TextWatcher; of its three callbacks, only
 * afterTextChanged does anything.
 */
package com.brivavik.cloudoor.widget.emoji;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The chat's message input: an EditText that draws the emoji typed or inserted into it at the
 * size of its text, as the message bubbles do.
 */
public class EmojiEditTextWithIcon extends EditText {

    public EmojiEditTextWithIcon(Context context) {
        super(context);
        init();
    }

    public EmojiEditTextWithIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                sizeEmoji(s);
            }
        });
    }

    private void sizeEmoji(Editable text) {
        String plain = text.toString();
        // getTextSize is in pixels, and AbsoluteSizeSpan(int) also takes pixels, so the float is
        // rounded (42.5 becomes 43).
        int size = Math.round(getTextSize());
        for (String emoji : EmojiParser.EMOJIS) {
            int from = 0;
            int at;
            while ((at = plain.indexOf(emoji, from)) >= 0) {
                int end = at + emoji.length();
                // Any match that already overlaps a size span is skipped, so that repeated edits
                // do not stack spans on one emoji.
                if (text.getSpans(at, end, AbsoluteSizeSpan.class).length == 0) {
                    text.setSpan(new AbsoluteSizeSpan(size), at, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // The search resumes after the match. For example, two of the same 2-char emoji
                // side by side are found at 0 and then at 2.
                from = end;
            }
        }
    }
}
