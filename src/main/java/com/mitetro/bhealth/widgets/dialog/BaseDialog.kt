/*
 * Base for dialog fragments shown centred at 85% of the display width. Its lifecycle matches the
 * bottom-sheet base: the layout id is inflated, then initData runs before setListener. show()
 * resets the private shown flags by reflection and adds the fragment with a commit that tolerates
 * saved state. dismiss() only acts while the fragment is added.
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

abstract class BaseDialog : DialogFragment() {
    val TAG = javaClass.simpleName

    override fun dismiss() {
        // Dismissing a fragment that is not added does nothing.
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
        // A layout id of 0 falls back to the superclass view.
        return if (getLayoutId() != 0) {
            inflater.inflate(getLayoutId(), container, false)
        } else {
            super.onCreateView(inflater, container, savedInstanceState)
        }
    }

    override fun onStart() {
        super.onStart()
        // Every step is null-safe, so without a dialog window nothing changes.
        val window = dialog?.window
        window?.setGravity(Gravity.CENTER)
        val params = window?.attributes
        // On a 1080-pixel-wide display the width becomes 918.
        params?.width = (resources.displayMetrics.widthPixels * 0.85f).toInt()
        window?.attributes = params
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initData runs first so setListener can rely on what it set up.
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
        // If reflection fails, the stack trace is printed and the fragment is still added below.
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
        // Does not throw if the manager has already saved its state.
        fragmentTransaction.commitAllowingStateLoss()
    }
}
