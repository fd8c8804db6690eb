/*
 * An EditText that, unless is_show_delete is false, shows a delete icon at the right end whenever
 * it holds text, and clears the text when a touch ends near that edge. A text watcher switches the
 * icon on and off after each edit. onTouchEvent checks where the finger lifted before passing the
 * event on to the normal EditText handling.
 */
package com.mitetro.bhealth.widgets.edittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.mitetro.bhealth.R;

public class DeleteEditText extends EditText {

	public boolean isShowDelete;
	public Drawable deleteImg;

	public DeleteEditText(Context context) {
		super(context);
		init(context, null);
	}

	public DeleteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public DeleteEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	/**
	 * attrs may be null when the one-argument constructor is used; is_show_delete then defaults to
	 * true.
	 */
	private void init(Context context, @Nullable AttributeSet attrs){
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DeleteEditText);
		if (ta != null){
			isShowDelete = ta.getBoolean(R.styleable.DeleteEditText_is_show_delete, true);
			ta.recycle();
		}
		initDeleteButton();
	}

	// 初始化一个EditText，在没有内容的时候不显示删除图标，反之则显示删除图标；
	private void initDeleteButton() {
		// With the delete icon off, no drawable is loaded and no watcher is added, so deleteImg
		// stays null.
		if (!isShowDelete){
			return;
		}
		// 获取删除按钮图片
		this.deleteImg = getContext().getResources().getDrawable(R.drawable.icon_edit_delete);
		addTextChangedListener(new TextWatcher() {// 文本改变监听器
					public void onTextChanged(CharSequence s, int start,
											  int before, int count) {
					}
					public void beforeTextChanged(CharSequence s, int start,
												  int count, int after) {
					}
					public void afterTextChanged(Editable s) {// 文本改变完毕时候触发此动作
						setDrawable();
					}
				});
		// 初始化删除按钮
		setDrawable();
	}

	// 设置删除图标的显示与隐藏，并调用setCompoundDrawables为EditText绘制上去
	private void setDrawable() {
		// An empty field (length 0) removes all compound drawables, and any text shows the icon at
		// its intrinsic size.
		if (length() < 1){
			setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}else {
			setCompoundDrawablesWithIntrinsicBounds(null, null, deleteImg, null);
		}
	}

	// 处理删除事件
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The delete hit test is skipped entirely when the icon is disabled.
		if (!isShowDelete){
			return super.onTouchEvent(event);
		}
		if (deleteImg != null && event.getAction() == MotionEvent.ACTION_UP) {// 抬起
			// Raw screen coordinates are used because getGlobalVisibleRect also returns
			// screen-space bounds, so both sides are in the same space.
			int x = (int) event.getRawX();
			int y = (int) event.getRawY();
			Rect rect = new Rect();
			getGlobalVisibleRect(rect);
			// The hit area is the rightmost 50 pixels of the visible rectangle, for example x 950
			// to 1000 when right is 1000, whatever the icon's real width is.
			rect.left = rect.right - 50;
			if (rect.contains(x, y)) {// 在删除图标范围
				// Clearing the text fires afterTextChanged, which hides the icon again; the event
				// then still goes to super.
				setText("");
			}
		}
		return super.onTouchEvent(event);
	}


}
