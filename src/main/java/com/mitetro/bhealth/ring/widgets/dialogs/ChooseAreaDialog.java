/*
 * Shows a bottom sheet with two looping wheels, one for the hour (0 to 23) and one for the minute
 * (0 to 59), and reports the picked pair to an OnChooseListener. The constructor inflates the
 * layout, wires the confirm and cancel buttons and fills both wheels. showWithTime preselects a
 * time and then shows the sheet. Each onStart attaches a drag callback to the sheet and each
 * onStop detaches that same callback, so the two must stay paired.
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

public class ChooseAreaDialog extends BottomSheetDialog {
	public LoopView mLoopView0, mLoopView1;
	public BottomSheetBehavior                            behavior;
	public BottomSheetBehavior.BottomSheetCallback bottomSheetCallback;
	public OnChooseListener mOnChooseListener;
	public List<String>     hours;
	public List<String>     minutes;
	public ArrayWheelAdapter<String> hoursAdapter;
	public ArrayWheelAdapter<String> minutesAdapter;

	public ChooseAreaDialog(@NonNull Context context, OnChooseListener onChooseListener) {
		super(context);
		mOnChooseListener = onChooseListener;
		setContentView(R.layout.view_choose_area_dialog);
		mLoopView0 = (LoopView) findViewById(R.id.loopview0);
		mLoopView1 = (LoopView) findViewById(R.id.loopview1);
		// Each wheel index equals the hour or minute itself, because both lists start at 0;
		// picking rows 07 and 30 reports (7, 30). If no listener is set, the tap does nothing and
		// the sheet stays open. The cancel button below behaves the same way.
		findViewById(R.id.tv_confirm).setOnClickListener(view -> {
			if (mOnChooseListener != null) {
				mOnChooseListener.onConfirm(mLoopView0.getCurrentItem(),mLoopView1.getCurrentItem());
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
		// The labels come from DecimalFormatUtil.formateNumber00. Only the label text is shown to
		// the user; confirm reports the index, not the label.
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
		// design_bottom_sheet is the container that BottomSheetDialog wraps around the content.
		// The behavior and callback are rebuilt on every start, and onStop removes exactly this
		// callback, so repeated show and dismiss cycles do not stack callbacks.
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
	 * Both arguments are wheel indices, so hour must be 0 to 23 and minute 0 to 59 to land on the
	 * matching row; showWithTime(7, 30) selects 07 and 30.
	 */
	public void showWithTime(int hour,int minute) {
		mLoopView0.setCurrentItem(hour);
		mLoopView1.setCurrentItem(minute);
		show();
	}
}
