// Stand-in for MPAndroidChart 3.1 ILineDataSet (the member the app calls through the interface).
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
    boolean removeFirst();
}
