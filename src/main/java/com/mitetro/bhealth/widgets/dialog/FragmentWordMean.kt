/*
 * A dialog that explains one health metric, picking its title, body text and tip from the integer
 * "type" argument. onViewCreated styles the views and chooses the strings in a when block, with
 * the spo texts as the default. It shows an external reference link for two types and an
 * edit-profile row for one, then wires the close, edit-profile and link clicks. url is the only
 * state shared between the type selection and the link click handler.
 */
package com.mitetro.bhealth.widgets.dialog

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.mitetro.bhealth.R
import com.mitetro.bhealth.ring.widgets.RichTextView
import com.mitetro.bhealth.ui.me.UserInfoFragment
import com.mitetro.bhealth.ui.web.WebViewActivity
import com.mitetro.bhealth.utils.IntentUtils
import com.mitetro.bhealth.utils.Log
import com.mitetro.bhealth.utils.ViewHelper
import com.mitetro.bhealth.utils.getColorCompat
import com.mitetro.bhealth.widgets.MeanScrollView

class FragmentWordMean : BaseDialog() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_mean
    }

    /**
     * Stays empty unless type is 9 or 10; the link click passes it to WebViewActivity unchanged.
     */
    var url: String = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.i("TAG", "onViewCreated")
        Log.i(TAG, "--->${dialog?.window?.decorView?.height}")
        // Lets a tap outside the content close the dialog, just as iv_close does.
        dialog?.setCanceledOnTouchOutside(true)
        ViewHelper.setCornerRadius(
            requireView().findViewById<MeanScrollView>(R.id.scrollView),
            15,
            getColorCompat(R.color.color_56A3BD),
            2f
        )
        ViewHelper.addShapeToView(
            requireView().findViewById<TextView>(R.id.tv_link),
            0,
            1,
            getColorCompat(R.color.color_56A3BD)
        )
        // title is a string resource id, applied later with setText(Int). content and tip are
        // resolved strings because they pass through RichTextView.ToDBC first.
        var title = R.string.spo_mean_title
        var content = resources.getString(R.string.spo_mean_content)
        var tip = resources.getString(R.string.spo_mean_tip)
        // requireArguments throws if the dialog was created without an arguments bundle. A missing
        // "type" key reads as 0, and 0 or any value outside 1..10 keeps the spo texts.
        when (requireArguments().getInt("type", 0)) {

            1 -> {
                title = R.string.odi_mean_title
                content = getString(R.string.odi_mean_content)
                tip = getString(R.string.odi_mean_tip)
            }
            2 -> {
                title = R.string.pr_mean_title
                content = getString(R.string.pr_mean_content)
                tip = getString(R.string.pr_mean_tip)
            }
            3 -> {
                title = R.string.spo_area_mean_title
                content = getString(R.string.spo_area_mean_content)
                tip = getString(R.string.spo_area_mean_tip)
            }
            4 -> {
                title = R.string.sleep_duration_mean_title
                content = getString(R.string.sleep_duration_mean_content)
                tip = getString(R.string.sleep_duration_mean_tip)
            }
            5 -> {
                title = R.string.sleep_area_mean_title
                content = getString(R.string.sleep_area_mean_content)
                tip = getString(R.string.sleep_area_mean_tip)
            }
            6 -> {
                title = R.string.hr_mean_title
                content = getString(R.string.hr_mean_content)
                tip = getString(R.string.hr_mean_tip)
            }
            7 -> {
                title = R.string.finger_temperature_title
                content = getString(R.string.finger_temperature_content)
                tip = getString(R.string.finger_temperature_tip)
            }
            8 -> {
                title = R.string.calorie_mean_title
                content = getString(R.string.calorie_mean_content)
                tip = getString(R.string.calorie_mean_tip)
            }
            // Types 9 and 10 are the only ones that fill and show tv_link and set url. For other
            // types this method leaves tv_link's text and visibility as the layout declares.
            9 -> {
                title = R.string.blood_pressure_mean_title
                content = getString(R.string.blood_pressure_mean_content)
                tip = getString(R.string.blood_pressure_mean_tip)
                requireView().findViewById<TextView>(R.id.tv_link).text =
                    getText(R.string.blood_pressure_mean_link)
                requireView().findViewById<TextView>(R.id.tv_link).visibility = View.VISIBLE
                url = "https://www.heart.org/en/health-topics/high-blood-pressure/understanding-blood-pressure-readings"
            }
            10 -> {
                title = R.string.ecg_mean_title
                content = getString(R.string.ecg_mean_content)
                tip = getString(R.string.ecg_mean_tip)
                requireView().findViewById<TextView>(R.id.tv_link).text =
                    getText(R.string.ecg_mean_link)
                requireView().findViewById<TextView>(R.id.tv_link).visibility = View.VISIBLE
                url = "https://www.heart.org/en/health-topics/heart-attack/diagnosing-a-heart-attack/electrocardiogram-ecg-or-ekg"
            }
        }
        // The edit-profile row is shown only for type 8, the calorie texts. It is hidden with GONE
        // for every other type, so it takes no space.
        if (requireArguments().getInt("type", 0) == 8) {
            requireView().findViewById<LinearLayout>(R.id.ll_to_edit_info).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_to_edit_info).visibility = View.GONE
        }
        requireView().findViewById<TextView>(R.id.tv_title).setText(title)
        requireView().findViewById<TextView>(R.id.tv_content).text = RichTextView.ToDBC(content)
        // tv_tip goes through RichTextView.setColorText rather than a plain text assignment,
        // unlike tv_content.
        requireView().findViewById<RichTextView>(R.id.tv_tip).setColorText(RichTextView.ToDBC(tip))
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        // Closes this dialog first, then opens UserInfoFragment through IntentUtils using the
        // fragment's context.
        requireView().findViewById<LinearLayout>(R.id.ll_to_edit_info).setOnClickListener {
            dismiss()
            IntentUtils.startFragment(requireContext(), UserInfoFragment::class.java)
        }

        requireView().findViewById<TextView>(R.id.tv_link).setOnClickListener {
            WebViewActivity.launch(requireActivity(), url, "")
        }
    }
}
