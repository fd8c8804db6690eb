/*
 * Hosts any Fragment class inside one container activity. The launch helpers store the fragment's
 * class name in the extras under FRAGMENT_NAME. initViews reads that name back, creates the class
 * by reflection and adds it to frag_container, passing the whole extras bundle as its arguments.
 * The created instance is kept in fragment so that onKeyDown can give a BaseFragment first say on
 * key events. The helpers differ only in what starts the activity (an activity or a fragment) and
 * in whether a result is requested.
 */
package com.mitetro.bhealth.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import androidx.fragment.app.Fragment
import com.mitetro.bhealth.R
import com.mitetro.bhealth.base.BaseActivity
import com.mitetro.bhealth.base.BaseFragment

class StackActivity : BaseActivity() {


    override fun getLayoutId(): Int {
        return R.layout.activity_stack
    }

    override fun initViews(savedInstanceState: Bundle?) {
        if (intent != null) {
            // A missing or empty name leaves frag_container empty.
            val icClassName = intent.getStringExtra(FRAGMENT_NAME)
            if (!TextUtils.isEmpty(icClassName)) {
                // Instantiate the fragment named in the intent and host it in this activity
                val classType = Class.forName(icClassName!!)
                fragment = (classType.newInstance() as Fragment).apply {
                    // The arguments get every extra, FRAGMENT_NAME included, so the fragment sees
                    // the caller's bundle plus that key.
                    arguments = intent.extras
                    supportFragmentManager.beginTransaction()
                        .add(R.id.frag_container, this, javaClass.simpleName)
                        .commitAllowingStateLoss()
                }

            }
        }
    }

    var fragment: Fragment? = null

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (fragment is BaseFragment) {
            val f = fragment as BaseFragment
            // If the fragment returns false, the && stops there and super.onKeyDown never runs, so
            // the activity's default handling is skipped.
            f.onKeyDown(keyCode, event) && super.onKeyDown(keyCode, event)
        } else super.onKeyDown(keyCode, event)
    }

    companion object {

        const val FRAGMENT_NAME = "fragmentName"

        fun launch(activity: BaseActivity, bFragment: Class<out Fragment>, bundle: Bundle?) {
            // A bundle passed by the caller is changed in place, because FRAGMENT_NAME is written
            // into that same object.
            val b = if (bundle == null) Bundle() else bundle
            b.putString(FRAGMENT_NAME, bFragment.name)
            activity.startActivity(StackActivity::class.java, b)
        }

        /**
         * The intent is started through the fragment, so the result comes back to that fragment's
         * onActivityResult with requestCode.
         */
        fun launchForResult(
            fragment: Fragment,
            bFragment: Class<out Fragment>,
            bundle: Bundle?,
            requestCode: Int
        ) {
            val b = bundle ?: Bundle()
            val activity = fragment.activity
            b.putString(FRAGMENT_NAME, bFragment.name)
            val intent = Intent()
            // Fails at the assertion if the fragment is not attached to an activity.
            intent.setClass(activity!!, StackActivity::class.java)
            intent.putExtras(b)
            fragment.startActivityForResult(intent, requestCode)
        }


        /**
         * Builds the same intent as launchForResult but asks for no result.
         */
        fun launch(fragment: Fragment, bFragment: Class<out Fragment>, bundle: Bundle?) {
            val b = if (bundle == null) Bundle() else bundle
            val activity = fragment.activity
            b.putString(FRAGMENT_NAME, bFragment.name)
            val intent = Intent()
            intent.setClass(activity!!, StackActivity::class.java)
            intent.putExtras(b)
            fragment.startActivity(intent)
        }
    }


}
