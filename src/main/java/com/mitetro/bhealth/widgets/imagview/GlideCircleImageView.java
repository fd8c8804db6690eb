// Stands in for the missing circular avatar view: a GlideBaseImageView (same loading calls,
// e.g. displayHeaderImage) whose content is clipped to the largest centred circle.
package com.mitetro.bhealth.widgets.imagview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

public class GlideCircleImageView extends GlideBaseImageView {
    private final Path clip = new Path();

    public GlideCircleImageView(Context context) {
        super(context);
    }

    public GlideCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GlideCircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
