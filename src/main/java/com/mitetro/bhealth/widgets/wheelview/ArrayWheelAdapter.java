// Stands in for the missing wheel-picker adapter: the items a LoopView shows, one per row,
// each as its toString().
package com.mitetro.bhealth.widgets.wheelview;

import java.util.List;

public class ArrayWheelAdapter<T> {
    private final List<T> items;

    public ArrayWheelAdapter(List<T> items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items == null ? 0 : items.size();
    }

    public T getItem(int index) {
        return items.get(index);
    }
}
