/*
 * Shows a bottom sheet with an hour wheel (0 to 23) and a minute wheel (0 to 59) on the
 * time-picker layout, and reports the chosen pair to an OnChooseListener. The constructor wires
 * the confirm and cancel buttons and fills both wheels. showWithTime preselects a time before
 * showing. Each onStart attaches a drag callback to the sheet and each onStop removes that same
 * callback, so the two calls stay paired.
 */
package com.mitetro.bhealth.ring.widgets.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mitetro.bhealth.R;
import com.mitetro.bhealth.utils.DecimalFormatUtil;
import com.mitetro.bhealth.widgets.wheelview.ArrayWheelAdapter;
import com.mitetro.bhealth.widgets.wheelview.LoopView;

import java.util.ArrayList;
import java.util.List;

public class ChooseTimeDialog extends BottomSheetDialog {
	public LoopView mLoopView0, mLoopView1;
	public BottomSheetBehavior                            behavior;
	public BottomSheetBehavior.BottomSheetCallback bottomSheetCallback;
	public OnChooseListener mOnChooseListener;
	public List<String>     hours;
	public List<String>     minutes;
	public ArrayWheelAdapter<String> hoursAdapter;
	public ArrayWheelAdapter<String> minutesAdapter;

	public ChooseTimeDialog(@NonNull Context context, OnChooseListener onChooseListener) {
		super(context);
		mOnChooseListener = onChooseListener;
		setContentView(R.layout.view_choose_time_dialog);
		mLoopView0 = (LoopView) findViewById(R.id.loopview0);
		mLoopView1 = (LoopView) findViewById(R.id.loopview1);
		// Indices double as values, because both lists start at 0; rows 18 and 05 report (18, 5).
		// Without a listener, neither button dismisses the sheet.
		findViewById(R.id.tv_confirm).setOnClickListener(view -> {
			if (mOnChooseListener != null) {
				mOnChooseListener.onConfirm(mLoopView0.getCurrentItem(), mLoopView1.getCurrentItem());
				dismiss();
			}
		});
		findViewById(R.id.tv_cancle).setOnClickListener(view -> {
			if (mOnChooseListener != null) {
				mOnChooseListener.onCancel();
				dismiss();
			}
		});
		hours = new ArrayList<>();
		minutes = new ArrayList<>();
		// Labels come from DecimalFormatUtil.formateNumber00, and only the label text differs from
		// the index that confirm reports.
		for (int i = 0; i < 24; i++) {
			hours.add(DecimalFormatUtil.formateNumber00(i));
		}
		for (int i = 0; i < 60; i++) {
			minutes.add(DecimalFormatUtil.formateNumber00(i));
		}
		hoursAdapter = new ArrayWheelAdapter<>(hours);
		minutesAdapter = new ArrayWheelAdapter<>(minutes);
		mLoopView0.setAdapter(hoursAdapter);
		mLoopView1.setAdapter(minutesAdapter);
	}

	@Override
	public void onStart() {
		super.onStart();
		// design_bottom_sheet is the container BottomSheetDialog wraps around the content. The
		// callback is recreated per start and removed in onStop, so showing the sheet repeatedly
		// does not add duplicate callbacks.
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
	 * The arguments are indices, so hour must be 0 to 23 and minute 0 to 59; showWithTime(18, 5)
	 * selects rows 18 and 05.
	 */
	public void showWithTime(int hour,int minute) {
		mLoopView0.setCurrentItem(hour);
		mLoopView1.setCurrentItem(minute);
		show();
	}
}
