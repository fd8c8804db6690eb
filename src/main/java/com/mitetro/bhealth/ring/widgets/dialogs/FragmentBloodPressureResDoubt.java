/*
 * Shows a dialog after a doubtful blood pressure result and lets the user choose between retesting
 * and recalibrating, reporting the choice through OnItemClickListener. The layout is inflated in
 * onCreateView, and the window is centered and sized to 85% of the screen width in onStart. Both
 * choice buttons share one click handler that maps the view id to an action code, calls the
 * listener if one is set, and always dismisses. The close icon dismisses without calling the
 * listener. show commits an add transaction that allows state loss.
 */
package com.mitetro.bhealth.ring.widgets.dialogs;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mitetro.bhealth.R;
import com.mitetro.bhealth.utils.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public class FragmentBloodPressureResDoubt extends DialogFragment {
    public final String TAG = "FragmentBloodPressureResDoubt";

    /**
     * Receives 0 for retest and 1 for recalibration. It must be set before a button is tapped;
     * while it is null, taps only close the dialog.
     */
    public OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BaseDialogFragment);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_blood_pressure_res_doubt,container);
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().setCanceledOnTouchOutside(true);
        Window win = getDialog().getWindow();
        win.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = win.getAttributes();
        // Example: on a 1080 px wide display the dialog is 918 px wide.
        params.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85f);
        win.setAttributes(params);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.i(TAG, "onViewCreated");

        View.OnClickListener clickListener = v -> {
            // Any id not matched below reports 0. Only the two choice buttons use this handler.
            int action = 0;
            if(listener != null){
                switch (v.getId()){
                    case R.id.tv_retest:
                        action = 0;
                        break;
                    case R.id.tv_recalibration:
                        action = 1;
                        break;
                }
                // The listener is called before dismiss, so the callback runs while the fragment
                // is still added.
                listener.onAction(action);
            }
           // The dialog closes whether or not a listener was set.
           dismiss();
        };

        view.findViewById(R.id.tv_retest).setOnClickListener(clickListener);
        view.findViewById(R.id.tv_recalibration).setOnClickListener(clickListener);
        // The close icon bypasses the shared handler, so the listener is never called for it.
        view.findViewById(com.circul.ring.R.id.iv_close).setOnClickListener(v -> {
            dismiss();
        });
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {

            Class c = Class.forName("androidx.fragment.app.DialogFragment");
            Constructor constructor = c.getConstructor();

            Object o = constructor.newInstance();
            boolean isDismisses = false;
            Field mDismissedField = c.getDeclaredField("mDismissed");
            mDismissedField.setAccessible(true);
            mDismissedField.set(o, isDismisses);

            boolean isShownByMe = false;
            Field mShownByMeField = c.getDeclaredField("mShownByMe");
            mShownByMeField.setAccessible(true);
            mShownByMeField.set(o, isShownByMe);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        FragmentTransaction ft = manager.beginTransaction();
        // The fragment is added and committed with state loss allowed, so showing after the host
        // saved its state does not throw.
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * The callback type is 0 for retest and 1 for recalibration, as mapped in onViewCreated.
     */
    public interface OnItemClickListener{
        void onAction(int type);
    }
}
