/*
 * Common base for the app's fragments. It inflates getLayoutId() with an optional MsgLayout, runs
 * initViews2() then setListener() once the view exists, and keeps a visible flag from lifecycle
 * and hide/show calls. Dialog, progress and toast helpers forward to the host activity cast to
 * BaseActivity, and do nothing when no activity is attached, so the host must be a BaseActivity.
 * onDestroyView closes the ToastUtils alert dialog and the host's message dialog. The finish
 * helpers set a result and end the host.
 */
package com.mitetro.bhealth.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mitetro.bhealth.R;
import com.mitetro.bhealth.utils.ToastUtils;
import com.mitetro.bhealth.widgets.MsgLayout;

public abstract class BaseFragment extends Fragment {
    public abstract int getLayoutId();

    public void initViews2(Bundle savedInstanceState) {}

    public void setListener() {}

    public final String TAG = getClass().getSimpleName();
    /**
     * Holds the host activity captured in onCreate; backStack uses it to finish when there is
     * nothing to pop.
     */
    public Activity mContext;
    /**
     * Set true after onCreate and onResume and when shown, false after onPause and when hidden.
     * For example, a hide transaction sets it false and a later show sets it true again.
     */
    public boolean visible = false;
    public MsgLayout mMsgLayout;

    /**
     * Does nothing unless hasMsgLayout() returned true when the view was created and the layout
     * contains R.id.msgLayout.
     */
    public void showMsgState(MsgLayout.MsgState state) {
        if (mMsgLayout != null) {
            mMsgLayout.show(state);
        }
    }

    public void finishWithCancel() {
        // Skipped once the fragment manager is destroyed; otherwise the host finishes with
        // RESULT_CANCELED and no data.
        if (!getFragmentManager().isDestroyed()) {
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        }
    }

    public void backStack() {
        if(getFragmentManager() == null) return;
        // Pops one back-stack entry if there is any; with an empty stack the host activity
        // finishes instead.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            if (mContext != null)
                mContext.finish();
        }
    }

    public boolean isDetachedFromActivity() {
        // Returns true when not attached or not added, and for a BaseActivity host also when it is
        // finishing or its isDestroy flag is set. Any other host type gets only the first check.
        if (getActivity() == null || !isAdded())
            return true;
        if (getActivity() instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) getActivity();
            if (activity.isFinishing() || activity.isDestroy())
                return true;
        }

        return false;
    }

    public void dismissProgressDialog() {
        if (getActivity() == null)
            return;
        ((BaseActivity) getActivity()).dismissProgressDialog();
    }

    public MsgLayout getMsgLayout() {
        return mMsgLayout;
    }

    /**
     * Subclasses return true to have onCreateView look up R.id.msgLayout; by default mMsgLayout
     * stays null.
     */
    public boolean hasMsgLayout() {
        return false;
    }

    public void hiddenMessageDialog() {
        if (getActivity() == null)
            return;
        ((BaseActivity) getActivity()).hiddenMessageDialog();
    }

    public boolean isMessageDialogShowing() {
        if (getActivity() == null)
            return false;
        return ((BaseActivity) getActivity()).isMessageDialogShowing();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        visible = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false, so the container only supplies layout params and the fragment
        // manager adds the view.
        View rootView = inflater.inflate(getLayoutId(), container, false);
        if (hasMsgLayout()) {
            mMsgLayout = rootView.findViewById(R.id.msgLayout);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the dialogs tied to this view so they do not remain after it is gone.
        ToastUtils.INSTANCE.dismissAlertDialog();
        hiddenMessageDialog();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        visible = !hidden;
    }

    @Override
    public void onPause() {
        super.onPause();
        visible = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        visible = true;
    }

    @Override
    public void onViewCreated(@NonNull View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        // Runs after the view exists, so subclasses can find views there before listeners are
        // attached.
        initViews2(savedInstanceState);
        setListener();
    }

    /**
     * The first argument is passed to the host as the dialog's message; no title is set.
     */
    public void showCancelMessageDialog(@Nullable String titleStr, @Nullable String
            okButtonTextStr, boolean showCancelButton, DialogInterface.OnClickListener onClickListener) {
        if (getActivity() == null)
            return;
        ((BaseActivity) getActivity()).showCancelMessageDialog(titleStr, okButtonTextStr,
                showCancelButton,
                onClickListener);
    }

    public void showMessageDialog(@Nullable String messageStr,
                                  @Nullable String okButtonTextStr, DialogInterface.OnClickListener
                                          onClickListener) {
        if (getActivity() == null)
            return;
        ((BaseActivity) getActivity()).showMessageDialog(messageStr, okButtonTextStr,
                onClickListener);
    }

    public void showProgressDialog(String message) {
        if (getActivity() == null)
            return;
        ((BaseActivity) getActivity()).showProgressDialog(message);
    }

    /**
     * The host shows it as a long toast and skips it while finishing or destroyed.
     */
    public void showToast(String message) {
        if (getActivity() != null)
            ((BaseActivity) getActivity()).showToastLong(message);
    }

    public void finishActivity() {
        if (!getFragmentManager().isDestroyed()) {
            getActivity().finish();
        }
    }

    public void showCancelMessageDialog(@Nullable String messageStr, @Nullable String
            okButtonTextStr, @Nullable String cancelButtonTextStr,
                                        DialogInterface.OnClickListener onOKClickListener,
                                        DialogInterface.OnClickListener onCancelClickListener) {
        if (getActivity() == null)
            return;
        ((BaseActivity) getActivity()).showCancelMessageDialog(messageStr, okButtonTextStr,
                cancelButtonTextStr,
                onOKClickListener, onCancelClickListener);
    }

    /**
     * Resolves the string before delegating; getString needs the fragment to be attached.
     */
    public void showProgressDialog(int titleResId) {
        showProgressDialog(getString(titleResId));
    }

    public void showToast(int msgId) {
        if (getActivity() != null)
            ((BaseActivity) getActivity()).showToastLong(msgId);
    }

    /**
     * Returns true by default; nothing in this class calls it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    public void finishWithResult(Intent data) {
        // The host finishes with RESULT_OK and the given data, unless the fragment manager is
        // already destroyed.
        if (!getFragmentManager().isDestroyed()) {
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    public void showCancelMessageDialog(String titleStr, @Nullable String messageStr, @Nullable String
            okButtonTextStr, @Nullable String cancelButtonTextStr,
                                        DialogInterface.OnClickListener onOKClickListener,
                                        DialogInterface.OnClickListener onCancelClickListener) {
        if (getActivity() == null)
            return;
        ((BaseActivity) getActivity()).showCancelMessageDialog(titleStr, messageStr,
                okButtonTextStr, cancelButtonTextStr,
                onOKClickListener, onCancelClickListener);
    }
}
