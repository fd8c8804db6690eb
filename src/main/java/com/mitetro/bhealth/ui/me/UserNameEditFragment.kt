/*
 * Lets the user edit a display name. When the views are set up, the edit box is filled from
 * entity's name, or from its userName if the name is empty. The title bar's right action trims the
 * text and commits it. The left action goes back. The inherited entity must already be set for
 * either path to do anything: a null entity leaves the box empty, and committing would throw.
 */
package com.mitetro.bhealth.ui.me

import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import com.mitetro.bhealth.R
import com.mitetro.bhealth.base.BaseActivity
import com.mitetro.bhealth.ui.activity.StackActivity
import com.mitetro.bhealth.utils.Log
import com.mitetro.bhealth.widgets.TitleBar
import java.util.Locale

class UserNameEditFragment : BUserEditFragment() {
    private fun attemptCommitUserName() {
        val view = getView()!!.findViewById<EditText>(R.id.name_et)
        val charSequence = view.text.toString()
        var start = 0
        // Manual trim: any character at or below ' ' counts as blank. For "  ab " start stops at
        // 2, end stops at 3, giving "ab". For an all-blank string start passes end, so the result
        // is empty.
        var end = charSequence.length - 1
        var isSpace = false
        while (start <= end) {
            val res = if (isSpace) charSequence[end] <= ' ' else charSequence[start] <= ' '
            if (!isSpace) {
                if (!res) isSpace = true else start++
            } else {
                if (!res) break else end--
            }
        }
        //获得去除前后空格后的字符串
        mResult = charSequence.subSequence(start, end + 1).toString()
        // Nothing is written to entity when the trimmed name is empty.
        if (TextUtils.isEmpty(mResult)) {
            showToast(R.string.userName_can_not_null)
            return
        }

        // The trimmed name is stored locally and also sent under the "name" key.
        entity!!.name = mResult
        val parameterMap = hashMapOf("name" to entity!!.name)
        commitUserInfo(parameterMap)
    }

    private fun initUser() {

        if (entity == null) {
            Log.d(TAG, "entity is null")
            return
        }
        // An empty name falls back to userName, and the caret is placed after the filled text.
        val isNameEmpty = TextUtils.isEmpty(entity!!.name)
        if (isNameEmpty) {
            val userName = entity!!.userName
            if (userName.isNotEmpty()) {
                view!!.findViewById<EditText>(R.id.name_et).setText(userName)
                view!!.findViewById<EditText>(R.id.name_et).setSelection(userName.length)
            }
        } else {

            val name = entity!!.name
            if (!TextUtils.isEmpty(name)) {
                Log.d(TAG, String.format(Locale.ENGLISH, "name_et length:%d", name!!.length))
                view!!.findViewById<EditText>(R.id.name_et).setText(name)
                view!!.findViewById<EditText>(R.id.name_et).setSelection(name.length)
            }
        }
    }

    override fun initViews2(savedInstanceState: Bundle?) {
        initUser()
    }

    override fun setListener() {
        // Left icon returns without saving; right text commits.
        view!!.findViewById<TitleBar>(R.id.titleBar).setOnTitleBarListener(object : TitleBar.OnTitleBarListener {
            override fun onLeftIvClick() {
                backStack()
            }

            override fun onRightTvClick() {
                attemptCommitUserName()
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_user_name_edit
    }

    companion object {

        /**
         * No arguments are passed; baseActivity must be non-null or this throws.
         */
        fun launch(baseActivity: BaseActivity?) {
            StackActivity.launch(baseActivity!!, UserNameEditFragment::class.java, null)
        }
    }

}
