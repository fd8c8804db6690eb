/*
 * Bottom sheet with one wheel of intervals from 5 to 60 minutes, which reports the chosen number
 * of minutes to an OnChooseListener. It reuses the SpO2 alert layout. Each label carries a minute
 * suffix chosen by DateUtils.isChinese. On confirm, the number is read back by cutting the label
 * at that suffix rather than by using the index. showWithValue maps minutes to an index by
 * subtracting 5.
 */
package com.mitetro.bhealth.ring.widgets.dialogs;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mitetro.bhealth.R;
import com.mitetro.bhealth.utils.DateUtils;
import com.mitetro.bhealth.widgets.wheelview.ArrayWheelAdapter;
import com.mitetro.bhealth.widgets.wheelview.LoopView;

import java.util.ArrayList;
import java.util.List;

public class ChooseSpo2AlertIntervalDialog extends BottomSheetDialog {
	public LoopView mLoopView0;
	public BottomSheetBehavior                            behavior;
	public BottomSheetBehavior.BottomSheetCallback bottomSheetCallback;
	public OnChooseListener mOnChooseListener;
	public List<String>              values;
	public ArrayWheelAdapter<String> adapter;

	public ChooseSpo2AlertIntervalDialog(@NonNull Context context, OnChooseListener onChooseListener) {
		super(context);
		Log.i("TAG","ChooseSpo2AlertIntervalDialog()");
		mOnChooseListener = onChooseListener;
		setContentView(R.layout.view_choose_spo2_alert_dialog);
		mLoopView0 = (LoopView) findViewById(R.id.loopview0);
		findViewById(R.id.tv_confirm).setOnClickListener(view -> {
			if (mOnChooseListener != null) {
				// For example, in "15 min" the suffix " min" starts at position 2, so substring(0,
				// 2) gives "15" and 15 is reported. If the suffix is not found, the fallback of 5
				// is reported. That happens when the language check answers differently now than
				// when the list was built. The fallback also applies when the text before the
				// suffix does not parse.
				String s =  values.get(mLoopView0.getCurrentItem());
				int index =0;
				if (DateUtils.isChinese()){
					index = s.indexOf("分钟");
				}else {
					index = s.indexOf(" min");
				}
				int value = 5;
				if (index != -1) {
					try {
						value = Integer.valueOf(s.substring(0, index));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				mOnChooseListener.onConfirm(value, 0);
				dismiss();
			}
		});
		findViewById(R.id.tv_cancle).setOnClickListener(view -> {
			if (mOnChooseListener != null) {
				mOnChooseListener.onCancel();
				dismiss();
			}
		});
		values = new ArrayList<>();
		// There are 56 entries, 5 to 60 inclusive, and entry i holds i + 5 minutes, which is why
		// showWithValue subtracts 5. The same language check picks the suffix that the confirm
		// handler later searches for.
		for (int i = 5; i <= 60; i++) {
			if (DateUtils.isChinese()){
				values.add(i + "分钟");
			}else {
				values.add(i + " min");
			}
		}
		adapter = new ArrayWheelAdapter<>(values);
		mLoopView0.setAdapter(adapter);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The callback is rebuilt on each start and removed in onStop, which keeps exactly one
		// callback attached while the sheet is visible.
		behavior = BottomSheetBehavior.from((View) ((FrameLayout) findViewById(R.id.design_bottom_sheet)));
		bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
			@Override
			public void onStateChanged(@NonNull View bottomSheet, int newState) {
				if (newState == BottomSheetBehavior.STATE_DRAGGING) {
					// collapse the sheet as soon as a drag starts
					behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
				}
			}

			@Override
			public void onSlide(@NonNull View bottomSheet, float slideOffset) {

			}
		};
		//添加回调函数
		behavior.addBottomSheetCallback(bottomSheetCallback);
	}

	@Override
	public void onStop() {
		if (behavior != null && bottomSheetCallback != null) {
			behavior.removeBottomSheetCallback(bottomSheetCallback);
		}
		super.onStop();
	}

	/**
	 * showWithValue(20) selects index 15, the 20-minute row. Values outside 5 to 60 give an index
	 * outside the list.
	 */
	public void showWithValue(int value) {
		mLoopView0.setCurrentItem(value - 5);
		show();
	}
}
