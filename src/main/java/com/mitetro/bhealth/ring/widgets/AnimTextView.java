// Stands in for the missing live-value text view: play() pulses the text once per reading,
// stop() ends the pulse, startFormat() counts the shown number from one value to another.
package com.mitetro.bhealth.ring.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

public class AnimTextView extends TextView {
    private static final long FRAME_MS = 16;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean counting;
    private boolean internalSet;
    private float from, to;
    private long startMs, durationMs;
    private String suffix = "";

    private final Runnable countStep = new Runnable() {
        @Override
        public void run() {
            float f = durationMs <= 0 ? 1f : (SystemClock.uptimeMillis() - startMs) / (float) durationMs;
            if (f >= 1f) {
                counting = false;
                show(to);
            } else {
                show(from + (to - from) * f);
                handler.postDelayed(this, FRAME_MS);
            }
        }
    };

    public AnimTextView(Context context) {
        super(context);
    }

    public AnimTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** One heartbeat-like pulse; called on every live reading. */
    public void play() {
        animate().cancel();
        animate().scaleX(1.15f).scaleY(1.15f).setDuration(250)
                .withEndAction(() -> animate().scaleX(1f).scaleY(1f).setDuration(250));
    }

    /** Ends the pulse and any running count (the count jumps to its target). */
    public void stop() {
        animate().cancel();
        setScaleX(1f);
        setScaleY(1f);
        if (counting) {
            handler.removeCallbacks(countStep);
            counting = false;
            show(to);
        }
    }

    /** Shows numbers counting from {@code from} to {@code to} over {@code ms}, each followed by suffix. */
    public void startFormat(float from, float to, int ms, String suffix) {
        handler.removeCallbacks(countStep);
        this.from = from;
        this.to = to;
        this.durationMs = ms;
        this.suffix = suffix == null ? "" : suffix;
        this.startMs = SystemClock.uptimeMillis();
        counting = true;
        countStep.run();
    }

    private void show(float value) {
        internalSet = true;
        setText(Math.round(value) + suffix);
        internalSet = false;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Text set by a caller replaces a running count. handler is null while TextView's
        // constructor runs.
        if (!internalSet && counting && handler != null) {
            handler.removeCallbacks(countStep);
            counting = false;
        }
        super.setText(text, type);
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }
}
