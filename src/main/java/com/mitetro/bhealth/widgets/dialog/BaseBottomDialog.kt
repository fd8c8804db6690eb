/*
 * Base for dialog fragments that open at the bottom edge at full display width. A subclass
 * supplies a layout id, which onCreateView inflates. onViewCreated then runs initData before
 * setListener, so listener code can use views prepared in initData. show() adds the fragment with
 * a commit that tolerates saved state, and dismiss() only acts while the fragment is added.
 */
package com.mitetro.bhealth.widgets.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.mitetro.bhealth.R

abstract class BaseBottomDialog : DialogFragment() {
    /**
     * Holds the runtime subclass's simple name, used as the fragment tag by show(fm).
     */
    val TAG = javaClass.simpleName

    override fun dismiss() {
        // Dismissing a fragment that is not added does nothing; dismissAllowingStateLoss does not
        // throw if the host has already saved its state.
        if (isAdded) {
            dismissAllowingStateLoss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.BaseDialogFragment)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A layout id of 0 means the subclass has no layout, so the superclass view is used.
        return if (getLayoutId() != 0) {
            inflater.inflate(getLayoutId(), container, false)
        } else {
            super.onCreateView(inflater, container, savedInstanceState)
        }
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        // With no dialog window, the window is left unstyled.
        if (window != null) {
            window.setWindowAnimations(R.style.menu_animation)
            window.setGravity(Gravity.BOTTOM)
            val params = window.attributes
            // Sets the width in pixels to the display width, so the sheet spans the screen.
            params.width = resources.displayMetrics.widthPixels
            window.attributes = params
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData(savedInstanceState)
        setListener()
    }

    abstract fun getLayoutId(): Int

    open fun initData(savedInstanceState: Bundle?) {}

    open fun setListener() {}

    fun show(fm: FragmentManager) {
        show(fm, TAG)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        var dismissed = false
        var shownByMe = false
        // Because the superclass show is not called, its private mDismissed and mShownByMe flags
        // are set to false here by reflection. If a field is missing or cannot be set, the error
        // is printed and the fragment is still added.
        try {
            @SuppressLint("PrivateApi") val dialogFragmentClass =
                Class.forName("androidx.fragment.app.DialogFragment")

            val mDismissField = dialogFragmentClass.getDeclaredField("mDismissed")
            mDismissField.isAccessible = true
            mDismissField[this] = dismissed

            val mShownByMeField = dialogFragmentClass.getDeclaredField("mShownByMe")
            mShownByMeField.isAccessible = true
            mShownByMeField[this] = shownByMe
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val fragmentTransaction = manager.beginTransaction()
        fragmentTransaction.add(this, tag)
        // Unlike commit, commitAllowingStateLoss does not throw when the manager has already saved
        // its state.
        fragmentTransaction.commitAllowingStateLoss()
    }

    /**
     * Callback through which subclass dialogs hand the chosen value of type T back to their
     * caller.
     */
    fun interface OnMenuItemClickListener<T> {
        fun onMenuItemClick(t: T)
    }
}
