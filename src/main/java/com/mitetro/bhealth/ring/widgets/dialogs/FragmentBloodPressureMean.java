/*
 * Shows a dialog explaining mean blood pressure, with a body text, a tip and a close icon,
 * centered at 80% of the screen width and closed by tapping outside or on the icon. onCreate
 * applies the untitled style and onCreateView inflates the layout. onViewCreated fills the texts
 * and wires the close icon, and onStart sizes the window once the dialog exists. show adds the
 * fragment through a transaction that allows state loss, and the overridden dismiss also allows
 * state loss, so neither throws IllegalStateException after the host has saved its state.
 */
package com.mitetro.bhealth.ring.widgets.dialogs;

import android.os.Bundle;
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
import com.mitetro.bhealth.ring.widgets.RichTextView;
import com.mitetro.bhealth.utils.Log;
import com.mitetro.bhealth.utils.ViewHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public class FragmentBloodPressureMean extends DialogFragment {


    @Override
    public void dismiss() {
        // Makes dismiss a no-op while the fragment is not attached to a FragmentManager.
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has an effect only before the dialog is created, so it belongs in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BaseDialogFragment);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mean_blood_pressure, container);
    }

    @Override
    public void onStart() {
        super.onStart();
        // This is done in onStart because the dialog and its window exist by then and the layout
        // params take effect on the shown window.
        getDialog().setCanceledOnTouchOutside(true);
        Window win = getDialog().getWindow();
        win.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = win.getAttributes();
        // The width is 80% of the display width in pixels, so a 1080 px wide screen gives a 864 px
        // wide dialog.
        params.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8f);
        win.setAttributes(params);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.i("TAG", "onViewCreated");


        ViewHelper.INSTANCE.setCornerRadius(view.findViewById(com.circul.ring.R.id.ll), 15,
                getResources().getColor(R.color.color_56A3BD),2);

        ((TextView)view.findViewById(com.circul.ring.R.id.tv_content)).setText(RichTextView.ToDBC(getString(R.string.mean_bp_content)));


        ((RichTextView)view.findViewById(com.circul.ring.R.id.tv_tip)).setColorText(RichTextView.ToDBC(getString(R.string.mean_bp_tip)));
        // The close icon is looked up before use, so a layout without it simply gets no close
        // listener.
        if (view.findViewById(com.circul.ring.R.id.iv_close) != null) {
            view.findViewById(com.circul.ring.R.id.iv_close).setOnClickListener(v -> {
                dismiss();
            });
        }
    }

    public void show(FragmentManager manager) {
        // A fixed tag lets callers find the shown dialog with findFragmentByTag under the class
        // name.
        show(manager,"FragmentBloodPressureMean");
    }

    @Override
    public void show(FragmentManager manager, String str) {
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
        // The fragment is added through its own transaction with commitAllowingStateLoss, so
        // showing does not throw if the activity has already saved its state.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, str);
        ft.commitAllowingStateLoss();
    }
}
