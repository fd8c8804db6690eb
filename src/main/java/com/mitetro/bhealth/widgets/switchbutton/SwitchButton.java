// Stands in for the missing on/off switch of the auto-monitoring settings: a CompoundButton
// (isChecked, setChecked, setOnCheckedChangeListener, toggles on click) drawn as a rounded track
// with a round thumb, left when off and right when on.
package com.mitetro.bhealth.widgets.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * Drawn wholly in onDraw from isChecked() and isEnabled(), with the background removed; the thumb
 * jumps between the ends with no animation.
 */
public class SwitchButton extends CompoundButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setFocusable(true);
        setBackground(null);
    }

    @Override
    public void setChecked(boolean checked) {
        // super updates the checked state and notifies the listener on a change; invalidate
        // redraws the thumb at its new end.
        super.setChecked(checked);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // Asks for 48 × 28 dp plus padding; resolveSize lets an exact or smaller parent size win.
        setMeasuredDimension(resolveSize((int) (48 * d) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize((int) (28 * d) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float l = getPaddingLeft(), t = getPaddingTop();
        float w = getWidth() - l - getPaddingRight(), h = getHeight() - t - getPaddingBottom();
        if (w <= 0 || h <= 0) return;
        // A corner radius of half the height makes the track ends full semicircles.
        float r = h / 2f;
        rect.set(l, t, l + w, t + h);
        paint.setColor(isChecked() ? 0xFF0E85FF : 0xFFD5D5D5);
        // Alpha is set after the colour because setColor also replaces the alpha.
        paint.setAlpha(isEnabled() ? 255 : 110);
        canvas.drawRoundRect(rect, r, r, paint);
        // The thumb is inset by 8% of the height, at least 1 px: a 56 px track gives a 4.48 px
        // margin and a thumb radius of 23.52.
        float margin = Math.max(1f, h * 0.08f);
        float cx = isChecked() ? l + w - r : l + r;
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(cx, t + r, r - margin, paint);
    }
}
