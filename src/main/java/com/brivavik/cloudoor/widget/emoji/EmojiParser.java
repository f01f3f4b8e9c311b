package com.brivavik.cloudoor.widget.emoji;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

/**
 * The emoji the chat offers (Unicode characters), and the parser that sizes them in a text to
 * match the text they stand in.
 */
public class EmojiParser {

    /** The emoji of the expression panel, in its order. */
    static final String[] EMOJIS = {
            "\uD83D\uDE00", "\uD83D\uDE01", "\uD83D\uDE02", "\uD83D\uDE03", "\uD83D\uDE04", "\uD83D\uDE05",
            "\uD83D\uDE06", "\uD83D\uDE09", "\uD83D\uDE0A", "\uD83D\uDE0B", "\uD83D\uDE0E", "\uD83D\uDE0D",
            "\uD83D\uDE18", "\uD83D\uDE17", "\uD83D\uDE10", "\uD83D\uDE11", "\uD83D\uDE36", "\uD83D\uDE0F",
            "\uD83D\uDE23", "\uD83D\uDE25", "\uD83D\uDE2E", "\uD83D\uDE2A", "\uD83D\uDE2B", "\uD83D\uDE34",
            "\uD83D\uDE0C", "\uD83D\uDE1B", "\uD83D\uDE1C", "\uD83D\uDE1D", "\uD83D\uDE12", "\uD83D\uDE13",
            "\uD83D\uDE14", "\uD83D\uDE15", "\uD83D\uDE32", "\uD83D\uDE16", "\uD83D\uDE1E", "\uD83D\uDE1F",
            "\uD83D\uDE22", "\uD83D\uDE2D", "\uD83D\uDE28", "\uD83D\uDE29", "\uD83D\uDE2C", "\uD83D\uDE30",
            "\uD83D\uDE31", "\uD83D\uDE33", "\uD83D\uDE35", "\uD83D\uDE21", "\uD83D\uDE20", "\uD83D\uDE37",
            "\uD83D\uDC4D", "\uD83D\uDC4E", "\uD83D\uDC4F", "\uD83D\uDE4F", "\uD83D\uDCAA", "\u2764\uFE0F",
            "\uD83D\uDC94", "\uD83C\uDF39", "\uD83C\uDF82", "\uD83C\uDF89", "\u2600\uFE0F", "\uD83C\uDF19",
    };

    private static final EmojiParser INSTANCE = new EmojiParser();

    public static EmojiParser getInstance() {
        return INSTANCE;
    }

    /**
     * text with each emoji drawn at textSize (pixels), so emoji sit in line with the text whatever
     * size the font draws them at.
     */
    public CharSequence parseEmoji(String text, float textSize) {
        if (text == null) {
            return "";
        }
        SpannableString spannable = new SpannableString(text);
        for (String emoji : EMOJIS) {
            int from = 0;
            int at;
            while ((at = text.indexOf(emoji, from)) >= 0) {
                spannable.setSpan(new AbsoluteSizeSpan(Math.round(textSize)), at, at + emoji.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                from = at + emoji.length();
            }
        }
        return spannable;
    }
}
