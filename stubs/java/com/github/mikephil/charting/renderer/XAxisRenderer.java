// Stand-in for MPAndroidChart 3.1 XAxisRenderer: x labels, vertical grid lines and the x axis line.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws no limit lines because the inherited renderLimitLines is empty, while MPAndroidChart's x
 * renderer draws the axis's limit lines.
 */
public class XAxisRenderer extends AxisRenderer {
    protected XAxis mXAxis;

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, trans, xAxis);
        mXAxis = xAxis;
        mAxisLabelPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Pixel x of each label position. */
    protected float[] labelPixels() {
        float[] pts = new float[mXAxis.mEntryCount * 2];
        for (int i = 0; i < mXAxis.mEntryCount; i++) pts[i * 2] = mXAxis.mEntries[i];
        mTrans.pointValuesToPixel(pts);
        return pts;
    }

    @Override
    public void renderAxisLabels(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) return;
        Paint p = getPaintAxisLabels();
        float gap = Utils.convertDpToPixel(4f);
        float[] pts = labelPixels();
        XAxis.XAxisPosition pos = mXAxis.getPosition();
        for (int i = 0; i < mXAxis.mEntryCount; i++) {
            String label = mXAxis.getFormattedLabel(i);
            float half = p.measureText(label) / 2f;
            // Every label is clamped inside the chart width; MPAndroidChart moves only the first
            // and last, and only with avoid-first-last-clipping enabled.
            float x = Math.max(half, Math.min(mViewPortHandler.getChartWidth() - half, pts[i * 2]));
            if (pos != XAxis.XAxisPosition.TOP)
                c.drawText(label, x, mViewPortHandler.contentBottom() + gap + p.getTextSize(), p);
            if (pos != XAxis.XAxisPosition.BOTTOM)
                c.drawText(label, x, mViewPortHandler.contentTop() - gap, p);
        }
    }

    @Override
    public void renderGridLines(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawGridLinesEnabled()) return;
        applyGridStyle();
        float[] pts = labelPixels();
        for (int i = 0; i < pts.length; i += 2) {
            c.drawLine(pts[i], mViewPortHandler.contentTop(), pts[i], mViewPortHandler.contentBottom(), mGridPaint);
        }
    }

    @Override
    public void renderAxisLine(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawAxisLineEnabled()) return;
        applyAxisLineStyle();
        XAxis.XAxisPosition pos = mXAxis.getPosition();
        if (pos != XAxis.XAxisPosition.TOP)
            c.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom(),
                    mViewPortHandler.contentRight(), mViewPortHandler.contentBottom(), mAxisLinePaint);
        if (pos != XAxis.XAxisPosition.BOTTOM)
            c.drawLine(mViewPortHandler.contentLeft(), mViewPortHandler.contentTop(),
                    mViewPortHandler.contentRight(), mViewPortHandler.contentTop(), mAxisLinePaint);
    }
}
