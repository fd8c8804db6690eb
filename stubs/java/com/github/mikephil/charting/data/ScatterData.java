// Stand-in for MPAndroidChart 3.1 ScatterData.
package com.github.mikephil.charting.data;

public class ScatterData extends ChartData<ScatterDataSet> {
    public ScatterData(ScatterDataSet... sets) {
        super(sets);
    }
}
