// Stands in for the missing firmware-update progress bar: a horizontal bar filled to the
// progress (0..100) with the percentage written at the fill's end.
package com.mitetro.bhealth.widgets.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * The bar is shortened by the label width plus two gaps, so the label always fits after the fill
 * and the unreached part resumes after the label.
 */
public class NumberProgressBar extends View {
    private final Paint reached = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreached = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The bar is 2dp thick, with 4dp of space on each side of the label.
     */
    private final float barHeight, textGap;
    private int progress;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float d = getResources().getDisplayMetrics().density;
        barHeight = 2 * d;
        textGap = 4 * d;
        reached.setColor(0xFF0E85FF);
        unreached.setColor(0xFFCCCCCC);
        text.setColor(0xFF0E85FF);
        text.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setProgress(int progress) {
        // Clamped to 0..100, so 120 shows 100%.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height fits the taller of the bar and a text line, plus vertical padding; width takes
        // what the parent offers.
        int h = (int) Math.ceil(Math.max(barHeight, text.descent() - text.ascent())) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String label = progress + "%";
        float left = getPaddingLeft(), right = getWidth() - getPaddingRight();
        float cy = getHeight() / 2f;
        float labelW = text.measureText(label);
        // Example: 300 px wide with a 30 px label and 8 px gaps leaves 254 px usable, so 50% puts
        // the fill end at left + 127.
        float usable = Math.max(0f, right - left - labelW - 2 * textGap);
        float x = left + usable * progress / 100f;
        // At 0% x equals left, so no reached bar is drawn.
        if (x > left) canvas.drawRect(left, cy - barHeight / 2, x, cy + barHeight / 2, reached);
        canvas.drawText(label, x + textGap, cy - (text.ascent() + text.descent()) / 2f, text);
        // The unreached bar starts after the label and its trailing gap; at 100% rest equals
        // right, so nothing is drawn.
        float rest = x + labelW + 2 * textGap;
        if (rest < right) canvas.drawRect(rest, cy - barHeight / 2, right, cy + barHeight / 2, unreached);
    }
}
