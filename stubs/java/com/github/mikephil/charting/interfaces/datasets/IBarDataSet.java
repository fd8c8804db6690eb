// Stand-in for MPAndroidChart 3.1 IBarDataSet (the members a bar renderer reads through the interface).
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet {
    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    int getColor(int index);
}
