// Stands in for the missing rich text view of the metric-meaning dialogs: ToDBC() turns
// full-width characters into their half-width forms, setColorText() shows a text whose leading
// label (up to and including the first ':' or '：', e.g. "Tip:") is highlighted.
package com.mitetro.bhealth.ring.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class RichTextView extends TextView {
    private static final int HIGHLIGHT = 0xFF56A3BD;

    public RichTextView(Context context) {
        super(context);
    }

    public RichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Full-width forms U+FF01..U+FF5E become ASCII '!'..'~', the ideographic space a space. */
    public static String ToDBC(String input) {
        if (input == null) return null;
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') c[i] = ' ';
            else if (c[i] >= '\uFF01' && c[i] <= '\uFF5E') c[i] = (char) (c[i] - 0xFEE0);
        }
        return new String(c);
    }

    public void setColorText(String text) {
        if (text == null) text = "";
        int end = -1;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == ':' || ch == '\uFF1A') {
                end = i + 1;
                break;
            }
        }
        SpannableString s = new SpannableString(text);
        if (end > 0) {
            s.setSpan(new ForegroundColorSpan(HIGHLIGHT), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(new StyleSpan(Typeface.BOLD), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(s);
    }
}
