// Stand-in for MPAndroidChart 3.1 AxisRenderer: works out an axis's label positions and holds its paints.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class AxisRenderer extends Renderer {
    protected AxisBase mAxis;
    protected Transformer mTrans;
    protected Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mAxisLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mLimitLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AxisRenderer(ViewPortHandler viewPortHandler, Transformer trans, AxisBase axis) {
        super(viewPortHandler);
        mTrans = trans;
        mAxis = axis;
        mGridPaint.setStyle(Paint.Style.STROKE);
        mAxisLinePaint.setStyle(Paint.Style.STROKE);
        mLimitLinePaint.setStyle(Paint.Style.STROKE);
    }

    public Paint getPaintAxisLabels() {
        mAxisLabelPaint.setTextSize(mAxis.getTextSize());
        mAxisLabelPaint.setColor(mAxis.getTextColor());
        return mAxisLabelPaint;
    }

    /**
     * Fills the axis's label positions for the range min..max: forced labels are spread evenly
     * over the whole range; otherwise a round step (1, 2 or 5 times a power of ten) is used.
     */
    public void computeAxis(float min, float max) {
        int count = mAxis.getLabelCount();
        double range = Math.abs(max - min);
        if (count == 0 || range <= 0 || Double.isInfinite(range) || Double.isNaN(range)) {
            mAxis.mEntries = new float[0];
            mAxis.mEntryCount = 0;
            return;
        }
        double interval;
        if (mAxis.isForceLabelsEnabled() || count == 1) {
            count = Math.max(2, count);
            interval = range / (count - 1);
            mAxis.mEntries = new float[count];
            for (int i = 0; i < count; i++) mAxis.mEntries[i] = (float) (min + i * interval);
        } else {
            double raw = range / count;
            double mag = Math.pow(10, Math.floor(Math.log10(raw)));
            double step = raw / mag;
            interval = (step <= 1 ? 1 : step <= 2 ? 2 : step <= 5 ? 5 : 10) * mag;
            double first = Math.ceil(min / interval) * interval;
            count = (int) Math.floor((max - first) / interval + 1e-6) + 1;
            mAxis.mEntries = new float[Math.max(0, count)];
            for (int i = 0; i < count; i++) mAxis.mEntries[i] = (float) (first + i * interval);
        }
        mAxis.mEntryCount = mAxis.mEntries.length;
        // Enough decimals (at most 3) to tell the step and every label apart, e.g. 1 for -5.4 .. 5.4.
        int d = interval < 1 ? (int) Math.ceil(-Math.log10(interval)) : 0;
        for (float v : mAxis.mEntries) {
            while (d < 3 && Math.abs(v * Math.pow(10, d) - Math.rint(v * Math.pow(10, d))) > 1e-3) d++;
        }
        mAxis.mDecimals = Math.min(d, 3);
    }

    /** Sets the grid paint from the axis's grid colour, width and dash. */
    protected void applyGridStyle() {
        mGridPaint.setColor(mAxis.getGridColor());
        mGridPaint.setStrokeWidth(mAxis.getGridLineWidth());
        mGridPaint.setPathEffect(mAxis.getGridDashedLine());
    }

    protected void applyAxisLineStyle() {
        mAxisLinePaint.setColor(mAxis.getAxisLineColor());
        mAxisLinePaint.setStrokeWidth(mAxis.getAxisLineWidth());
    }

    public abstract void renderAxisLabels(Canvas c);

    public abstract void renderGridLines(Canvas c);

    public abstract void renderAxisLine(Canvas c);

    public void renderLimitLines(Canvas c) {
    }
}
