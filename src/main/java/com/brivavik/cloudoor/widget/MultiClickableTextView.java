package com.brivavik.cloudoor.widget;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A TextView that shows HTML text whose links, when tapped, go to the OnSpanClickListener (with
 * the link's href) instead of opening a browser.
 */
public class MultiClickableTextView extends TextView {

    public interface OnSpanClickListener {
        void onSpanClick(String url);
    }

    private OnSpanClickListener spanClickListener;

    public MultiClickableTextView(Context context) {
        super(context);
    }

    public MultiClickableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIOnSpanClickListener(OnSpanClickListener listener) {
        this.spanClickListener = listener;
    }

    /** Shows html; each link becomes a span that reports its href to the listener. */
    public void setTextHTML(String html) {
        Spanned spanned = Html.fromHtml(html);
        SpannableStringBuilder text = new SpannableStringBuilder(spanned);
        for (final URLSpan urlSpan : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(urlSpan);
            int end = text.getSpanEnd(urlSpan);
            int flags = text.getSpanFlags(urlSpan);
            text.removeSpan(urlSpan);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (spanClickListener != null) {
                        spanClickListener.onSpanClick(urlSpan.getURL());
                    }
                }
            }, start, end, flags);
        }
        setText(text);
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
