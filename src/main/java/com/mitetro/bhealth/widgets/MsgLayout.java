/*
 * A FrameLayout that switches between a content view and empty, error and loading views. It keeps
 * them in the views array at indexes equal to the MsgState ordinals: 0 content, 1 empty, 2 error,
 * 3 loading. init inflates the three state views from custom attributes or default layouts, and
 * every addView or addViewInLayout override records any other non-null child as the content view.
 * show() makes one slot visible and moves it to the end of the child list. setOnMsgLayoutListener
 * wires each slot's clicks to the matching listener callback.
 */
package com.mitetro.bhealth.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitetro.bhealth.R;

import java.util.Locale;

public class MsgLayout extends FrameLayout {
    public static final String TAG = "MsgLayout";
    /**
     * Indexed by MsgState ordinal. A slot stays null if its view was never created, or, for slot
     * 0, if no content child was ever added.
     */
    public final View[] views = new View[4];
    public OnMsgLayoutListener mListener;

    public interface OnMsgLayoutListener {
        default void onEmptyViewClick() {
        }

        default void onErrorViewClick() {
        }

        default void onLoadingViewClick() {
        }
    }

    /**
     * Maps a slot index to a callback: 1 calls onEmptyViewClick, 2 onErrorViewClick and 3
     * onLoadingViewClick, while 0 and any other index do nothing. The listener is captured at
     * construction, so a new listener only takes effect through setOnMsgLayoutListener.
     */
    public static class MsgClickListener implements OnClickListener {
        public int position;
        public OnMsgLayoutListener mOnMsgLayoutListener;


        private MsgClickListener(int position, OnMsgLayoutListener mOnMsgLayoutListener) {
            this.position = position;
            this.mOnMsgLayoutListener = mOnMsgLayoutListener;
        }

        @Override
        public void onClick(View view) {
            // A missing listener is logged, and each case then skips its call, so a click does
            // nothing rather than failing.
            if (this.mOnMsgLayoutListener == null)
                Log.d(TAG, "mOnMsgLayoutListener is null");

            switch (position) {
                case 1:
                    if (this.mOnMsgLayoutListener != null)
                        this.mOnMsgLayoutListener.onEmptyViewClick();
                    break;
                case 2:
                    if (this.mOnMsgLayoutListener != null)
                        this.mOnMsgLayoutListener.onErrorViewClick();
                    break;
                case 3:
                    if (this.mOnMsgLayoutListener != null)
                        this.mOnMsgLayoutListener.onLoadingViewClick();
                    break;
            }
        }
    }

    public enum MsgState {
        STATE_CONTENT,//内容
        STATE_EMPTY,//空
        STATE_ERROR,//错误
        STATE_LOADING//加载
    }

    public MsgLayout(Context context) {
        super(context);
        init(context, null);
    }

    public MsgLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MsgLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Attaches a fresh click handler with its index to each non-null slot, covering only views
     * that exist at call time; a content view added later gets none. Attaching a handler also
     * makes each view clickable, including the content view, although slot 0 triggers no callback.
     */
    public void setOnMsgLayoutListener(OnMsgLayoutListener onMsgLayoutListener) {
        this.mListener = onMsgLayoutListener;

        for (int i = 0; i < views.length; i++) {
            if (views[i] != null)
                views[i].setOnClickListener(new MsgClickListener(i, this.mListener));
        }

    }

