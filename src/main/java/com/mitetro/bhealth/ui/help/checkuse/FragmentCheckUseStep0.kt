/*
 * One intro page: shows a tip and loops a bundled raw video, both chosen by the "pos" argument
 * given through newInstance, and stops playback when the view is destroyed.
 */
package com.mitetro.bhealth.ui.help.checkuse

import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import android.widget.VideoView
import com.mitetro.bhealth.R
import com.mitetro.bhealth.base.BaseFragment

class FragmentCheckUseStep0 : BaseFragment() {
    override fun getLayoutId() = R.layout.fragment_ring_check_use_step0

    override fun initViews2(bundle: Bundle?) {
        arguments?.let {
            // A pos of 0 selects the first tip and video; any other value selects the second.
            // Without arguments neither is set, and the video stays empty.
            if (it.getInt("pos", 0) == 0) {
                requireView().findViewById<TextView>(R.id.tv_tip).setText(R.string.check_use_tip2)
                requireView().findViewById<VideoView>(R.id.video_view).setVideoURI(
                        Uri.parse("android.resource://" + activity!!.packageName + "/" + R.raw.check_use_intro0)
                )
            } else {
                requireView().findViewById<TextView>(R.id.tv_tip).setText(R.string.check_use_tip5)
                requireView().findViewById<VideoView>(R.id.video_view).setVideoURI(
                        Uri.parse("android.resource://" + activity!!.packageName + "/" + R.raw.check_use_intro1)
                )
            }
            // Playback starts once the video is prepared and repeats until the view is destroyed.
            requireView().findViewById<VideoView>(R.id.video_view).setOnPreparedListener {
                it.isLooping = true
                it.start()
            }
        }
    }

    override fun onDestroyView() {
        if (requireView().findViewById<VideoView>(R.id.video_view).isPlaying) {
            requireView().findViewById<VideoView>(R.id.video_view).stopPlayback()
        }
        super.onDestroyView()
    }

    companion object {
        fun newInstance(pos: Int): FragmentCheckUseStep0 {
            val args = Bundle()
            args.putInt("pos", pos)
            val fragment = FragmentCheckUseStep0()
            fragment.arguments = args
            return fragment
        }
    }

}
