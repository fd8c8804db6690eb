/*
 * Centered alert dialog that shows a blood-oxygen reading, vibrates while open and offers a
 * confirm button and, depending on a type flag, an ignore button. newInstance packs the type and
 * the reading into the fragment arguments, which onViewCreated reads to set button visibility and
 * the displayed percentage. Both buttons report to Spo2AlertUtils before dismissing. The ignore
 * path also marks InAppUtils as ignored and notifies an optional OnCancelListener. Vibration
 * begins when the view is built and is cancelled in onDestroyView, so every way of closing the
 * dialog stops it.
 */
package com.mitetro.bhealth.ring.widgets.dialogs;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mitetro.bhealth.R;
import com.mitetro.bhealth.ring.utils.Spo2AlertUtils;
import com.mitetro.bhealth.ring.utils.VibratorUtils;
import com.mitetro.bhealth.utils.sp.InAppUtils;

import java.lang.reflect.Field;

public class DialogFragmentSpo2Alert extends DialogFragment {
	public OnCancelListener onCancelListener;

	/**
	 * A type of 0 hides the ignore button and its divider, and any other value shows them.
	 * spo2value is the number displayed with a percent sign.
	 */
	public static DialogFragmentSpo2Alert newInstance(int type,int spo2value) {
		Bundle bundle = new Bundle();
		bundle.putInt("type",type);
		bundle.putInt("value",spo2value);
		DialogFragmentSpo2Alert dialogFragment = new DialogFragmentSpo2Alert();
		dialogFragment.setArguments(bundle);
		return dialogFragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.BaseDialogFragment);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.view_dialog_fragment_spo2_alert, container);
	}

	@Override
	public void onDestroyView() {
		VibratorUtils.getInstance().cancel();
		super.onDestroyView();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Outside taps no longer close the dialog, so it is closed through its buttons. The width
		// is 80% of the screen width; for example, 1080 px becomes 864.
		getDialog().setCanceledOnTouchOutside(false);
		Window window = getDialog().getWindow();
		window.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8f);
		window.setAttributes(lp);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.i("TAG","onViewCreated()");
		// The confirm flag is cleared each time a new view is built, before any button can be
		// tapped.
		Spo2AlertUtils.getInstance().setClickOk(false);
		if (view.findViewById(com.circul.ring.R.id.tv_cancel) != null && view.findViewById(com.circul.ring.R.id.view_divide) != null) {
			// If the arguments are missing, the else branch runs, so the ignore button is shown.
			if ((getArguments() != null) && (getArguments().getInt("type") == 0)) {
				view.findViewById(com.circul.ring.R.id.tv_cancel).setVisibility(View.GONE);
				view.findViewById(com.circul.ring.R.id.view_divide).setVisibility(View.GONE);
			} else {
				view.findViewById(com.circul.ring.R.id.tv_cancel).setVisibility(View.VISIBLE);
				view.findViewById(com.circul.ring.R.id.view_divide).setVisibility(View.VISIBLE);
			}
			// The ignored flag and the state reset run before the listener, so the listener
			// already sees the reset state.
			view.findViewById(com.circul.ring.R.id.tv_cancel).setOnClickListener(v -> {
				// ignore alert
				InAppUtils.get().ignored(true);
				Spo2AlertUtils.getInstance().resetState();
				if (onCancelListener != null) {
					onCancelListener.onCancel();
				}
				dismiss();
			});
		}

		if (view.findViewById(com.circul.ring.R.id.tv_ok) != null) {
			// Confirm does not call onCancelListener; only Spo2AlertUtils learns of the tap.
			view.findViewById(com.circul.ring.R.id.tv_ok).setOnClickListener(v -> {
				Spo2AlertUtils.getInstance().clickConfirmButton();
				dismiss();
			});
		}
		// A value of 95 is displayed as " 95%", because %% yields a literal percent sign.
		if (view.findViewById(R.id.tv_spo2) != null) {
			((TextView) view.findViewById(R.id.tv_spo2)).setText(String.format(" %d%%", getArguments().getInt("value")));
		}
		// Paired with the cancel call in onDestroyView, which runs whichever button, or any other
		// path, closes the dialog.
		VibratorUtils.getInstance().vibrate();
	}

	public void setOnCancelListener(OnCancelListener listener) {
		this.onCancelListener = listener;
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		try {
			Class clazz = Class.forName("androidx.fragment.app.DialogFragment");
			Object dialogFargmentInstance = clazz.getConstructor().newInstance();
			Field mDismissedDeclaredField = clazz.getDeclaredField("mDismissed");
			mDismissedDeclaredField.setAccessible(true);
			mDismissedDeclaredField.set(dialogFargmentInstance, false);
			Field mShownByMeDeclaredField = clazz.getDeclaredField("mShownByMe");
			mShownByMeDeclaredField.setAccessible(true);
			mShownByMeDeclaredField.set(dialogFargmentInstance, false);
		} catch (Exception e) {
		}
		// commitAllowingStateLoss lets the fragment be added even after the host has saved its
		// state; in that case the add may be lost if that saved state is later restored.
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.add(this, tag);
		transaction.commitAllowingStateLoss();
	}



	/**
	 * Fired only by the ignore button, not by confirm or by other dismissal.
	 */
	public interface OnCancelListener {
		void onCancel();
	}
}
