/*
 * Intro screen that start opens inside StackActivity, with request code 1. getLayoutId picks the
 * layout from the serial number of the stored ring entity. initViews2 then binds the help link and
 * the start button from whichever layout was inflated. Both buttons call finishActivity; the help
 * link first starts FragmentHelp.
 */
package com.mitetro.bhealth.ui.device.view

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.mitetro.bhealth.R
import com.mitetro.bhealth.base.BaseFragment
import com.mitetro.bhealth.ring.utils.StatusBarUtil
import com.mitetro.bhealth.ui.activity.StackActivity
import com.mitetro.bhealth.ui.help.FragmentHelp
import com.mitetro.bhealth.utils.DeviceManage
import com.mitetro.bhealth.utils.IntentUtils
import com.mitetro.bhealth.utils.Utils
import java.util.Locale
import kotlin.jvm.JvmStatic

class FragmentIntro : BaseFragment() {

    /**
     * Both fields are bound only in initViews2, so setListener depends on that call having run
     * first; reading them earlier throws.
     */
    lateinit var tv_more_help: TextView
    lateinit var btn_start: Button

    override fun initViews2(savedInstanceState: Bundle?) {
        StatusBarUtil.setColor(activity, Color.WHITE, 0)
        Utils.lightModel(requireActivity())
        tv_more_help = view!!.findViewById(R.id.tv_more_help)
        btn_start = view!!.findViewById(R.id.btn_start)
    }

    override fun getLayoutId(): Int {
        // The serial is upper-cased with the default locale, so "c11e7…" and "C11E8…" both get
        // fragment_v8_intro. A non-empty serial not starting with C11E, P11E or P11F, such as one
        // starting with Z, gets fragment_v2_intro. A missing entity, an empty sn, or a serial such
        // as "P11F…" or "C11E5…" falls through to fragment_intro.
        val deviceManage = DeviceManage.get()
        val entity = deviceManage.ringEntity
        return if (entity != null && !TextUtils.isEmpty(entity.sn) && entity.sn!!.uppercase(Locale.getDefault())
                .startsWith("C11E7")
        ) {
            R.layout.fragment_v8_intro
        } else if (entity != null && !TextUtils.isEmpty(entity.sn) && entity.sn!!.uppercase(Locale.getDefault())
                .startsWith("C11E8")
        ) {
            R.layout.fragment_v8_intro
        } else if (entity != null && !TextUtils.isEmpty(entity.sn) && entity.sn!!.uppercase(Locale.getDefault())
                .startsWith("C11E8")
        ) {
            R.layout.fragment_v8_intro
        } else if (entity != null && !TextUtils.isEmpty(entity.sn) && !(entity.sn!!.uppercase(Locale.getDefault())
                .startsWith("C11E") || entity.sn!!.uppercase(Locale.getDefault())
                .startsWith("P11E") || entity.sn!!.uppercase(Locale.getDefault())
                .startsWith("P11F"))
        ) {
            R.layout.fragment_v2_intro
        } else {
            R.layout.fragment_intro
        }
    }

    override fun setListener() {
        tv_more_help.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Help is started with request code 1, then finishActivity is called at once,
                // without waiting for that result.
                IntentUtils.startFragmentForResult(this@FragmentIntro, FragmentHelp::class.java, 1)
                this@FragmentIntro.finishActivity()
            }
        })
        btn_start.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@FragmentIntro.finishActivity()
            }
        })
    }

    companion object {

        @JvmStatic
        fun start(fragment: Fragment?) {
            // A null fragment fails at the non-null assertion; FragmentIntro gets no arguments
            // beyond FRAGMENT_NAME.
            StackActivity.launchForResult(fragment!!, FragmentIntro::class.java, null, 1)
        }
    }


}
