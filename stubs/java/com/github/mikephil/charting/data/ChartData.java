// Stand-in for MPAndroidChart 3.1 ChartData: the data sets of a chart and their joint bounds
// (recomputed by calcMinMax / notifyDataChanged, which the chart calls before drawing).
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class ChartData<T extends DataSet<? extends Entry>> {
    protected final List<T> mDataSets = new ArrayList<>();
    protected float mXMin, mXMax, mYMin, mYMax;

    protected ChartData(T[] sets) {
        for (T s : sets) addDataSet(s);
    }

    /** Bounds over all non-empty sets; 0 when there are none. */
    public void calcMinMax() {
        mXMin = mYMin = Float.MAX_VALUE;
        mXMax = mYMax = -Float.MAX_VALUE;
        for (T s : mDataSets) {
            // Each set's own bounds are recomputed here too; the library only reads the bounds the
            // sets already hold.
            s.calcMinMax();
            if (s.getEntryCount() == 0) continue;
            mXMin = Math.min(mXMin, s.getXMin());
            mXMax = Math.max(mXMax, s.getXMax());
            if (s.getYMin() > s.getYMax()) continue;
            mYMin = Math.min(mYMin, s.getYMin());
            mYMax = Math.max(mYMax, s.getYMax());
        }
        if (mXMin > mXMax) mXMin = mXMax = 0f;
        if (mYMin > mYMax) mYMin = mYMax = 0f;
    }

    public void notifyDataChanged() { calcMinMax(); }

    public void addDataSet(T set) {
        if (set == null) return;
        mDataSets.add(set);
    }

    public List<T> getDataSets() { return mDataSets; }
    public int getDataSetCount() { return mDataSets.size(); }
    public T getDataSetByIndex(int index) { return mDataSets.get(index); }

    public int getEntryCount() {
        int n = 0;
        for (T s : mDataSets) n += s.getEntryCount();
        return n;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void addEntry(Entry e, int dataSetIndex) {
        if (dataSetIndex < 0 || dataSetIndex >= mDataSets.size()) return;
        ((DataSet) mDataSets.get(dataSetIndex)).addEntry(e);
    }

    public void clearValues() {
        // Bounds are not recomputed here, unlike the library, which calls notifyDataChanged
        // afterwards.
        mDataSets.clear();
    }

    public void setDrawValues(boolean enabled) {
        for (T s : mDataSets) s.setDrawValues(enabled);
    }

    public float getXMin() { return mXMin; }
    public float getXMax() { return mXMax; }
    public float getYMin() { return mYMin; }
    public float getYMax() { return mYMax; }
}
