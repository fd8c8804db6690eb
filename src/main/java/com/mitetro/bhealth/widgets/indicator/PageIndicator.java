// Stands in for the missing pager indicator: one dot per page of the ViewPager given to
// setViewPager(); the highlighted dot follows the pager, sliding while it is dragged.
package com.mitetro.bhealth.widgets.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Dots sit gap apart from centre to centre. The selected dot is drawn over the plain ones at
 * position plus the drag offset, so it slides between dots as the pager moves.
 */
public class PageIndicator extends View {
    private final Paint normal = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selected = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A 3.5dp radius and a 12dp centre spacing, fixed at construction.
     */
    private final float radius, gap;
    private ViewPager pager;
    private int position;
    /**
     * Fraction from 0 to 1 of the way from position towards the next page during a scroll.
     */
    private float offset;

    public PageIndicator(Context context) {
        this(context, null);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float d = getResources().getDisplayMetrics().density;
        radius = 3.5f * d;
        gap = 12 * d;
        normal.setColor(0xFFCCCCCC);
        selected.setColor(0xFF0E85FF);
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        // Taking the current page at once places the dot correctly before any scroll event
        // arrives.
        position = viewPager.getCurrentItem();
        offset = 0f;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
                position = pos;
                offset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int pos) {
                position = pos;
                // Selection zeroes the offset, so a jump without scroll events still lands on a
                // whole dot.
                offset = 0f;
                invalidate();
            }
        });
        // Swapping the adapter can change the dot count, which needs a new measure.
        viewPager.addOnAdapterChangeListener((vp, oldAdapter, newAdapter) -> requestLayout());
        requestLayout();
        invalidate();
    }

    private int count() {
        return pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int n = count();
        // Width spans the outer edges of the first and last dots: 5 pages at density 2 give 4 × 24
        // + 2 × 7 = 110 px plus padding. With no pages, the content width is zero.
        int w = (int) Math.ceil(n == 0 ? 0 : (n - 1) * gap + 2 * radius) + getPaddingLeft() + getPaddingRight();
        int h = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = count();
        if (n == 0) return;
        // Centres the dot row in the padded width, then steps to the centre of the first dot.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - ((n - 1) * gap + 2 * radius)) / 2f + radius;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < n; i++) canvas.drawCircle(left + i * gap, cy, radius, normal);
        // The clamp keeps the highlight on the last dot whenever position plus offset would pass
        // it.
        canvas.drawCircle(left + Math.min(n - 1, position + offset) * gap, cy, radius, selected);
    }
}
