/*
 * Scrolls a content view up when the visible window frame ends more than 300 pixels above the root
 * view's bottom, so that a chosen view sits just above the hidden area, and scrolls it back to the
 * top otherwise. controlKeyboardLayout swaps a fresh global-layout listener onto the content view.
 * On every layout pass that listener compares the root height with the visible frame and carries
 * its previous scroll offset forward, because the location it measures already moves with the
 * current scroll.
 */
package com.mitetro.bhealth.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.mitetro.bhealth.utils.DensityUtils;

public class ControlKeyboardHelper {
    public View mContentView;
    public Context mContext;
    public OnKeyboardListener listener;

    public ControlKeyboardHelper(Context context, View contentView) {
        this.mContentView = contentView;
        this.mContext = context;
    }

    /**
     * Falls back to the activity's content view only when none was given, which needs mContext to
     * be an Activity. Any earlier listener is removed first, so only the one for the latest
     * scrollToView reacts.
     */
    public void controlKeyboardLayout(View scrollToView) {
        if (mContentView == null) {
            mContentView = ((Activity) mContext).findViewById(android.R.id.content);
        }
        if (listener != null) {
            mContentView.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        }
        listener = new OnKeyboardListener(scrollToView);
        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    public class OnKeyboardListener implements ViewTreeObserver.OnGlobalLayoutListener {
        public View scrollToView;
        public int lastYPos = 0;

        public OnKeyboardListener(View scrollToView) {
            this.scrollToView = scrollToView;
        }

        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            //r will be populated with the coordinates of your view that area still visible.
            mContentView.getWindowVisibleDisplayFrame(r);
            int heightDiff = mContentView.getRootView().getHeight() - r.bottom;
            if (heightDiff > 300) { // if more than 300 pixels, its probably a keyboard...
                int[] locs = new int[2];
                scrollToView.getLocationInWindow(locs);
                // The distance the view's bottom, plus a 2dp margin, reaches below the visible
                // frame. For example, a bottom at 1500 with a margin of 6 and a visible bottom of
                // 1200 gives 306.
                int yPos = locs[1] + scrollToView.getHeight() + DensityUtils.dp2px(mContext, 2) - r.bottom;
                // The location read above already reflects the current scroll, so the last offset
                // is added back: after scrolling by 306 the next pass reads 0 and keeps 306.
                // Clamping at 0 stops the content from scrolling below its top.
                yPos = Math.max(0, yPos + lastYPos);
                mContentView.scrollTo(0, yPos);

                lastYPos = yPos;
            } else {
                mContentView.scrollTo(0, 0);
                lastYPos = 0;
            }
        }
    }
}
