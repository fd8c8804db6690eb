/*
 * Keeps the activity's root content child sized to the visible window area as the soft keyboard
 * opens and closes. The constructor adds a global layout listener that compares the visible
 * display frame height with the last value it saw. On a change, it sets the child's FrameLayout
 * height and requests a new layout. Callers use assistActivity, and the object stays alive through
 * that listener.
 */
package com.mitetro.bhealth.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import com.mitetro.bhealth.app.GlobalContext;
import com.mitetro.bhealth.ring.utils.StatusBarUtil;

// Resizes the activity's content view when the soft keyboard shows or hides
public class SoftKeyboard {

    public View mChildOfContent;
    /**
     * Starts at 0, so the first layout pass always runs the resize logic.
     */
    public int usableHeightPrevious;
    public FrameLayout.LayoutParams frameLayoutParams;

    public SoftKeyboard(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(() -> possiblyResizeChildOfContent(activity));
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    public static void assistActivity(Activity activity) {
        new SoftKeyboard(activity);
    }

    /**
     * Height of the visible window frame; for example, top 0 and bottom 1200 give 1200, which
     * shrinks while the keyboard covers part of the window.
     */
    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

    /**
     * Reads the platform dimen navigation_bar_height and returns 0 when the resource is not found.
     */
    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier(
                "navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * The bar counts as shown only when the navigationBarBackground view exists and is neither
     * GONE nor INVISIBLE.
     */
    public static boolean isNavigationBarShown(Activity activity) {

        View decorView = activity.findViewById(android.R.id.navigationBarBackground);
        if (decorView == null)
            return false;
        int vis = decorView.getVisibility();
        return vis != View.GONE && vis != View.INVISIBLE;
    }

    private void possiblyResizeChildOfContent(Activity activity) {
        int usableHeightNow = computeUsableHeight();

        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard;
            if(isNavigationBarShown(activity)){
                usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight() - getNavigationBarHeight(activity);
            }else{
                usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            }
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // A loss of more than a quarter of the height is taken as the keyboard being open.
            // Example: root 2000 with the nav bar hidden and usable height 1100 gives a difference
            // of 900, which is more than 500, so the height becomes 1100 plus the status bar
            // height.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // keyboard probably just became visible
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference + StatusBarUtil.getStatusBarHeight(GlobalContext.getContext());
            } else {
                // keyboard probably just became hidden
                frameLayoutParams.height = usableHeightSansKeyboard;
            }
            mChildOfContent.requestLayout();
            // Stored only after resizing, so repeated layout passes at the same visible height do
            // nothing.
            usableHeightPrevious = usableHeightNow;
        }
    }
}
