/*
 * Shows one page of a step-by-step ring help guide and moves between pages by starting a new
 * instance of itself with a neighbouring step number, then finishing the current one. Three values
 * drive every page: type picks the guide (0 for wearing, 1 for charging), step picks the page, and
 * addDevice marks the flow reached while adding a ring. initViews2 reads them from saved state or
 * arguments, and initTips fills the page from them. The next button, the title-bar icons and the
 * Back key then decide which page or screen follows. onSaveInstanceState writes the same three
 * keys, so a recreated page shows the same step.
 */
package com.mitetro.bhealth.ui.help

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.mitetro.bhealth.R
import com.mitetro.bhealth.base.BaseFragment
import com.mitetro.bhealth.ring.utils.StatusBarUtil
import com.mitetro.bhealth.ui.device.view.FragmentPairFinish
import com.mitetro.bhealth.ui.device.view.FragmentSearchRing
import com.mitetro.bhealth.utils.IntentUtils
import com.mitetro.bhealth.utils.Log
import com.mitetro.bhealth.utils.Utils
import com.mitetro.bhealth.utils.getColorCompat
import com.mitetro.bhealth.widgets.TitleBar

class FragmentChargeAndWearHelp : BaseFragment() {
    /**
     * Guide selector: 0 is the wear guide with steps 0 to 4, and 1 is the charge guide with steps
     * 0 to 3; any other value leaves the inflated layout unchanged.
     */
    var type = 0
    /**
     * Zero-based page index within the guide; it changes only just before it is written into the
     * bundle for the next or previous page.
     */
    var step = 0
    /**
     * True when the guide runs inside the add-ring flow, where the back icon is hidden on early
     * pages and the last page leads to pairing or ring search instead of closing.
     */
    var addDevice = false
    override fun getLayoutId(): Int {
        return R.layout.fragment_charge_and_wear_help
    }

    override fun initViews2(savedInstanceState: Bundle?) {
        StatusBarUtil.setColor(activity, getColorCompat(R.color.color_E6F1F5),0)
        Utils.lightModel(requireActivity())
        // Saved state takes priority over arguments, so a recreated page keeps its step; keys
        // missing from the chosen bundle fall back to type 0, step 0 and addDevice false.
        if (savedInstanceState!=null) {
            step = savedInstanceState.getInt("step", 0)
            type = savedInstanceState.getInt("type", 0)
            addDevice = savedInstanceState.getBoolean("add_device", addDevice)
        }
        else if (arguments != null) {
            step = requireArguments().getInt("step", 0)
            type = requireArguments().getInt("type", 0)
            addDevice = requireArguments().getBoolean("add_device", addDevice)
        }
        Log.i(TAG, "initView()--->type:$type step:$step addDevice:$addDevice")
        initTips()
    }

