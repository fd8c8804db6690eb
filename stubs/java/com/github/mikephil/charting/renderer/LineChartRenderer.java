// Stand-in for MPAndroidChart 3.1 LineChartRenderer: draws each line set as a polyline (with fill and circles if enabled).
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChartRenderer extends DataRenderer {
    protected LineDataProvider mChart;

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    @Override
    public void drawData(Canvas c) {
        LineData data = mChart.getLineData();
        if (data == null) return;
        for (LineDataSet set : data.getDataSets()) {
            if (set.getEntryCount() > 0) drawDataSet(c, set);
        }
    }

    /** Number of entries shown at the current animation phase. */
    protected int visibleCount(LineDataSet set) {
        return (int) Math.ceil(set.getEntryCount() * mAnimator.getPhaseX());
    }

    protected void drawDataSet(Canvas c, ILineDataSet dataSet) {
        LineDataSet set = (LineDataSet) dataSet;
        drawSegment(c, set, toPixels(set, 0, visibleCount(set)));
    }

    /** Pixel x,y pairs of entries [from, to). */
    protected float[] toPixels(LineDataSet set, int from, int to) {
        float[] pts = new float[Math.max(0, to - from) * 2];
        for (int i = from; i < to; i++) {
            pts[(i - from) * 2] = set.getEntryForIndex(i).getX();
            pts[(i - from) * 2 + 1] = set.getEntryForIndex(i).getY();
        }
        // Always the left-axis transformer, whatever the set's axis dependency, unlike
        // MPAndroidChart.
        mChart.getTransformer(YAxis.AxisDependency.LEFT).pointValuesToPixel(pts);
        return pts;
    }

    /** Draws one connected run of points: fill under it, the line, then circles. */
    protected void drawSegment(Canvas c, LineDataSet set, float[] pts) {
        if (pts.length < 2) return;
        Path path = new Path();
        path.moveTo(pts[0], pts[1]);
        // Always straight segments: the set's cubic or stepped drawing mode, which MPAndroidChart
        // honours, is ignored.
        for (int i = 2; i < pts.length; i += 2) path.lineTo(pts[i], pts[i + 1]);
        if (set.isDrawFilledEnabled() && pts.length >= 4) {
            Path fill = new Path(path);
            // The fill closes at the content bottom; MPAndroidChart closes it at the line given by
            // the set's fill formatter.
            fill.lineTo(pts[pts.length - 2], mViewPortHandler.contentBottom());
            fill.lineTo(pts[0], mViewPortHandler.contentBottom());
            fill.close();
            Drawable d = set.getFillDrawable();
            if (d != null) {
                c.save();
                c.clipPath(fill);
                d.setBounds((int) mViewPortHandler.contentLeft(), (int) mViewPortHandler.contentTop(),
                        (int) mViewPortHandler.contentRight(), (int) mViewPortHandler.contentBottom());
                d.draw(c);
                c.restore();
            } else {
                mRenderPaint.setStyle(Paint.Style.FILL);
                mRenderPaint.setColor(set.getColor());
                // Fixed alpha of 85, ignoring the set's own fill alpha, which MPAndroidChart
                // applies.
                mRenderPaint.setAlpha(85);
                c.drawPath(fill, mRenderPaint);
            }
        }
        mRenderPaint.setStyle(Paint.Style.STROKE);
        mRenderPaint.setColor(set.getColor());
        mRenderPaint.setStrokeWidth(set.getLineWidth());
        if (pts.length >= 4) c.drawPath(path, mRenderPaint);
        if (set.isDrawCirclesEnabled() || pts.length == 2) {
            mRenderPaint.setStyle(Paint.Style.FILL);
            // A fixed 4 dp radius rather than the set's circle radius that MPAndroidChart uses.
            float r = pts.length == 2 ? set.getLineWidth() : Utils.convertDpToPixel(4f);
            for (int i = 0; i < pts.length; i += 2) c.drawCircle(pts[i], pts[i + 1], r, mRenderPaint);
        }
    }
}
