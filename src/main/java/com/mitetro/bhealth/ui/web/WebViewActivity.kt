/*
 * Shows a web page given by URL in a WebView built at runtime, titled by a type string. launch
 * puts the URL, type and finish flag in the intent. initViews reads them back from the intent, or
 * from the saved state on re-creation, then builds the view. A looping progress animation runs
 * until CustomWebViewClient's onPageFinished cancels it and hides the bar. destroy stops the
 * animator, destroys the WebView and empties its container before handing off to BaseActivity.
 */
package com.mitetro.bhealth.ui.web

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.net.http.SslError
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout

import com.mitetro.bhealth.R
import com.mitetro.bhealth.base.BaseActivity
import com.mitetro.bhealth.ring.utils.StatusBarUtil
import com.mitetro.bhealth.utils.InputUtils
import com.mitetro.bhealth.utils.Log
import com.mitetro.bhealth.utils.Utils
import com.mitetro.bhealth.utils.getColorCompat
import com.mitetro.bhealth.widgets.TitleBar
import kotlinx.android.synthetic.main.activity_web_view.*

/**
 * 使用android原始的webview
 */
class WebViewActivity : BaseActivity() {

    // Must be non-null by the time initWebView runs, because it is loaded with a non-null
    // assertion.
    private var mUrl: String? = null
    var mWebView: WebView? = null
    private var mProgressAnimator: ValueAnimator? = null
    private var mType: String? = null
    // Carried through launch, the intent and the saved state; launch always sets it to false.
    private var mIsFinish: Boolean = false

