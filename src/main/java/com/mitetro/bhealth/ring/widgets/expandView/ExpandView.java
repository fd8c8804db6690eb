/*
 * A card view that inflates a layout with a title, a content area, a toggle icon and a bottom
 * label strip, and shows or hides the content when the icon is tapped. The three-argument
 * constructor reads four styled attributes: initial open state, whether the icon is shown, the
 * label color and the label visibility. The click listener then flips state and changes the icon,
 * the label visibility and the content visibility together. The public fields let callers reach
 * the inner views directly.
 */
package com.mitetro.bhealth.ring.widgets.expandView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.cardview.widget.CardView;

import com.mitetro.bhealth.R;

public class ExpandView extends CardView {

    /**
     * 展开/缩缩控件
     */
    public ImageView iv_expand;

    /**
     * 扩展状态
     */
    public ExpandState state;

    /**
     * 显示控件
     */
    public View ll_expand_view;

    /**
     * 底部标签
     */
    public View view_label;

    public View layout;

    public TextView tv_title;

    public TextView tv_content;


    public int label_color;

    /**
     * Also the fallback for styled attribute index 0. When false the toggle icon is GONE, so taps
     * cannot change state and the content stays as first set.
     */
    public boolean expandable = true;

    /**
     * Takes a string resource id; the String overloads below take literal text.
     */
    public void setTitleText(@StringRes int resId) {
        tv_title.setText(resId);
    }

    public void setContentText(@StringRes int resId) {
        tv_content.setText(resId);
    }

    public void setTitleText(String resId) {
        tv_title.setText(resId);
    }

    public void setContentText(String resId) {
        tv_content.setText(resId);
    }

    /**
     * 展开状态
     */
    public enum ExpandState {
        /**
         * ⬇️
         */
        EXPAND_STATE_OPEN,
        /**
         * ➡️
         */
        EXPAND_STATE_CLOSE
    }

    public ExpandView(Context context) {
        this(context, null);
    }

    public ExpandView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors end here with null attrs and defStyle 0, so every attribute takes
     * its default: open, expandable, white label, label invisible.
     */
    public ExpandView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // With this as root the inflated children are attached to the card and inflate returns the
        // card itself, so the lookups below search the card.
        layout = LayoutInflater.from(context)
                .inflate(R.layout.view_expand, this);
        iv_expand = (ImageView) layout.findViewById(R.id.iv_expand);
        ll_expand_view = layout.findViewById(R.id.ll_expand_view);
        view_label = layout.findViewById(R.id.view_label);
        tv_title = (TextView) layout.findViewById(com.circul.ring.R.id.tv_title);
        tv_content = (TextView) layout.findViewById(com.circul.ring.R.id.tv_content);
        // Attributes are read by position in R.styleable.ExpandView: index 1 is the open state
        // (default true), 0 expandable, 2 label color (default white), 3 label shown (default
        // false).
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ExpandView);
        state = array.getBoolean(1, true) ? ExpandState.EXPAND_STATE_OPEN : ExpandState.EXPAND_STATE_CLOSE;
        expandable = array.getBoolean(0, expandable);
        label_color = array.getColor(2, Color.WHITE);
        view_label.setVisibility(array.getBoolean(3, false) ? View.VISIBLE : View.INVISIBLE);
        // Every read from the array happens before this, because it must not be used after
        // recycle.
        array.recycle();
        iv_expand.setImageResource(state == ExpandState.EXPAND_STATE_OPEN ? R.drawable.ic_reduce : R.drawable.ic_expand);
        iv_expand.setVisibility(expandable ? View.VISIBLE : View.GONE);
        ll_expand_view.setVisibility(state == ExpandState.EXPAND_STATE_OPEN ? View.VISIBLE : View.GONE);
        view_label.setBackgroundColor(label_color);
        // Closing makes the label VISIBLE and removes the content; opening makes the label
        // INVISIBLE, so it keeps its space. Starting open, one tap gives the ic_expand icon, a
        // shown label and GONE content. The initial label visibility comes from attribute 3, not
        // from state, so the two agree only after the first tap.
        iv_expand.setOnClickListener((v) -> {
            if (state == ExpandState.EXPAND_STATE_OPEN) {
                iv_expand.setImageResource(R.drawable.ic_expand);
                view_label.setVisibility(View.VISIBLE);
                ll_expand_view.setVisibility(View.GONE);
                state = ExpandState.EXPAND_STATE_CLOSE;
            } else {
                iv_expand.setImageResource(R.drawable.ic_reduce);
                view_label.setVisibility(View.INVISIBLE);
                ll_expand_view.setVisibility(View.VISIBLE);
                state = ExpandState.EXPAND_STATE_OPEN;
            }
        });
    }
}
