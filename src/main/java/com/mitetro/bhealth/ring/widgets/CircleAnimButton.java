// Stands in for the missing long-press stop button: holding it fills a ring around it; a full
// ring fires onAction(), releasing early unwinds the ring (onCancelAnimStart(), then onCancel()).
// setText(label, progress) shows a label and a progress ring (0..100) when not being pressed.
// Honours android:text, android:textColor and android:textSize from the layout.
package com.mitetro.bhealth.ring.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Long-press view run by a four-state machine: IDLE, PRESSING (ring filling over FILL_MS),
 * UNWINDING (ring draining over UNWIND_MS from where the press stopped) and DONE, which turns
 * touches away until reset().
 */
public class CircleAnimButton extends View {

    /**
     * Callbacks run on the main thread, either from the tick or from onTouchEvent. onAction fires
     * once the ring fills, onCancelAnimStart when an early release begins the unwind, and onCancel
     * when the unwind reaches empty.
     */
    public interface OnRealActionListener {
        void onAction();

        void onCancel();

        void onCancelAnimStart();
    }

    /**
     * Times are in milliseconds; a FRAME_MS of 16 gives about 60 redraws a second while animating.
     */
    private static final long FILL_MS = 1500, UNWIND_MS = 300, FRAME_MS = 16;
    private static final int IDLE = 0, PRESSING = 1, UNWINDING = 2, DONE = 3;
    // sorted ascending, as obtainStyledAttributes requires
    private static final int[] ATTRS = {android.R.attr.textSize, android.R.attr.textColor, android.R.attr.text};

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRealActionListener listener;
    private String text = "";
    private int progress;
    private int state = IDLE;
    /**
     * Ring fill from 0 to 1, used only in PRESSING and UNWINDING; in other states onDraw uses
     * progress instead.
     */
    private float fraction;
    /**
     * Uptime base of the current animation; for a press it is shifted back so that the elapsed
     * time maps onto the fill already reached.
     */
    private long animStart;
    /**
     * Fill at the moment of release, which is the starting point of the unwind.
     */
    private float unwindFrom;

    /**
     * Frame step reposted every FRAME_MS while animating. It ends its own chain by returning
     * without reposting on completion or in any other state.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            if (state == PRESSING) {
                // Fill is linear in held time: holding for 750 ms gives 750 / 1500 = 0.5, half the
                // ring.
                fraction = Math.min(1f, (now - animStart) / (float) FILL_MS);
                if (fraction >= 1f) {
                    state = DONE;
                    // Setting progress to 100 keeps the ring full once onDraw falls back to
                    // progress in DONE.
                    progress = 100;
                    invalidate();
                    if (listener != null) listener.onAction();
                    return;
                }
            } else if (state == UNWINDING) {
                // Drains a whole ring per UNWIND_MS, so an unwind from 0.5 lasts 150 ms; after 90
                // ms, 0.5 - 90 / 300 = 0.2 remains.
                fraction = Math.max(0f, unwindFrom - (now - animStart) / (float) UNWIND_MS);
                if (fraction <= 0f) {
                    state = IDLE;
                    invalidate();
                    if (listener != null) listener.onCancel();
                    return;
                }
            } else {
                return;
            }
            invalidate();
            postDelayedTick();
        }
    };

    public CircleAnimButton(Context context) {
        this(context, null);
    }

    public CircleAnimButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Defaults are a 16sp white label and a 4dp stroke; layout attributes may then override the
     * text size, colour and text.
     */
    public CircleAnimButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        fillPaint.setColor(0xFF0E85FF);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(4 * density);
        trackPaint.setColor(0xFFE0E0E0);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(4 * density);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(0xFF0E85FF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        if (attrs != null) {
            // Indices 0, 1 and 2 of the result match textSize, textColor and text in the reads
            // below; the array is recycled once read.
            TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
            textPaint.setTextSize(a.getDimension(0, textPaint.getTextSize()));
            textPaint.setColor(a.getColor(1, Color.WHITE));
            CharSequence t = a.getText(2);
            if (t != null) text = t.toString();
            a.recycle();
        }
        setClickable(true);
    }

    public void setOnRealActionListener(OnRealActionListener listener) {
        this.listener = listener;
    }

    /** Label shown in the button and the ring's progress (0..100) outside a press. */
    public void setText(String text, int progress) {
        this.text = text == null ? "" : text;
        // Clamped, so 150 shows a full ring and -5 an empty one.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    /** Back to the idle state (empty ring), ready for another long press. */
    public void reset() {
        // Removing the pending tick halts any animation without firing onAction or onCancel.
        handler.removeCallbacks(tick);
        state = IDLE;
        fraction = 0f;
        progress = 0;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false in DONE refuses the whole gesture, so a finished action cannot fire
        // again until reset().
        if (!isEnabled() || state == DONE) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // a press during the unwind resumes from the ring's current fill
                animStart = SystemClock.uptimeMillis() - (long) (fraction * FILL_MS);
                state = PRESSING;
                setPressed(true);
                // Clearing any queued tick before posting leaves a single tick chain running.
                handler.removeCallbacks(tick);
                postDelayedTick();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                // Only PRESSING turns into an unwind; an up during IDLE or UNWINDING changes
                // nothing beyond the pressed flag.
                if (state == PRESSING) {
                    state = UNWINDING;
                    unwindFrom = fraction;
                    animStart = SystemClock.uptimeMillis();
                    handler.removeCallbacks(tick);
                    if (listener != null) listener.onCancelAnimStart();
                    postDelayedTick();
                }
                return true;
            default:
                // Consuming MOVE and other actions keeps the rest of the gesture coming to this
                // view.
                return true;
        }
    }

    private void postDelayedTick() {
        handler.postDelayed(tick, FRAME_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the tick chain off-screen. An unfinished press or unwind is dropped without a
        // callback, while DONE is kept so a finished action stays shown.
        handler.removeCallbacks(tick);
        if (state != DONE) {
            state = IDLE;
            fraction = 0f;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float stroke = arcPaint.getStrokeWidth();
        // Insetting by half the stroke keeps the whole ring stroke inside the view bounds.
        float r = Math.min(cx, cy) - stroke / 2f;
        if (r <= 0) return;
        int alpha = isEnabled() ? 255 : 128;
        fillPaint.setAlpha(alpha);
        arcPaint.setAlpha(alpha);
        canvas.drawCircle(cx, cy, r, trackPaint);
        // The inner disc sits two stroke widths inside the ring, leaving a gap; on tiny views its
        // radius is clamped to 0.
        canvas.drawCircle(cx, cy, Math.max(0f, r - stroke * 2), fillPaint);
        // While held or unwinding the ring shows the animation's fill; otherwise it shows the
        // progress set through setText.
        float sweep = (state == PRESSING || state == UNWINDING) ? fraction : progress / 100f;
        if (sweep > 0f) {
            oval.set(cx - r, cy - r, cx + r, cy + r);
            // Starts at -90 degrees (12 o'clock) and runs clockwise, so a sweep of 0.25 ends at 3
            // o'clock.
            canvas.drawArc(oval, -90f, 360f * sweep, false, arcPaint);
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Shifting by half of ascent plus descent centres the glyphs vertically on cy.
        canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2f, textPaint);
    }
}
