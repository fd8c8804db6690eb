// Stands in for the missing metric height/weight wheel: the LoopView wheel fed by a
// wheeladap ArrayWheelAdapter (which also gives text size and colour), with a settable number of
// visible rows.
package com.mitetro.bhealth.widgets.wheeladap;

import android.content.Context;
import android.util.AttributeSet;

import com.mitetro.bhealth.widgets.wheeladap.adapters.ArrayWheelAdapter;
import com.mitetro.bhealth.widgets.wheelview.LoopView;

public class WheelVerticalView extends LoopView {
    private ArrayWheelAdapter<?> viewAdapter;

    public WheelVerticalView(Context context) {
        super(context);
    }

    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelVerticalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        viewAdapter = adapter;
        if (adapter != null) {
            textSize = adapter.getTextSizePx();
            textColor = adapter.getTextColor();
        }
        setCurrentItem(getCurrentItem());
        requestLayout();
    }

    @Override
    protected int getItemCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    @Override
    protected String getItemText(int index) {
        return viewAdapter.getItemText(index).toString();
    }
}
