/*
 * A horizontal navigation bar that inflates its child views from R.layout.title_bar_support, reads
 * the TitleBar styled attributes into public fields and applies them to those children. init must
 * inflate before findViews, and findViews must run before initViews and setListener, because both
 * of those dereference the looked-up child views. Taps on the left and right text and icon reach
 * onClick, which forwards each one through a public method to the optional OnTitleBarListener. The
 * setters for the three strings store the new value and rerun initViews.
 */
package com.mitetro.bhealth.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.mitetro.bhealth.R;
import com.mitetro.bhealth.utils.DensityUtils;

/**
 * 导航栏
 */
public class TitleBar extends LinearLayout implements View.OnClickListener{

    public TextView mLeftTv;
    public TextView mTitleTv;
    public ImageView mRightIv;
    public TextView mRightTv;
    public String mCenterTitle;
    public String mLeftString;
    public String mRightString;
    public Drawable mLeftDrawable;
    public Drawable mRightDrawable;
    public Drawable mRightTextLeftDrawable;
    public Drawable mRightTextRightDrawable;
    public Drawable mLeftTextRightDrawable;
    public Drawable mLeftTextLeftDrawable;
    public int mLeftTvColor;
    public int mRightTvColor;
    public int mCenterTvColor;


    /**
     * The stored listener receives every forwarded click; when it is null, the four forwarding
     * methods do nothing.
     */
    public void setOnTitleBarListener(OnTitleBarListener onTitleBarListener) {
        this.onTitleBarListener = onTitleBarListener;
    }

    public OnTitleBarListener onTitleBarListener;
    /**
     * Held in pixels and applied to both the center title and the right text.
     */
    public float centerTextSize;
    public ImageView mLeftIv;
    public LinearLayout mTitleBarRl;
    public boolean isShowUnderline;
    public View mUnderlineView;

    /**
     * Lists the four click callbacks; OnTitleBarListener extends it with empty defaults.
     */
    public interface OnBaseTitleBarListener {
        /**
         * 左图标被点击
         */
        void onLeftIvClick();

        /**
         * 左文本被点击
         */
        void onLeftTvClick();


        /**
         * 右图标被点击
         */
        void onRightIvClick();

        /**
         * 右文本被点击
         */
        void onRightTvClick();
    }

    /**
     * These ids come from title_bar_support, so this only finds them after the layout has been
     * inflated into this view.
     */
    private void findViews() {
        mLeftTv = (TextView) findViewById(R.id.left_tv);
        mLeftIv = (ImageView) findViewById(R.id.left_iv);
        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mRightIv = (ImageView) findViewById(R.id.right_iv);
        mRightTv = (TextView) findViewById(R.id.right_tv);
        mTitleBarRl = (LinearLayout) findViewById(R.id.titleBar_rl);
        mUnderlineView = findViewById(R.id.underline);
    }

    public TitleBar(Context context){
        this(context, null);
    }

    /**
     * Both constructors end in init; the one-argument form passes null attrs, so every attribute
     * below falls back to its default.
     */
    public TitleBar(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        // Attaches the inflated children directly to this LinearLayout, which is why findViewById
        // on this view can locate them.
        LayoutInflater.from(context).inflate(R.layout.title_bar_support, this);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        if (ta != null) {
            mLeftDrawable = ta.getDrawable(R.styleable.TitleBar_tb_left_src);
            mRightDrawable = ta.getDrawable(R.styleable.TitleBar_tb_right_src);
            mCenterTitle = ta.getString(R.styleable.TitleBar_tb_center_title);

            mLeftString = ta.getString(R.styleable.TitleBar_tb_left_title);
            mRightString = ta.getString(R.styleable.TitleBar_tb_right_title);

            mLeftTextLeftDrawable = ta.getDrawable(R.styleable.TitleBar_tb_left_text_left_drawable);
            mLeftTextRightDrawable = ta.getDrawable(R.styleable.TitleBar_tb_left_text_right_drawable);

            mRightTextLeftDrawable = ta.getDrawable(R.styleable.TitleBar_tb_right_text_left_drawable);
            mRightTextRightDrawable = ta.getDrawable(R.styleable.TitleBar_tb_right_text_right_drawable);

            isShowUnderline = ta.getBoolean(R.styleable.TitleBar_tb_show_underline, false);

            // All three text colors default to white when the attribute is absent.
            mLeftTvColor = ta.getColor(R.styleable.TitleBar_tb_left_text_color, Color.WHITE);
            mRightTvColor = ta.getColor(R.styleable.TitleBar_tb_right_text_color, Color.WHITE);
            mCenterTvColor = ta.getColor(R.styleable.TitleBar_tb_center_text_color, Color.WHITE);

            // getDimensionPixelSize returns whole pixels; the fallback is 16 dp converted by
            // DensityUtils.dp2px.
            centerTextSize = ta.getDimensionPixelSize(R.styleable.TitleBar_tb_center_textSize, DensityUtils.dp2px(context, 16));

            // Recycling happens only after every attribute has been copied into a field, because
            // the TypedArray must not be read afterwards.
            ta.recycle();
        }
        findViews();
        initViews();
        setListener();
    }

