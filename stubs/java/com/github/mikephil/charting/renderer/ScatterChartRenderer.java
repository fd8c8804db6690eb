// Stand-in for MPAndroidChart 3.1 ScatterChartRenderer: draws each scatter entry as a filled circle.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class ScatterChartRenderer extends DataRenderer {
    protected ScatterChart mChart;

    public ScatterChartRenderer(ScatterChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
        mRenderPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void drawData(Canvas c) {
        ScatterData data = mChart.getData();
        if (data == null) return;
        for (ScatterDataSet set : data.getDataSets()) {
            float radius = Utils.convertDpToPixel(set.getScatterShapeSize()) / 2f;
            mRenderPaint.setColor(set.getColor());
            for (int i = 0; i < set.getEntryCount(); i++) {
                float[] pt = {set.getEntryForIndex(i).getX(), set.getEntryForIndex(i).getY()};
                mChart.getTransformer(YAxis.AxisDependency.LEFT).pointValuesToPixel(pt);
                // Always a circle: the set's scatter shape is ignored, where MPAndroidChart draws
                // squares, triangles, crosses and others.
                c.drawCircle(pt[0], pt[1], radius, mRenderPaint);
            }
        }
    }
}