    // Keeps every navigation inside this WebView and stops the progress animation once a page
    // finishes.
    inner class CustomWebViewClient : WebViewClient() {
        /**
         * Loads the URL into the same view and returns true, so links are not handed to another
         * app. mWebView is already set here, because this client is attached only after the view
         * is created.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            mWebView!!.setBackgroundColor(resources.getColor(R.color.transparent))
            view.loadUrl(url)
            Log.d(TAG, String.format("%s", url))
            return true
        }
        /**
         * Any SSL error cancels the load, so a page with a certificate problem is not shown.
         */
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            Log.d(TAG, "onReceivedSslError")
            handler.cancel()
        }
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // A page can finish after the activity is destroyed; returning early avoids touching
            // its views then.
            if (isDestroy)
                return
            cancelProgressAnimator()
            progress_pb.visibility = View.GONE
        }
    }

    // Returns RESULT_OK to the caller with an empty extras bundle.
    fun finishActivity() {
        val intent = Intent()
        intent.putExtras(Bundle())
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    // The null check makes this safe to call repeatedly, which happens before each new animation
    // and again in destroy.
    private fun cancelProgressAnimator() {
        if (mProgressAnimator != null) {
            mProgressAnimator!!.cancel()
            mProgressAnimator = null
        }
    }

    override fun setListener() {
        titleBar.setOnTitleBarListener(object : TitleBar.OnTitleBarListener {
            override fun onLeftIvClick() {
                super.onLeftIvClick()
                Log.d(TAG, "TitleBar onLeftIvClick")
                if (isDestroy) {
                    Log.d(TAG, "Activity is destory")
                    return
                }

                finishActivity()
            }

            override fun onRightIvClick() {
                super.onRightIvClick()
                InputUtils.isWeChatAvailable(this@WebViewActivity)
            }
        })
    }

    private fun initWebView() {
        startProgressBarAnimator()

        // "disclaimer" and "privacy_policy" match ignoring case, "register" only exactly. Any
        // other non-empty type leaves the title unchanged, so "Register" sets no title.
        if ("disclaimer".equals(mType, ignoreCase = true)) {
            titleBar.setCenterTitle(getString(R.string.user_agreement_title))
        } else if ("privacy_policy".equals(mType, ignoreCase = true)) {
            titleBar.setCenterTitle(getString(R.string.privacy_policy_title))
        } else if ("register" == mType) {
            titleBar.setCenterTitle(getString(R.string.register_account))
        } else if (TextUtils.isEmpty(mType)) {
            titleBar.setCenterTitle("")
        }

        // Created in code and added to webView_ll, so destroy can remove it. The container uses a
        // hardware layer and the WebView a software layer.
        mWebView = WebView(this)
        mWebView?.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        webView_ll.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        mWebView?.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        mWebView?.setOverScrollMode(View.OVER_SCROLL_NEVER)
        webView_ll.addView(mWebView)
        mWebView?.settings?.javaScriptEnabled = true
        mWebView?.settings?.javaScriptCanOpenWindowsAutomatically = true
        mWebView?.settings?.cacheMode = WebSettings.LOAD_DEFAULT
        mWebView?.webViewClient = CustomWebViewClient()
        mWebView?.loadUrl(mUrl!!)
    }

    private fun startProgressBarAnimator() {
        cancelProgressAnimator()

        // Counts from 0 to 90 over 5000 ms and repeats indefinitely, so the bar never reaches 100.
        // Under the default easing it shows 45 at 2500 ms, then drops back to 0 each cycle until
        // the page finishes.
        mProgressAnimator = ValueAnimator.ofInt(0, 90)
        mProgressAnimator?.duration = 5000
        mProgressAnimator?.repeatCount = ValueAnimator.INFINITE
        mProgressAnimator?.addUpdateListener { animation ->
            val animatedValue = animation.animatedValue as Int
            progress_pb.progress = animatedValue
        }
        mProgressAnimator?.start()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_web_view
    }

    override fun initViews(savedInstanceState: Bundle?) {
        Log.d(TAG, "initViews")
        StatusBarUtil.setColor(this, getColorCompat(R.color.color_E6F1F5), 0)
        Utils.lightModel(this)
        val intent = intent
        // Saved state takes precedence over the intent, so a re-created activity reloads the same
        // URL and type.
        mUrl = (if (savedInstanceState == null) intent.getSerializableExtra(ARG_URL) else savedInstanceState.getSerializable(ARG_URL)) as String?
        mType = (if (savedInstanceState == null) intent.getSerializableExtra(ARG_TYPE) else savedInstanceState.getSerializable(ARG_TYPE)) as String?
        mIsFinish = if (savedInstanceState == null) intent.getBooleanExtra(ARG_IS_FINISH, false) else savedInstanceState.getBoolean(ARG_IS_FINISH, false)
        Log.d(TAG, String.format("mUrl is %s, mType is %s", mUrl, mType))

        initWebView()
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume")
        // Calls the inherited dismissProgressDialog each time the activity resumes.
        dismissProgressDialog()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These keys match the ones initViews reads, so values survive re-creation.
        outState.putSerializable(ARG_URL, mUrl)
        outState.putSerializable(ARG_TYPE, mType)
        outState.putSerializable(ARG_IS_FINISH, mIsFinish)
    }

    override fun destroy() {
        Log.d(TAG, "onDestroy")
        // The animator is cancelled first so its listener stops writing to progress_pb. The
        // WebView is then destroyed and removed from its container before BaseActivity's own
        // teardown.
        cancelProgressAnimator()
        mWebView?.destroy()
        if (webView_ll != null)
            webView_ll.removeAllViews()
        super.destroy()
    }

    companion object {
        const val ARG_URL = "url"
        const val ARG_TYPE = "type"
        const val ARG_IS_FINISH = "isFinish"

        @JvmStatic
        fun launch(activity: Activity, url: String?, type: String?) {
            val bundle = Bundle()
            bundle.putSerializable(ARG_URL, url)
            bundle.putSerializable(ARG_TYPE, type)
            bundle.putBoolean(ARG_IS_FINISH, false)
            val intent = Intent(activity, WebViewActivity::class.java)
            intent.putExtras(bundle)
            activity.startActivity(intent)
        }
    }
}