    /**
     * The root titleBar_rl is registered too, so a tap on the bar itself also reaches onClick.
     */
    private void setListener() {
        mLeftTv.setOnClickListener(this);
        mLeftIv.setOnClickListener(this);
        mRightIv.setOnClickListener(this);
        mRightTv.setOnClickListener(this);
        mTitleBarRl.setOnClickListener(this);
    }

    /**
     * Only shows and fills views; no branch hides one again, so an empty string skips its branch
     * and leaves the earlier text and visibility in place. It is safe to call again, as the string
     * setters do.
     */
    private void initViews() {
        // A color of 0 (fully transparent) is treated as "not set" and skipped, so the layout's
        // own color stays.
        if (mLeftTvColor != 0) {
            mLeftTv.setTextColor(mLeftTvColor);
        }
        if (mRightTvColor != 0) {
            mRightTv.setTextColor(mRightTvColor);
        }
        // This is the only element that is switched both ways, VISIBLE or GONE, on every call.
        if (isShowUnderline) {
            mUnderlineView.setVisibility(View.VISIBLE);
        } else {
            mUnderlineView.setVisibility(View.GONE);
        }
        if (mLeftDrawable != null) {
            mLeftIv.setVisibility(View.VISIBLE);
            mLeftIv.setImageDrawable(mLeftDrawable);
        }
        if (mRightDrawable != null) {
            mRightIv.setVisibility(View.VISIBLE);
            mRightIv.setImageDrawable(mRightDrawable);
        }
        if (!TextUtils.isEmpty(mCenterTitle)) {
            mTitleTv.setVisibility(View.VISIBLE);
            mTitleTv.setText(mCenterTitle);
            // The size is already in pixels, so COMPLEX_UNIT_PX applies it as is instead of
            // scaling it a second time.
            mTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, centerTextSize);
            if (mCenterTvColor != 0) {
                mTitleTv.setTextColor(mCenterTvColor);
            }
        }

        if (!TextUtils.isEmpty(mLeftString)) {
            mLeftTv.setVisibility(View.VISIBLE);
            mLeftTv.setText(mLeftString);
        }