    /**
     * Sets the title, body text, picture and title-bar icons for the current type and step; a step
     * outside the listed cases keeps only the title-bar settings made before the step switch.
     */
    private fun initTips() {
        when (type) {
            0 -> {
                requireView().findViewById<TitleBar>(R.id.titleBar).centerTitle = if (addDevice) getString(R.string.add_ring_use_help_title) else getString(R.string.ring_use_help_title)
                requireView().findViewById<TitleBar>(R.id.titleBar).setRightIvSrc(R.drawable.btn_next_gray)
                when (step) {
                    0 -> {
                        // In the add-ring flow the first wear page hides the back icon, so the
                        // user leaves it through the next button or the Back key.
                        if (addDevice) {
                            requireView().findViewById<TitleBar>(R.id.titleBar).leftIv.visibility = View.INVISIBLE
                            requireView().findViewById<TextView>(R.id.tv_wear_tip).text = getText(R.string.incorrect_wear)
                        }
                        requireView().findViewById<TextView>(R.id.tv_title).setText(R.string.how_to_wear_tip0)
                        requireView().findViewById<TextView>(R.id.tv_content).setText(R.string.how_to_wear_tip1)
                        requireView().findViewById<ImageView>(R.id.iv).setImageResource(R.drawable.how_to_wear_0)
                    }
                    1 -> {
                        if (addDevice) {
                            requireView().findViewById<TextView>(R.id.tv_wear_tip).text = getText(R.string.incorrect_wear)
                        }
                        requireView().findViewById<TextView>(R.id.tv_title).setText(R.string.how_to_wear_tip0)
                        requireView().findViewById<TextView>(R.id.tv_content).setText(R.string.how_to_wear_tip2)
                        requireView().findViewById<ImageView>(R.id.iv).setImageResource(R.drawable.how_to_wear_1)
                    }
                    2 -> {
                        requireView().findViewById<TextView>(R.id.tv_title).setText(R.string.how_to_wear_tip3)
                        requireView().findViewById<TextView>(R.id.tv_content).setText(R.string.how_to_wear_tip4)
                        requireView().findViewById<ImageView>(R.id.iv).setImageResource(R.drawable.how_to_wear_3)
                    }
                    3 -> {
                        requireView().findViewById<TextView>(R.id.tv_title).setText(R.string.how_to_wear_tip3)
                        requireView().findViewById<TextView>(R.id.tv_content).setText(R.string.how_to_wear_tip5)
                        requireView().findViewById<ImageView>(R.id.iv).setImageResource(R.drawable.how_to_wear_2)
                    }
                    4 -> {
                        // On the last wear page the right arrow is hidden and the button shows the
                        // done text, because the next handler does not advance past step 4.
                        requireView().findViewById<TitleBar>(R.id.titleBar).rightIv.visibility = View.INVISIBLE
                        requireView().findViewById<TextView>(R.id.tv_title).setText(R.string.how_to_wear_tip3)
                        requireView().findViewById<TextView>(R.id.tv_content).setText(R.string.how_to_wear_tip5)
                        requireView().findViewById<ImageView>(R.id.iv).setImageResource(R.drawable.how_to_wear_4)
                        requireView().findViewById<Button>(R.id.btn_next).text = getString(R.string.monitor_temperature_done)
                    }
                }
            }
            1 -> {
                requireView().findViewById<TitleBar>(R.id.titleBar).setRightIvSrc(R.drawable.btn_next_gray)
                // The add-ring flow hides the back icon here for every step, and steps 2 and 3
                // make it visible again, so only steps 0 and 1 lack it.
                if (addDevice) {
                    requireView().findViewById<TitleBar>(R.id.titleBar).centerTitle = getString(R.string.add_ring_charge_help_title)
                    requireView().findViewById<TitleBar>(R.id.titleBar).leftIv.visibility = View.INVISIBLE
                    requireView().findViewById<TextView>(R.id.tv_title).text = getString(R.string.add_ring_charge_help_sub_title)
                }
                else {
                    requireView().findViewById<TitleBar>(R.id.titleBar).centerTitle = getString(R.string.ring_charge_help_title)
                    requireView().findViewById<TextView>(R.id.tv_title).text=getString(R.string.how_to_charge_tip0)
                }
                when (step) {
                    0 -> {
                        requireView().findViewById<TextView>(R.id.tv_content).text=getString(R.string.how_to_charge_tip1)
                        requireView().findViewById<ImageView>(R.id.iv).setImageResource(R.drawable.how_to_charge_0)
                    }
                    1 -> {
                        requireView().findViewById<TextView>(R.id.tv_content).text=getString(R.string.how_to_charge_tip2)
                        requireView().findViewById<ImageView>(R.id.iv).setImageResource(R.drawable.how_to_charge_1)
                    }
                    2 -> {
                        requireView().findViewById<TitleBar>(R.id.titleBar).leftIv.visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_content).text=getString(R.string.how_to_charge_tip3)
                        requireView().findViewById<ImageView>(R.id.iv).setImageResource(R.drawable.how_to_charge_2)
                    }
                    3 -> {
                        requireView().findViewById<TitleBar>(R.id.titleBar).leftIv.visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_content).text=getString(R.string.how_to_charge_tip4)
                        requireView().findViewById<ImageView>(R.id.iv).setImageResource(R.drawable.how_to_charge_3)
                        // Step 3 is the final page only outside the add-ring flow; the done label
                        // set here is what the next handler compares against to stop advancing.
                        if (!addDevice) {
                            requireView().findViewById<TitleBar>(R.id.titleBar).rightIv.visibility = View.INVISIBLE
                            requireView().findViewById<Button>(R.id.btn_next).text = getString(R.string.monitor_temperature_done)
                        }
                    }
                }
            }
        }
    }

    /**
     * Step 0, the last wear page and the last charge page outside the add-ring flow close instead
     * of stepping back, so Back on wear step 4 closes rather than returning to step 3. Any other
     * page starts a new instance with step minus one and is then finished; for example, wear step
     * 2 starts step 1.
     */
    private fun backToPreviousPage() {
        if (step == 0 || type == 0 && step == 4 || type == 1 && !addDevice && step == 3) {
            finishActivity()
            return
        }
        val context: Context = requireContext()
        val bundle = Bundle()
        bundle.putInt("type", type)
        // The pre-decrement stores the new step in both the field and the bundle.
        bundle.putInt("step", --step)
        bundle.putBoolean("add_device", addDevice)
        IntentUtils.startFragment(context, FragmentChargeAndWearHelp::class.java, bundle)
        finishActivity()
    }

    override fun setListener() {
        // The right arrow replays a click on btn_next, so both controls share one forward path.
        requireView().findViewById<TitleBar>(R.id.titleBar).setOnTitleBarListener(object : TitleBar.OnTitleBarListener {
            override fun onLeftIvClick() {
                backToPreviousPage()
            }

            override fun onRightIvClick() {
                requireView().findViewById<Button>(R.id.btn_next)?.performClick()
            }
        })
        // Every branch ends in finishActivity(), so each page lasts only until the user moves on;
        // the branches decide only what is started first.
        requireView().findViewById<Button>(R.id.btn_next)?.setOnClickListener {
            Log.i(TAG, "click--->type:$type step:$step addDevice:$addDevice")
            if (type == 0) {
                // In the add-ring wear guide, step 1 is the last page shown: next goes to
                // FragmentPairFinish instead of step 2.
                if (addDevice && step == 1) {
                    IntentUtils.startFragment(requireContext(), FragmentPairFinish::class.java)
                }
                else if (step != 4) {
                    val context: Context = requireContext()
                    val bundle = Bundle()
                    bundle.putInt("type", type)
                    bundle.putInt("step", ++step)
                    bundle.putBoolean("add_device", addDevice)
                    IntentUtils.startFragment(context, FragmentChargeAndWearHelp::class.java, bundle)
                }
            } else if (type == 1) {
                // Leaving the first charge page in the add-ring flow sets the hosting activity's
                // result to RESULT_OK before the activity is finished.
                if (addDevice && step == 0) {
                    activity?.setResult(Activity.RESULT_OK)
                }
                if (addDevice && step == 3) {
                    IntentUtils.startFragment(requireContext(), FragmentSearchRing::class.java)
                } else if (!requireView().findViewById<Button>(R.id.btn_next).text.toString().equals(getString(R.string.monitor_temperature_done), ignoreCase = true)) {
                    val context: Context = requireContext()
                    val bundle = Bundle()
                    bundle.putInt("type", type)
                    bundle.putInt("step", ++step)
                    bundle.putBoolean("add_device", addDevice)
                    IntentUtils.startFragment(context, FragmentChargeAndWearHelp::class.java, bundle)
                }
            }
            finishActivity()
        }
    }

    /**
     * Writes the same keys that initViews2 reads back, so a recreated page restores its guide and
     * step.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("type", type)
        outState.putInt("step", step)
        outState.putBoolean("add_device", addDevice)
        super.onSaveInstanceState(outState)
    }

    /**
     * Back is routed through backToPreviousPage and false is returned afterwards; other keys go to
     * the base class.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToPreviousPage()
            false
        } else {
            super.onKeyDown(keyCode, event)
        }
    }
}
