/*
 * Common base for the app's activities. Each activity is registered with ActivitiesManager in
 * onCreate and removed in destroy(). Subclasses get one reusable progress dialog, a single
 * message-dialog slot, styled long toasts and shortcut starters for other activities. onCreate
 * sets the layout from getLayoutId(), applies UI density, then calls init(), initViews() and
 * setListener() in that order. onPause and onDestroy together set isDestory and run destroy() once
 * per instance, as soon as the finish is known. Every dialog and toast helper returns early when
 * the activity is finishing or destroyed.
 */
package com.mitetro.bhealth.base;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.mitetro.bhealth.R;
import com.mitetro.bhealth.app.GlobalContext;
import com.mitetro.bhealth.utils.ActivitiesManager;
import com.mitetro.bhealth.utils.AutoSizeUtils;

import java.lang.reflect.Field;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity  {

     /**
      * Holds the simple name of the runtime subclass, not BaseActivity, so each subclass gets its
      * own tag.
      */
     public final String TAG = getClass().getSimpleName();
    /**
     * Holds the single message dialog. Each show...MessageDialog call first dismisses the one on
     * screen, so at most one is shown through this field.
     */
    public AlertDialog messageDialog;
    /**
     * Set to true in onPause when the activity is finishing, which is before the system's
     * onDestroy, or otherwise in onDestroy. isDestroy() reads it.
     */
    public boolean isDestory;

    /**
     * Layout resource applied in onCreate; returning 0 skips setContentView.
     */
    public abstract int getLayoutId();

    /**
     * These hooks run from onCreate after the layout and density are set: init first, then
     * initViews with the saved state, then setListener.
     */
    public void init() {}

    public void initViews(Bundle savedInstanceState) {}

    public void setListener() {}

    /**
     * Created on the first showProgress call and reused after that; dismissProgressDialog hides it
     * but keeps the instance.
     */
    public ProgressDialog mProgressDialog;

    /**
     * Needs API 17 for isDestroyed(). The first call creates the dialog through
     * ProgressDialog.show; later calls update the message and cancelable flag on the same instance
     * and show it again. A tap outside never dismisses it, but back can when cancelable is true.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void showProgress(String content, boolean cancelable) {
        if (!isFinishing() && !isDestroyed()) {
            if (mProgressDialog == null) {
                mProgressDialog = ProgressDialog.show(this, null, content, false, cancelable);
            } else {
                mProgressDialog.setMessage(content);
                mProgressDialog.setCancelable(cancelable);
                mProgressDialog.show();
            }
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Subclasses that override this must call super. Otherwise the activity stays in
     * ActivitiesManager and its dialogs stay open. It is called from onPause when finishing,
     * otherwise from onDestroy.
     */
    @CallSuper
    public void destroy() {
        ActivitiesManager.get().delete(this);
        hiddenMessageDialog();
        dismissProgressDialog();
    }

    public void dismissProgressDialog() {
        // The isShowing check skips a dialog that is not on screen, and the field stays set so
        // showProgress can reuse it.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public Resources getResources() {

        Resources resources = super.getResources();

        // 系统字体大小不跟随系统变化

        Configuration configuration = new Configuration();

        // Runs on every getResources call, so each resource lookup re-applies the default
        // configuration to the shared Resources object.
        configuration.setToDefaults();

        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return resources;

    }

    public void hiddenMessageDialog() {
        // The field is cleared only when the dialog was showing; a dialog its own button already
        // closed stays referenced until the next show call replaces it.
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
            messageDialog = null;
        }
    }

    /**
     * Scans the running app processes for one whose name equals this package and whose importance
     * is IMPORTANCE_FOREGROUND. A null process list counts as not in the foreground.
     */
    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public boolean isDestroy() {
        return isDestory;
    }

    /**
     * Returns false when no message dialog has been created yet or hiddenMessageDialog cleared it.
     */
    public boolean isMessageDialogShowing() {
        if (messageDialog == null)
            return false;
        return messageDialog.isShowing();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the delete in destroy(); each created activity stays registered until it
        // finishes or is destroyed.
        ActivitiesManager.get().addActivity(this);

        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        // Density is applied after setContentView and before the subclass hooks, with the value
        // 360 passed as is.
        AutoSizeUtils.INSTANCE.applyUIDensity(this, getApplication(), 360);
        init();
        initViews(savedInstanceState);
        setListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        // When finishing, cleanup runs here instead of waiting for onDestroy. Example: finish()
        // leads to onPause seeing isFinishing true, which sets the flag and calls destroy();
        // onDestroy then skips it.
        if (isFinishing()) {
            isDestory = true;
            destroy();
        }
    }

    @Override
    protected void onDestroy() {
        // Covers destruction without finish, such as a configuration change, where onPause saw
        // isFinishing false; the flag keeps destroy() to at most one run.
        if (!isDestory) {
            isDestory = true;
            destroy();
        }
        super.onDestroy();
    }

    /**
     * Uses an empty title, and the negative button takes R.string.cancel with no listener, so it
     * only closes the dialog. Unlike the other dialog helpers, this one keeps the AlertDialog
     * default of being cancelable by back or an outside touch.
     */
    public void showCancelMessageDialog(@Nullable String messageStr, @Nullable String
            okButtonTextStr, boolean showCancelButton, DialogInterface.OnClickListener onClickListener) {
        if (isFinishing() || isDestroyed())
            return;
            hiddenMessageDialog();
            messageDialog = new AlertDialog.Builder(this).setTitle("").setPositiveButton
                    (okButtonTextStr, onClickListener).setNegativeButton(
                    getString(R.string.cancel), null).create();
            messageDialog.setMessage(messageStr);
            messageDialog.show();

            // getButton returns the buttons only after show(), so colours and the all-caps setting
            // are changed after the dialog is on screen.
            messageDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#2a8cff"));
            messageDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#666666"));
            messageDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
            messageDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
            // The cancel button is always created; passing false only hides it with GONE.
            if (!showCancelButton) {
                messageDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
            }

    }

    /**
     * Shows a titled one-button dialog; setCancelable(false) means only the positive button can
     * close it.
     */
    public void showMessageDialog(@Nullable String titleStr, @Nullable String messageStr,
                                   @Nullable String okButtonTextStr, DialogInterface.OnClickListener
                                           onClickListener) {
        if (isFinishing() || isDestroyed())
            return;
            hiddenMessageDialog();
            messageDialog = new AlertDialog.Builder
                    (this).setTitle(titleStr)
                    .setPositiveButton(okButtonTextStr, onClickListener).create();
            messageDialog.setCancelable(false);
            messageDialog.setMessage(messageStr);
            messageDialog.show();

            messageDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#2a8cff"));
            messageDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
    }

    public void showProgressDialog(String message) {
        showProgress(message,false);
    }

    /**
     * The toast is built from the application context with empty text, and setText fills it after
     * the styling below.
     */
    public void showToastLong(int stringId) {
        if (isFinishing() || isDestroyed())
            return;

            Toast toast = Toast.makeText(GlobalContext.getContext(),"",Toast.LENGTH_LONG);
            // Above API 27 the toast's default view is restyled. The framework's internal
            // R.id.message value is read by reflection, and -1 stays as the marker when that
            // lookup throws.
            if (Build.VERSION.SDK_INT > 27) {
                int idMsg = -1;
                try {
                    Class<?> clz = Class.forName("com.android.internal.R$id");
                    Field field = clz.getField("message");
                    field.setAccessible(true);
                    idMsg = field.getInt(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // getView can return null for text toasts on newer releases; then only the text
                // and gravity are applied.
                if (toast.getView() != null) {
                    if (idMsg != -1) {
                        TextView titleTextView = toast.getView().
                                findViewById(idMsg);
                        titleTextView.setTextColor(Color.WHITE);
                    }
                    toast.getView().setBackgroundResource(R.drawable.toast_frame);
                    toast.getView().setPadding(30, 30, 30, 30);
                }
            }
            toast.setText(stringId);
            // Anchors the toast at the bottom, raised 80 pixels.
            toast.setGravity(Gravity.BOTTOM, 0, 80);
            toast.show();

    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * Starts the target and finishes this activity, so back does not return here.
     */
    public void startActivityF(Class cls) {
        startActivity(new Intent(this, cls));
        finish();
    }

    /**
     * The bundle's entries go into the intent extras, and the result arrives in onActivityResult
     * with the same requestCode.
     */
    public void startActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, cls);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Same as the titled overload but with an empty title: one positive button, not cancelable.
     */
    public void showMessageDialog(@Nullable String messageStr,
                                   @Nullable String okButtonTextStr, DialogInterface.OnClickListener
                                           onClickListener) {
        if (isFinishing() || isDestroyed())
            return;
        hiddenMessageDialog();
        messageDialog = new AlertDialog.Builder
                (this).setTitle("")
                .setPositiveButton(okButtonTextStr, onClickListener).create();
        messageDialog.setCancelable(false);
        messageDialog.setMessage(messageStr);
        messageDialog.show();
        messageDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color
                .parseColor("#2a8cff"));
        messageDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
    }

    /**
     * Two-button dialog with caller-supplied labels and listeners; setCancelable(false) on the
     * builder means only a button closes it.
     */
    public void showCancelMessageDialog(@Nullable String messageStr, @Nullable String
            okButtonTextStr, @Nullable String cancelButtonTextStr, DialogInterface.OnClickListener onOKClickListener,
                                         DialogInterface.OnClickListener onCancelClickListener) {
        if (isFinishing() || isDestroyed())
            return;
        hiddenMessageDialog();
        messageDialog = new AlertDialog.Builder(this).setTitle("").setPositiveButton
                (okButtonTextStr, onOKClickListener).setCancelable(false)
                .setNegativeButton(cancelButtonTextStr,
                        onCancelClickListener).create();

        messageDialog.setMessage(messageStr);
        messageDialog.show();

        messageDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color
                .parseColor("#2a8cff"));
        messageDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color
                .parseColor("#666666"));
        messageDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
        messageDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
    }


    /**
     * Text overload of showToastLong with the same reflection-based restyling; the parameter holds
     * the message itself, not a resource id.
     */
    public void showToastLong(String stringId) {
        if (isFinishing() || isDestroyed())
            return;

        Toast toast = Toast.makeText(GlobalContext.getContext(),"",Toast.LENGTH_LONG);
        if (Build.VERSION.SDK_INT > 27) {
            int idMsg = -1;
            try {
                Class<?> clz = Class.forName("com.android.internal.R$id");
                Field field = clz.getField("message");
                field.setAccessible(true);
                idMsg = field.getInt(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (toast.getView() != null) {
                if (idMsg != -1) {
                    TextView titleTextView = toast.getView().
                            findViewById(idMsg);
                    titleTextView.setTextColor(Color.WHITE);
                }
                toast.getView().setBackgroundResource(R.drawable.toast_frame);
                toast.getView().setPadding(30, 30, 30, 30);
            }
        }
        toast.setText(stringId);
        toast.setGravity(Gravity.BOTTOM, 0, 80);
        toast.show();
    }

    /**
     * Same as the two-button overload above, with the given title added.
     */
    public void showCancelMessageDialog(String titleStr, @Nullable String messageStr, @Nullable String
            okButtonTextStr, @Nullable String cancelButtonTextStr, DialogInterface.OnClickListener onOKClickListener,
                                         DialogInterface.OnClickListener onCancelClickListener) {
        if (isFinishing() || isDestroyed())
            return;
        hiddenMessageDialog();
        messageDialog = new AlertDialog.Builder(this).setTitle(titleStr).setPositiveButton
                (okButtonTextStr, onOKClickListener).setCancelable(false)
                .setNegativeButton(cancelButtonTextStr,
                        onCancelClickListener).create();

        messageDialog.setMessage(messageStr);
        messageDialog.show();

        messageDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color
                .parseColor("#2a8cff"));
        messageDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color
                .parseColor("#666666"));
        messageDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
        messageDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);

    }
}
