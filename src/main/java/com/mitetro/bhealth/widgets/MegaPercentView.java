/*
 * Builds a stack of four rows, each with a title, a message text and a colored bar, inside the
 * inflated percent layout. Every constructor goes through initView, which fills the rows from
 * string and color array resources and keeps them in mRows. setmMessages and setBarPercents later
 * update those same rows by index, so both arrays need at least as many entries as there are rows.
 */
package com.mitetro.bhealth.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mitetro.bhealth.R;
import com.mitetro.bhealth.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class MegaPercentView extends LinearLayout {

    /**
     * Row views in creation order; index i matches title i, message i, color i and bar percent i.
     */
    public List<View> mRows = new ArrayList<>();

    public static final int ROWS_DEFAULT = 4;

    public String[] mMessages;
    public String[] mTitles;
    public int mRowIntervalHeight;
    public int mFontSize;
    public int barPercents[];
    /**
     * Ends up holding the layout width of the last row's bar, read from its layout params before
     * any scaling; every bar is scaled against it.
     */
    public int width;
    public int mRowCount;

    public String[] getmMessages() {
        return mMessages;
    }

    /**
     * Stores the array and writes entry i into row i; an array shorter than mRows throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setmMessages(String[] mMessages) {
        this.mMessages = mMessages;

        for (int i = 0; i < mRows.size(); i++) {
            View view  = mRows.get(i);

            TextView tvMessage = view.findViewById(R.id.tv_message);

            tvMessage.setText(mMessages[i]);
        }
    }

    public int[] getBarPercents() {
        return barPercents;
    }

    public void setBarPercents(int[] barPercents) {
        this.barPercents = barPercents;

        for (int i = 0; i < mRows.size(); i++) {
            View view  = mRows.get(i);
            View bar = view.findViewById(R.id.bar);
            ViewGroup.LayoutParams lp = bar.getLayoutParams();
            // Scales the bar from the original width. With width 200 and a percent of 45, 200 * 45
            // / 100.0 = 90.0, cast to 90. Dividing by 100.0 keeps the fraction until the cast
            // truncates it.
            lp.width =(int)(width * barPercents[i] / 100.0);
            bar.setLayoutParams(lp);
        }

    }

    public MegaPercentView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public MegaPercentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView(context, attrs, 0);
    }

    public MegaPercentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }
    /**
     * 加载布局并创建各阶段的标题、数值和比例条
     */
    private void initView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {

        // 控件的布局文件
        LayoutInflater.from(context).inflate(R.layout.percent_layout, this);

        int percentViewColors[] = getResources().getIntArray(R.array.mega_stage_percent_colors);

        Drawable gradientDrawable = null;

        mTitles = getResources().getStringArray(R.array.stage_titles);
        // Placeholder dashes shown until setmMessages supplies real values; the four entries match
        // ROWS_DEFAULT.
        if (mMessages == null)
            mMessages = new String[]{"-", "-", "-", "-"};


        mRowCount = ROWS_DEFAULT;

        mRowIntervalHeight = DensityUtils.dp2px(context, 4);
        mFontSize = DensityUtils.sp2px(context, 6);

        LinearLayout mLayoutRoot = (LinearLayout)findViewById(R.id.root);

        for (int i = 0; i < mRowCount; i++){
            LinearLayout linearLayout = (LinearLayout) inflate(context, R.layout.percent_item, null);

            linearLayout.setMinimumHeight(DensityUtils.dp2px(context, 30.0f));
            TextView tv_title = linearLayout.findViewById(R.id.tv_title);
            TextView tv_message = linearLayout.findViewById(R.id.tv_message);

            View bar = linearLayout.findViewById(R.id.bar);

            width = bar.getLayoutParams().width;

            gradientDrawable = bar.getBackground();
            try {

                // mutate() gives this bar its own drawable state, so recoloring it leaves the
                // other bars loaded from the same background resource unchanged. A color array
                // shorter than the row count, or a missing background, lands in the catch and
                // leaves the bar uncolored.
                changeBackground(gradientDrawable.mutate(), percentViewColors[i]);
            } catch (Exception e) {

                e.printStackTrace();
            }

            tv_title.setText(mTitles[i]);
            tv_message.setText(mMessages[i]);

            linearLayout.setPadding(0,mRowIntervalHeight,0,mRowIntervalHeight);

            mLayoutRoot.addView(linearLayout);

            mRows.add(linearLayout);

        }


    }

    /**
     * Sets the fill color for the three drawable kinds it recognizes; any other drawable type is
     * left unchanged.
     */
    private void changeBackground(Drawable view, int color) {
        if(view instanceof ShapeDrawable){
            ((ShapeDrawable)view).getPaint().setColor(color);
        }
        if(view instanceof GradientDrawable){
            ((GradientDrawable)view).setColor(color);
        }
        if(view instanceof ColorDrawable){
            ((ColorDrawable)view).setColor(color);
        }
    }

}
