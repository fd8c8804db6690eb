// Stand-in for MPAndroidChart 3.1 ScatterDataSet: point shape and size of one scatter series.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.charts.ScatterChart;

import java.util.List;

public class ScatterDataSet extends DataSet<Entry> {
    private ScatterChart.ScatterShape mShape = ScatterChart.ScatterShape.CIRCLE;
    private float mShapeSize = 15f;

    public ScatterDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void setScatterShape(ScatterChart.ScatterShape shape) { mShape = shape; }
    public ScatterChart.ScatterShape getScatterShape() { return mShape; }
    /** Size in dp. */
    public void setScatterShapeSize(float size) { mShapeSize = size; }
    public float getScatterShapeSize() { return mShapeSize; }
}
