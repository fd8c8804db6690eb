// Stands in for the missing wheel picker of the time/area/SpO2/birthday/height/weight dialogs:
// a vertical list of the adapter's items with the current item in the middle row. Dragging
// scrolls it, a fling keeps it moving, and it always settles on a whole item; tapping a row above
// or below the middle scrolls to it. setCurrentItem() clamps to the adapter's range.
package com.mitetro.bhealth.widgets.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * Scroll state is a single pixel position, currentItem × itemHeight + offset. setPosition splits
 * any position back into the nearest item and a remainder, so currentItem names the row closest to
 * the centre. The Scroller drives flings and snaps through the settle runnable.
 */
public class LoopView extends View {
    protected int textColor = 0xFF333333;
    protected float textSize;
    /**
     * Rows fitting the height; itemHeight divides the padded height by this count.
     */
    protected int visibleItems = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final Scroller scroller;
    /**
     * Scaled to the screen from ViewConfiguration: the drag threshold in pixels and the fling
     * speed limits in pixels per second.
     */
    private final int touchSlop, minFling, maxFling;
    private ArrayWheelAdapter<?> adapter;
    private int currentItem;
    private float offset; // pixels scrolled past currentItem, positive towards the next item
    private VelocityTracker velocity;
    private float downY, lastY;
    private boolean dragged;
    private final Handler handler = new Handler(Looper.getMainLooper());
    // advances a fling or snap frame by frame (not tied to drawing, so it also runs off-screen)
    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            // Returns once the Scroller has no motion left, which ends the chain.
            if (!scroller.computeScrollOffset()) return;
            setPosition(scroller.getCurrY());
            // The end point is a whole item, so the remainder is zeroed to drop rounding
            // leftovers.
            if (scroller.isFinished()) offset = 0f;
            else handler.postDelayed(this, 16);
        }
    };

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        paint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xFFDDDDDD);
        linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        scroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFling = vc.getScaledMinimumFlingVelocity();
        maxFling = vc.getScaledMaximumFlingVelocity();
    }

    public void setAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        // Reapplies the clamp against the new adapter's count.
        setCurrentItem(currentItem);
    }

    public ArrayWheelAdapter<?> getAdapter() {
        return adapter;
    }

    public void setCurrentItem(int index) {
        scroller.forceFinished(true);
        int count = getItemCount();
        // With no items the index is only floored at 0, so a value set before the adapter arrives
        // survives until setAdapter clamps it.
        currentItem = count == 0 ? Math.max(0, index) : Math.max(0, Math.min(count - 1, index));
        offset = 0f;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    protected int getItemCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    protected String getItemText(int index) {
        return String.valueOf(adapter.getItem(index));
    }

    private float itemHeight() {
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Zero before layout, which turns setPosition, touch handling and drawing into no-ops.
        return h > 0 ? h / (float) visibleItems : 0f;
    }

    private float position() {
        return currentItem * itemHeight() + offset;
    }

    private void setPosition(float pos) {
        float ih = itemHeight();
        if (ih <= 0) return;
        float max = (getItemCount() - 1) * ih;
        // Clamps between the first and last item so a drag or fling cannot scroll past either end.
        pos = Math.max(0f, Math.min(max, pos));
        // Example with an item height of 40: position 130 gives item round(3.25) = 3 and offset
        // 10; position 150 gives item 4 and offset -10. The offset therefore stays within half an
        // item either way.
        currentItem = Math.round(pos / ih);
        offset = pos - currentItem * ih;
        invalidate();
    }

    private void scrollToItem(int index) {
        float ih = itemHeight();
        int start = Math.round(position());
        // Scrolls by whole pixels over 250 ms from the current position to the item's exact
        // position.
        scroller.startScroll(0, start, 0, Math.round(index * ih) - start, 250);
        startSettling();
    }

    private void startSettling() {
        handler.removeCallbacks(settle);
        handler.post(settle);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(settle);
        scroller.forceFinished(true);
        offset = 0f;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each row gets 2.2 times the text size: 5 rows at 32 px text request 352 px plus padding.
        int h = (int) (visibleItems * textSize * 2.2f) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float ih = itemHeight();
        // The gesture is refused before layout or with no items, so it can go to other views.
        if (!isEnabled() || ih <= 0 || getItemCount() == 0) return false;
        if (velocity == null) velocity = VelocityTracker.obtain();
        velocity.addMovement(event);
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                downY = lastY = y;
                dragged = false;
                // Stops a scrolling parent from taking over the drag.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragged && Math.abs(y - downY) > touchSlop) dragged = true;
                // Moving the finger up (y decreasing) raises the position, which brings later
                // items to the centre.
                if (dragged) setPosition(position() + lastY - y);
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                velocity.computeCurrentVelocity(1000, maxFling);
                float vy = velocity.getYVelocity();
                if (dragged && Math.abs(vy) > minFling) {
                    int max = Math.round((getItemCount() - 1) * ih);
                    // Velocity is negated because the position grows opposite to the finger's
                    // motion; the 0..max bounds keep the fling between the first and last item.
                    scroller.fling(0, Math.round(position()), 0, (int) -vy, 0, 0, 0, max);
                    // The landing point is rounded to a whole item: a final 517 with an item
                    // height of 40 becomes round(12.925) = 13, so 520.
                    scroller.setFinalY(Math.round(Math.round(scroller.getFinalY() / ih) * ih));
                    startSettling();
                } else if (dragged) {
                    // A slow drag snaps to the nearest item.
                    scrollToItem(currentItem);
                } else {
                    float centre = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    // A tap counts rows from the centre: 85 px below it with an item height of 40
                    // is round(2.125) = 2 rows down.
                    int target = currentItem + Math.round((y - centre) / ih);
                    scrollToItem(Math.max(0, Math.min(getItemCount() - 1, target)));
                }
                velocity.recycle();
                velocity = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                scrollToItem(currentItem);
                velocity.recycle();
                velocity = null;
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float ih = itemHeight();
        int count = getItemCount();
        if (ih <= 0) return;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawLine(getPaddingLeft(), cy - ih / 2, getWidth() - getPaddingRight(), cy - ih / 2, linePaint);
        canvas.drawLine(getPaddingLeft(), cy + ih / 2, getWidth() - getPaddingRight(), cy + ih / 2, linePaint);
        // One extra row on each side is drawn, so rows scrolling in or out appear and vanish
        // smoothly.
        int half = visibleItems / 2 + 1;
        for (int k = -half; k <= half; k++) {
            int i = currentItem + k;
            if (i < 0 || i >= count) continue;
            float y = cy + k * ih - offset;
            // Distance from the centre in rows, capped at 2, shrinks the text 10% and fades it 30%
            // per row, so one row away gives 90% size and alpha 178.
            float dist = Math.min(2f, Math.abs(y - cy) / ih);
            paint.setTextSize(textSize * (1f - 0.1f * dist));
            // The colour is set before the alpha because setColor also replaces the alpha.
            paint.setColor(textColor);
            paint.setAlpha((int) (255 * (1f - 0.3f * dist)));
            canvas.drawText(getItemText(i), cx, y - (paint.ascent() + paint.descent()) / 2f, paint);
        }
    }
}
