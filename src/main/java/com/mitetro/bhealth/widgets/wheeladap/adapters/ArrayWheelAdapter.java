// Stands in for the missing metric height/weight wheel adapter: the items of a WheelVerticalView
// with their text size (sp) and colour.
package com.mitetro.bhealth.widgets.wheeladap.adapters;

import android.content.Context;
import android.util.TypedValue;

/**
 * Holds the items plus a text size in sp and a colour, which WheelVerticalView copies when the
 * adapter is set. Later setTextSize or setTextColor calls reach the wheel only through another
 * setViewAdapter.
 */
public class ArrayWheelAdapter<T> {
    private final Context context;
    private final T[] items;
    private int textSizeSp = 16;
    private int textColor = 0xFF333333;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    public void setTextSize(int sp) {
        textSizeSp = sp;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    public CharSequence getItemText(int index) {
        // index must lie in 0..getItemsCount() - 1; a null element shows as empty text.
        T item = items[index];
        return item == null ? "" : item.toString();
    }

    public float getTextSizePx() {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp, context.getResources().getDisplayMetrics());
    }

    public int getTextColor() {
        return textColor;
    }
}
