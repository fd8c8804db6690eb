/*
 * Shows charging instructions for the ring in a centered dialog 80% of the screen wide, closed by
 * tapping outside or on the cancel button. onCreateView picks between two layouts depending on the
 * current ring. If DeviceManage holds a ring entity whose serial number isNewV2Ring accepts, the
 * v3 layout is used; otherwise the default layout is used. show adds the fragment with a
 * transaction that allows state loss.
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
import com.mitetro.bhealth.utils.DeviceManage;
import com.mitetro.bhealth.utils.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public class FragmentChargeInfo extends DialogFragment {


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BaseDialogFragment);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layout = R.layout.fragment_charge_info;
        // The entity null check comes first so that, with no ring known, the default layout is
        // used and getSn is never called on null.
        if (DeviceManage.get().getRingEntity() != null && DeviceManage.get().isNewV2Ring(DeviceManage.get().getRingEntity().getSn())) {
            layout = R.layout.fragment_v3_charge_info;
        }
        return inflater.inflate(layout,
                container);
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().setCanceledOnTouchOutside(true);
        Window win = getDialog().getWindow();
        win.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = win.getAttributes();
        // Example: a 1080 px wide display yields an 864 px wide dialog.
        params.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8f);
        win.setAttributes(params);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.i("TAG", "onViewCreated");

        // This is the only button wired; it uses the inherited dismiss because this class does not
        // override it.
        view.findViewById(com.circul.ring.R.id.btn_cancel).setOnClickListener(v -> {
            dismiss();
        });
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {

            Class c = Class.forName("android.support.v4.app.DialogFragment");
            Constructor constructor = c.getConstructor();

            Object o = constructor.newInstance();
            boolean isDismisses = false;
            Field mDismissedField = c.getDeclaredField(" mDismissed");
            mDismissedField.setAccessible(true);
            mDismissedField.set(o, isDismisses);

            boolean isShownByMe = false;
            Field mShownByMeField = c.getDeclaredField("mShownByMe");
            mShownByMeField.setAccessible(true);
            mShownByMeField.set(o, isShownByMe);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The commit allows state loss, so showing after the host saved its state does not throw.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}