    private void init(Context context, AttributeSet attrs) {
        Log.d(TAG, "init");
        // Fills the parent in both directions by default; a parent that later assigns its own
        // layout params replaces these.
        MsgLayout.this.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LayoutInflater inflater = LayoutInflater.from(MsgLayout.this.getContext());
        //获取自定义属性集
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MsgLayout);
        if (typedArray != null) {
            // -1 equals View.NO_ID, so only a layout without an id gets R.id.msgLayout.
            if (MsgLayout.this.getId() == -1)
                MsgLayout.this.setId(R.id.msgLayout);

            //空布局
            {
                int emptyId = -1;
                // A custom empty layout is used as is. Otherwise the default one is inflated and
                // takes its text color, text and icon from attributes, keeping the layout's own
                // values when an attribute is absent or the text is empty.
                if (typedArray.hasValue(R.styleable.MsgLayout_layout_empty)) {
                    emptyId = typedArray.getResourceId(R.styleable.MsgLayout_layout_empty, -1);
                    views[1] = inflater.inflate(emptyId, this, false);
                } else {
                    views[1] = inflater.inflate(R.layout.layout_empty, this, false);

                    ImageView ivEmptyIcon = (ImageView) views[1].findViewById(R.id.empty_msg_iv);
                    TextView tvMessage = (TextView) views[1].findViewById(R.id.empty_msg_tv);

                    tvMessage.setTextColor(typedArray.getColor(R.styleable.MsgLayout_emptyTextColor, tvMessage.getTextColors().getDefaultColor()));

                    String content = typedArray.getString(R.styleable.MsgLayout_emptyText);
                    Drawable emptyIcon = typedArray.getDrawable(R.styleable.MsgLayout_emptyIcon);

                    if (!TextUtils.isEmpty(content))
                        tvMessage.setText(content);
                    if (emptyIcon != null)
                        ivEmptyIcon.setImageDrawable(emptyIcon);

                }
                // emptyId stays -1 when the default layout was used, so that view is kept in
                // views[1] but not added here. It first joins the children when show(STATE_EMPTY)
                // adds it, and is not drawn until then.
                if (emptyId != -1) {

                    views[1].setVisibility(INVISIBLE);
                    views[1].setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    // views[1] is assigned before addView, so isLegalContent rejects it and it is
                    // not taken as the content view; the error and loading slots follow the same
                    // order.
                    if (views[1] != null)
                        addView(views[1], views[1].getLayoutParams());
                }
            }

            //错误布局
            {
                // Falls back to the default error layout when the attribute is not set.
                int errorId = typedArray.getResourceId(R.styleable.MsgLayout_layout_error, R.layout.layout_error);
                if (errorId != -1) {
                    views[2] = inflater.inflate(errorId, this, false);
                    views[2].setVisibility(INVISIBLE);
                    views[2].setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    if (views[2] != null)
                        addView(views[2], views[2].getLayoutParams());
                }
            }
            //加载布局
            {
                int loadingId = typedArray.getResourceId(R.styleable.MsgLayout_layout_loading, R.layout.layout_loading);
                if (loadingId != -1) {
                    views[3] = inflater.inflate(loadingId, this, false);
                    views[3].setVisibility(INVISIBLE);
                    views[3].setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    if (views[3] != null)
                        addView(views[3], views[3].getLayoutParams());
                }
            }

            // Returns the attribute array for reuse; no attribute may be read from it after this.
            typedArray.recycle();

        }
    }

    /**
     * True only for a non-null view that is not already in any slot, so neither the state views
     * nor a re-added content view are recorded as new content.
     */
    private boolean isLegalContent(View child) {
        return (child != null && child != views[0] && child != views[1] && child != views[2] && child != views[3]);
    }

    /**
     * state must be a slot index whose view is non-null, as show() checks. Each other non-null
     * slot is hidden, while the chosen view is removed and added back so it becomes the last child
     * and draws above the others. Removing it first is needed because adding a view that already
     * has a parent throws IllegalStateException, and re-adding the content view leaves views[0]
     * unchanged because isLegalContent rejects it.
     */
    private void viewsVisibility(int state) {
        for (int i = 0; i < views.length; i++) {
            if (views[i] == null) {
                Log.d(TAG, String.format(Locale.getDefault(), "view is null and i is %d", i));
            } else {

                if (state == i)
                    removeView(views[state]);
                else
                    views[i].setVisibility(INVISIBLE);
            }
        }
        //放到末尾
        addView(views[state], views[state].getLayoutParams());
        views[state].setVisibility(VISIBLE);
    }

    /**
     * Throws IllegalArgumentException when the slot for the requested state is null, for example
     * STATE_CONTENT before any child was added. Otherwise the state's ordinal is used directly as
     * the slot index.
     */
    public void show(MsgState state) {
        switch (state) {
            case STATE_CONTENT:
                if (views[0] == null)
                    throw new IllegalArgumentException("views[0] is null");
                viewsVisibility(state.ordinal());

                break;
            case STATE_EMPTY:
                if (views[1] == null)
                    throw new IllegalArgumentException("mEmptyLayout is null");
                viewsVisibility(state.ordinal());

                break;
            case STATE_ERROR:
                if (views[2] == null)
                    throw new IllegalArgumentException("mErrorLayout is null");
                viewsVisibility(state.ordinal());

                break;
            case STATE_LOADING:
                if (views[3] != null) {
                    viewsVisibility(state.ordinal());
                } else
                    throw new IllegalArgumentException("mLoadingLayout is null");
                break;
        }

    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

    }

    /**
     * Forwards to the current listener and does nothing when none is set; unlike MsgClickListener,
     * these methods read mListener at call time.
     */
    public void onEmptyViewClick() {
        if (mListener != null) {
            mListener.onEmptyViewClick();
        }
    }

    public void onErrorViewClick() {
        if (mListener != null) {
            mListener.onErrorViewClick();
        }
    }

    public void onLoadingViewClick() {
        if (mListener != null) {
            mListener.onLoadingViewClick();
        }
    }

    /**
     * Each add path records a new non-null child as the content view before adding it, so the last
     * such child added wins. Children added by XML inflation pass through these overrides too.
     */
    @Override
    public boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params) {
        if (isLegalContent(child))
            views[0] = child;
        return super.addViewInLayout(child, index, params);
    }

    @Override
    public boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params, boolean preventRequestLayout) {
        if (isLegalContent(child))
            views[0] = child;
        return super.addViewInLayout(child, index, params, preventRequestLayout);
    }

    /**
     * Same content capture as addViewInLayout, repeated for every addView overload.
     */
    @Override
    public void addView(View child) {
        if (isLegalContent(child))
            views[0] = child;
        super.addView(child);
    }

    @Override
    public void addView(View child, int index) {
        if (isLegalContent(child))
            views[0] = child;
        super.addView(child, index);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        if (isLegalContent(child))
            views[0] = child;
        super.addView(child, params);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (isLegalContent(child))
            views[0] = child;
        super.addView(child, index, params);
    }

    @Override
    public void addView(View child, int width, int height) {
        if (isLegalContent(child))
            views[0] = child;
        super.addView(child, width, height);
    }
}
