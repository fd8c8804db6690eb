/*
 * Bottom sheet with one looping wheel of percentage thresholds from 50% to 100%, which reports the
 * chosen percentage to an OnChooseListener. The wheel holds only labels, so the dialog converts
 * between a percentage and a wheel index by an offset of 50 in both directions. onStart adds a
 * drag callback to the sheet and onStop removes it.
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

public class ChooseSpo2AlertDialog extends BottomSheetDialog {
	public LoopView mLoopView0;
	public BottomSheetBehavior                            behavior;
	public BottomSheetBehavior.BottomSheetCallback bottomSheetCallback;
	public OnChooseListener mOnChooseListener;
	public List<String> values;
	public ArrayWheelAdapter<String> adapter;

	public ChooseSpo2AlertDialog(@NonNull Context context, OnChooseListener onChooseListener) {
		super(context);
		mOnChooseListener = onChooseListener;
		setContentView(R.layout.view_choose_spo2_alert_dialog);
		mLoopView0 = (LoopView) findViewById(R.id.loopview0);
		findViewById(R.id.tv_confirm).setOnClickListener(view -> {
			if (mOnChooseListener != null) {
				// Adding 50 to the index restores the percentage; for example, index 40 reports
				// 90. This dialog always passes 0 as the second value.
				mOnChooseListener.onConfirm(mLoopView0.getCurrentItem() + 50,0);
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
		// The 51 entries cover 50 through 100 inclusive, and entry i is labelled i + 50 followed
		// by a percent sign. Changing the count or the start value means changing both offsets of
		// 50 as well.
		for (int i = 0; i < 51; i++) {
			values.add(DecimalFormatUtil.formateNumber00(i + 50) + "%");
		}
		adapter = new ArrayWheelAdapter<>(values);
		mLoopView0.setAdapter(adapter);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The callback is created anew on each start and detached in onStop, so callbacks do not
		// pile up across shows.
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
	 * value must lie between 50 and 100 to match a row; showWithValue(90) selects index 40, the
	 * "90%" row.
	 */
	public void showWithValue(int value) {
		mLoopView0.setCurrentItem(value - 50);
		show();
	}
}
