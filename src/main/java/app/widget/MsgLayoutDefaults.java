/*
 * Supplies empty default bodies for the three MsgLayout listener click callbacks, so each default
 * ignores its listener.
 */
package app.widget;

import com.mitetro.bhealth.widgets.MsgLayout;

public final class MsgLayoutDefaults {
    public static void $default$onEmptyViewClick(MsgLayout.OnMsgLayoutListener _this) {
    }

    public static void $default$onErrorViewClick(MsgLayout.OnMsgLayoutListener _this) {
    }

    public static void $default$onLoadingViewClick(MsgLayout.OnMsgLayoutListener _this) {
    }
}
