// Stand-in for MPAndroidChart 3.1 BarChartRenderer: draws plain and stacked bars and their value labels.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BarChartRenderer extends DataRenderer {
    /** Value labels are left out when a chart holds this many bars or more. */
    protected static final int MAX_VISIBLE_VALUE_COUNT = 100;
    protected BarDataProvider mChart;
    protected final RectF mBarRect = new RectF();

    public BarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
        mRenderPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void drawData(Canvas c) {
        BarData data = mChart.getBarData();
        if (data == null) return;
        for (int i = 0; i < data.getDataSetCount(); i++) drawDataSet(c, data.getDataSetByIndex(i), i);
    }

    /** Plain bars run from 0 to y; stacked bars pile their positive and negative parts from 0. */
    protected void drawDataSet(Canvas c, IBarDataSet set, int index) {
        for (int j = 0; j < set.getEntryCount(); j++) {
            BarEntry e = set.getEntryForIndex(j);
            float[] vals = e.getYVals();
            if (vals == null) {
                drawBar(c, e.getX(), 0f, e.getY(), set.getColor(j));
                continue;
            }
            float pos = 0f, neg = 0f;
            for (int k = 0; k < vals.length; k++) {
                if (vals[k] >= 0f) {
                    drawBar(c, e.getX(), pos, pos + vals[k], set.getColor(k));
                    pos += vals[k];
                } else {
                    drawBar(c, e.getX(), neg, neg + vals[k], set.getColor(k));
                    neg += vals[k];
                }
            }
        }
    }

    /** Fills the bar at x from value y1 to value y2, bar width taken from the data. */
    protected void drawBar(Canvas c, float x, float y1, float y2, int color) {
        if (y1 == y2 || Float.isNaN(y1) || Float.isNaN(y2)) return;
        float half = mChart.getBarData().getBarWidth() / 2f;
        mBarRect.set(x - half, Math.max(y1, y2), x + half, Math.min(y1, y2));
        // Always the left-axis transformer with no animation phase, unlike MPAndroidChart, which
        // uses each set's axis dependency and phase Y.
        mChart.getTransformer(YAxis.AxisDependency.LEFT).rectValueToPixel(mBarRect);
        mRenderPaint.setColor(color);
        c.drawRect(mBarRect, mRenderPaint);
    }

    @Override
    public void drawValues(Canvas c) {
        BarData data = mChart.getBarData();
        if (data == null || data.getEntryCount() >= MAX_VISIBLE_VALUE_COUNT) return;
        float offset = Utils.convertDpToPixel(4.5f);
        for (BarDataSet set : data.getDataSets()) {
            if (!set.isDrawValuesEnabled()) continue;
            applyValueTextStyle(set);
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry e = set.getEntryForIndex(j);
                float[] pt = {e.getX(), e.getY()};
                mChart.getTransformer(YAxis.AxisDependency.LEFT).pointValuesToPixel(pt);
                // Ignores the draw-value-above-bar setting, and a stacked entry gets one label at
                // its y where MPAndroidChart labels each stack part.
                float y = e.getY() >= 0f ? pt[1] - offset : pt[1] + offset + mValuePaint.getTextSize();
                drawValue(c, set.getValueFormatter().getFormattedValue(e.getY()), pt[0], y, set.getValueTextColor());
            }
        }
    }
}
