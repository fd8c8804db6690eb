/*
 * Plays a bundled intro video with the screen kept awake, in one of two modes chosen by the
 * boolean "help" extra. Without the extra, reaching the end of the video or tapping skip opens
 * WelcomeActivity. With it, completion does nothing and skip just closes this screen, returning to
 * whatever launched it.
 */
package com.mitetro.bhealth.ui.splash.view

import android.content.ContentResolver
import android.net.Uri
import android.os.Bundle
import android.view.WindowManager

import com.mitetro.bhealth.R
import com.mitetro.bhealth.base.BaseActivity
import com.mitetro.bhealth.ring.utils.StatusBarUtil
import com.mitetro.bhealth.utils.IntentUtils

import kotlinx.android.synthetic.main.activity_intro_play.*

class IntroPlayActivity: BaseActivity(){
    // Defaults to false, so a launch without extras takes the first-run path to WelcomeActivity.
    private var help = false
    override fun getLayoutId(): Int {
        return R.layout.activity_intro_play
    }

    override fun initViews(savedInstanceState: Bundle?) {
        StatusBarUtil.setTransparent(this)
        val bundle = intent.extras
        if (bundle != null) {
            help = bundle.getBoolean("help", false)
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        val uriPath = "${ContentResolver.SCHEME_ANDROID_RESOURCE}://${packageName}/${R.raw.intro_play_video}"
        video_view.setVideoURI(Uri.parse(uriPath))
        video_view.requestFocus()
        video_view.setOnCompletionListener {
            if (!help) {
                IntentUtils.startActivityF(this, WelcomeActivity::class.java)
            }
        }
        // Playback starts only once the media is prepared, because starting earlier has nothing
        // loaded to play.
        video_view.setOnPreparedListener {
            it.start()
        }
        if (help) {
            fl_skip.setOnClickListener {
                finish()
            }
        } else {
            fl_skip.setOnClickListener {
                IntentUtils.startActivityF(this, WelcomeActivity::class.java)
            }
        }
    }

    override fun onDestroy() {
        // Releases the player and removes the keep-awake flag before the window goes away.
        video_view.suspend()
        video_view.stopPlayback()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)


        super.onDestroy()
    }
}
