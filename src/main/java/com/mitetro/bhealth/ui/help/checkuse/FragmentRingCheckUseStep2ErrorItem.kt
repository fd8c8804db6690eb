/*
 * One page of a step-two result pager: fills a step label, a colored result text and a tip, and
 * loops the matching bundled video, all chosen by the "position" argument from newInstance.
 * Playback is stopped when the view is destroyed.
 */
package com.mitetro.bhealth.ui.help.checkuse

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.TextView
import android.widget.VideoView
import com.mitetro.bhealth.R
import com.mitetro.bhealth.base.BaseFragment

class FragmentRingCheckUseStep2ErrorItem : BaseFragment() {
    override fun getLayoutId() = R.layout.fragment_ring_checkuse_step2_error_item

    /**
     * Stays 1 only when there are no arguments; with arguments but no "position" key, getInt
     * yields 0.
     */
    private var position = 1
    private var uri = ""

    override fun initViews2(bundle: Bundle?) {
        Log.i(TAG, "onViewCreated")
        arguments?.let {
            position = it.getInt("position")
        }
        // Position 0 pairs tip16 and tip17 in #14942F with tip2 and the first intro video; every
        // other position pairs tip13 and tip14 in #FF0000 with tip5 and the second video.
        if (position == 0) {
            requireView().findViewById<TextView>(R.id.tv_step).setText(R.string.check_use_tip16)
            requireView().findViewById<TextView>(R.id.tv_res).setText(R.string.check_use_tip17)
            requireView().findViewById<TextView>(R.id.tv_res).setTextColor(Color.parseColor("#14942F"))
            requireView().findViewById<TextView>(R.id.tv_tip).setText(R.string.check_use_tip2)
            uri =
                    "android.resource://" + activity!!.packageName + "/" + R.raw.check_use_intro0
        } else {

            requireView().findViewById<TextView>(R.id.tv_step).setText(R.string.check_use_tip13)
            requireView().findViewById<TextView>(R.id.tv_res).setText(R.string.check_use_tip14)
            requireView().findViewById<TextView>(R.id.tv_res)
                    .setTextColor(Color.parseColor("#FF0000"))
            requireView().findViewById<TextView>(R.id.tv_tip).setText(R.string.check_use_tip5)
            uri =
                    "android.resource://" + activity!!.packageName + "/" + R.raw.check_use_intro1

        }
        // The URI is set after the branch, so both cases share one load and one prepared listener;
        // the video loops once it is prepared.
        requireView().findViewById<VideoView>(R.id.video_view).setVideoURI(Uri.parse(uri))
        requireView().findViewById<VideoView>(R.id.video_view).setOnPreparedListener {
            it.isLooping = true
            it.start()
        }
    }

    override fun onDestroyView() {
        Log.i(TAG, "onDestroyView()")
        if (requireView().findViewById<VideoView>(R.id.video_view).isPlaying) {
            requireView().findViewById<VideoView>(R.id.video_view).stopPlayback()
        }
        super.onDestroyView()
    }

    companion object {
        fun newInstance(position: Int): FragmentRingCheckUseStep2ErrorItem {
            val fragment = FragmentRingCheckUseStep2ErrorItem()
            val args = Bundle()
            args.putInt("position", position)
            fragment.arguments = args
            return fragment
        }
    }
}