        if (!TextUtils.isEmpty(mRightString)) {
            mRightTv.setVisibility(View.VISIBLE);
            mRightTv.setText(mRightString);
            // The right text reuses the center title size rather than a size of its own.
            mRightTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, centerTextSize);
        }

        if (mLeftTextRightDrawable != null) {
            mLeftTv.setVisibility(View.VISIBLE);
            // setCompoundDrawables draws nothing unless bounds are set, so each drawable gets its
            // intrinsic size, for example 0,0 to 48,48 for a 48×48 icon.
            mLeftTextRightDrawable.setBounds(0, 0, mLeftTextRightDrawable.getIntrinsicWidth(), mLeftTextRightDrawable.getIntrinsicHeight());
            mLeftTv.setCompoundDrawables(null, null, mLeftTextRightDrawable, null);
        }

        if (mLeftTextLeftDrawable != null) {
            mLeftTv.setVisibility(View.VISIBLE);
            mLeftTextLeftDrawable.setBounds(0, 0, mLeftTextLeftDrawable.getIntrinsicWidth(), mLeftTextLeftDrawable.getIntrinsicHeight());
            // Each setCompoundDrawables call replaces all four slots, so when both left-text
            // drawables are set, the one applied here is what remains.
            mLeftTv.setCompoundDrawables(mLeftTextLeftDrawable, null, null, null);
        }

        if (mRightTextLeftDrawable != null) {
            mRightTv.setVisibility(View.VISIBLE);
            mRightTextLeftDrawable.setBounds(0, 0, mRightTextLeftDrawable.getIntrinsicWidth(), mRightTextLeftDrawable.getIntrinsicHeight());
            mRightTv.setCompoundDrawables(mRightTextLeftDrawable, null, null, null);
        }

        if (mRightTextRightDrawable != null) {
            mRightTv.setVisibility(View.VISIBLE);
            mRightTextRightDrawable.setBounds(0, 0, mRightTextRightDrawable.getIntrinsicWidth(), mRightTextRightDrawable.getIntrinsicHeight());
            // Same as on the left: this later call replaces the slots set just above, so the
            // right-side drawable is what stays.
            mRightTv.setCompoundDrawables(null, null, mRightTextRightDrawable, null);
        }
    }

    /**
     * The default empty bodies let a caller override only the clicks it cares about.
     */
    public interface OnTitleBarListener extends OnBaseTitleBarListener {
        @Override
        default void onLeftIvClick() {

        }

        @Override
        default void onLeftTvClick() {

        }

        @Override
        default void onRightIvClick() {

        }

        @Override
        default void onRightTvClick() {

        }

    }

    /**
     * Dispatches on the view id rather than on the field references, so the id check still matches
     * an inflated child even after setRightTv changes the field.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.left_tv) {
            onLeftTvClick();
        } else if (view.getId() == R.id.left_iv) {
            onLeftIvClick();
        } else if (view.getId() == R.id.right_iv) {
            onRightIvClick();
        } else if (view.getId() == R.id.right_tv) {
            onRightTvClick();
        } else if (view.getId() == R.id.titleBar_rl) {

        }
    }

    /**
     * These forwarders are public, so code can also fire a callback without a real tap.
     */
    public void onRightTvClick() {
        if (onTitleBarListener != null){

            onTitleBarListener.onRightTvClick();
        }
    }

    public void onRightIvClick() {
        if (onTitleBarListener != null){

            onTitleBarListener.onRightIvClick();
        }
    }

    public void onLeftTvClick() {
        if (onTitleBarListener != null){

            onTitleBarListener.onLeftTvClick();
        }
    }

    public void onLeftIvClick() {
        if (onTitleBarListener != null){

            onTitleBarListener.onLeftIvClick();
        }
    }

    public TextView getTitleTv() {
        return mTitleTv;
    }


    public ImageView getRightIv() {
        return mRightIv;
    }


    /**
     * Makes the right icon visible as well, since the icon is only shown when a drawable is
     * present.
     */
    public void setRightIvSrc(@DrawableRes int resId){
        mRightIv.setImageResource(resId);
        mRightIv.setVisibility(View.VISIBLE);
    }
    public TextView getRightTv() {
        return mRightTv;
    }


    /**
     * Only swaps the field; getRightTv and later initViews runs use the given view, while the
     * inflated right_tv keeps its listener and stays in the layout.
     */
    public void setRightTv(TextView mRightTv) {
        this.mRightTv = mRightTv;
    }

    public ImageView getLeftIv() {
        return mLeftIv;
    }

    public String getCenterTitle() {
        return mCenterTitle;
    }

    public String getLeftString() {
        return mLeftString;
    }

    public String getRightString() {
        return mRightString;
    }

    /**
     * Each string setter stores its value and then reruns initViews, which reapplies every
     * attribute, not just the changed one.
     */
    public void setCenterTitle(String mCenterTitle) {
        this.mCenterTitle = mCenterTitle;
        initViews();
    }

    public void setLeftString(String mLeftString) {
        this.mLeftString = mLeftString;
        initViews();
    }

    public void setRightString(String mRightString) {
        this.mRightString = mRightString;
        initViews();
    }
}
