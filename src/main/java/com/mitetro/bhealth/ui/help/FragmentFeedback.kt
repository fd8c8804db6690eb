/*
 * Runs the feedback form, where the user picks a category, writes a message, gives an email and
 * attaches up to four gallery images, then uploads it all through LcService.feedback. initViews2
 * builds the picture adapter and a shared TextWatcher, and setListener wires every click and text
 * listener onto those objects, so initViews2 must run first. The picked files live only in the
 * adapter's data list, which drives both the upload and the visibility of the add button. The one
 * pending upload is kept in feedbackDisposable so onDestroyView can cancel it along with any open
 * dialogs and the watchers.
 */
package com.mitetro.bhealth.ui.help

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.leancloud.AVFile
import cn.leancloud.AVObject
import com.chad.library.adapter.base.BaseQuickAdapter
import com.mitetro.bhealth.R
import com.mitetro.bhealth.adapter.FeedbackPicAdapter
import com.mitetro.bhealth.api.LcService
import com.mitetro.bhealth.base.BaseFragment
import com.mitetro.bhealth.ring.utils.StatusBarUtil
import com.mitetro.bhealth.ui.activity.StackActivity
import com.mitetro.bhealth.utils.CameraUtils
import com.mitetro.bhealth.utils.InputUtils
import com.mitetro.bhealth.utils.Utils
import com.mitetro.bhealth.utils.getColorCompat
import com.mitetro.bhealth.widgets.TitleBar
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_feedback.*
import java.io.File
import java.io.FileNotFoundException
import java.util.ArrayList
import java.util.Locale

public class FragmentFeedback : BaseFragment() {
    companion object {
        fun start(fragment: Fragment) {
            // Opens this fragment inside StackActivity with request code 1 and no arguments, so
            // the caller gets a result back for code 1.
            StackActivity.launchForResult(fragment, FragmentFeedback::class.java, null, 1)
        }
    }

    /**
     * Built in initViews2 and attached to both text fields in setListener. It is kept in a field
     * so onDestroyView can detach the same instance.
     */
    private var textWatcher: TextWatcher? = null
    /**
     * Holds the one feedback upload in flight, if any. It is replaced on each submit.
     */
    private var feedbackDisposable: Disposable? = null
    private var adapter: FeedbackPicAdapter? = null
    /**
     * Category sent with the feedback: 1 when tv_functional is chosen (the default) and 2 when
     * tv_suggestion is chosen.
     */
    private var category = 1
    override fun getLayoutId(): Int {
        return R.layout.fragment_feedback
    }

    public override fun setListener() {
        titleBar.setOnTitleBarListener(object : TitleBar.OnTitleBarListener {
            override fun onLeftIvClick() {
                finishActivity()
            }
        })
        pic_add.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View?) {
                // Caps attachments at four. The picker is not opened once the adapter already
                // holds four files.
                if (adapter!!.data.size >= 4) {
                    return
                }
                val intent: Intent =
                    Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                intent.setType("image/*")
                // Request code 1 matches the check in onActivityResult, which adds the chosen
                // image to the list.
                startActivityForResult(intent, 1)
            }
        })
        adapter!!.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            public override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>?,
                view: View?,
                position: Int
            ) {
                // Tapping a thumbnail removes it. Once fewer than four remain, the add button is
                // shown again. For example, removing one of four leaves three and brings the
                // button back.
                this@FragmentFeedback.adapter!!.removeData(position)
                if (this@FragmentFeedback.adapter!!.data.size < 4) {
                    pic_add.setVisibility(View.VISIBLE)
                }
            }
        })
        tv_functional.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View?) {
                tv_functional.setBackgroundResource(R.drawable.drawable_feedback_tag_selected)
                tv_functional.setTextColor(Color.WHITE)
                tv_suggestion.setBackgroundResource(R.drawable.drawable_feedback_tag_normal)
                // The tag that is not chosen goes back to the normal background and this fixed
                // text color.
                tv_suggestion.setTextColor(Color.parseColor("#259BD1"))
                category = 1
            }
        })
        tv_suggestion.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View?) {
                tv_suggestion.setBackgroundResource(R.drawable.drawable_feedback_tag_selected)
                tv_suggestion.setTextColor(Color.WHITE)
                tv_functional.setBackgroundResource(R.drawable.drawable_feedback_tag_normal)
                tv_functional.setTextColor(Color.parseColor("#259BD1"))
                category = 2
            }
        })
        // Both fields share one watcher, so the counter and the submit button's look update on any
        // edit. textWatcher must already be built by initViews2, or a null listener is passed
        // here.
        et_input.addTextChangedListener(textWatcher)
        et_email.addTextChangedListener(textWatcher)
        btn_submit.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View?) {
                val content: String = et_input.getText().toString()
                val email: String = et_email.getText().toString()
                // The button is never disabled; it only changes background. An empty message or
                // email is therefore rejected here without any message.
                if (TextUtils.isEmpty(content)) {
                    return
                }
                if (TextUtils.isEmpty(email)) {
                    return
                }
                if (!InputUtils.isEmailValid(email)) {
                    showMessageDialog(resources.getString(R.string.email_invalid), resources.getString(R.string.ok), null)
                    return
                }
                // Wraps each picked File as an AVFile for the upload. If a FileNotFoundException
                // is thrown, the loop stops there and only the files wrapped so far are sent.
                val pictureFile: MutableList<AVFile> = ArrayList()
                try {
                    for (file: File in adapter!!.data) {
                        val avFile: AVFile = AVFile.withFile(file.name, file)
                        pictureFile.add(avFile)
                    }
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                }
                showProgressDialog(getString(R.string.feedbacking))
                // The result arrives on the Consumer pair below. Neither path closes the form: on
                // success the inputs are cleared for another entry, and on error they are kept.
                feedbackDisposable = LcService.feedback(category, content, pictureFile, email)
                    .subscribe(object : Consumer<AVObject> {
                        public override fun accept(avObject: AVObject) {
                            dismissProgressDialog()
                            showToast(getString(R.string.feedback_success))
                            // Clearing both fields fires the watcher, which resets the counter to
                            // 0/200 and restores the grey button background.
                            et_input.setText("")
                            et_email.setText("")
                            // Empties the picture list in place and redraws it, so the next submit
                            // starts with no attachments and the add button is visible.
                            adapter!!.data.clear()
                            adapter!!.notifyDataSetChanged()
                            pic_add.setVisibility(View.VISIBLE)
                        }
                    }, object : Consumer<Throwable> {
                        public override fun accept(throwable: Throwable) {
                            dismissProgressDialog()
                            showMessageDialog(
                                getString(R.string.feedback_error),
                                getString(R.string.ok),
                                null
                            )
                            Log.i(TAG, "feedback error:$throwable")
                        }
                    })
            }
        })
    }

    override fun initViews2(arguments: Bundle?) {
        StatusBarUtil.setColor(
            requireActivity(),
            getColorCompat(R.color.color_E6F1F5), 0
        )
        Utils.lightModel(requireActivity())
        adapter = FeedbackPicAdapter()
        // Thumbnails scroll horizontally in a single row.
        list.setLayoutManager(LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false))
        list.setAdapter(adapter)
        textWatcher = object : TextWatcher {
            public override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            public override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            public override fun afterTextChanged(s: Editable) {
                // Shows the message length over 200; for example, 37 characters gives "37/200".
                // Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
                tv_count.setText(
                    String.format(
                        Locale.ENGLISH,
                        "%d/200", et_input.getText().length
                    )
                )
                // The button looks active only when both the message and the email are non-empty.
                // The email format is checked only on submit.
                if (TextUtils.isEmpty(et_input.getText().toString())) {
                    btn_submit.setBackgroundResource(R.drawable.drawable_btn_unable_bg)
                    return
                }
                if (TextUtils.isEmpty(et_email.getText().toString())) {
                    btn_submit.setBackgroundResource(R.drawable.drawable_btn_unable_bg)
                    return
                }
                btn_submit.setBackgroundResource(R.drawable.btn_blue_light_4dp)
            }
        }
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // A picker result can carry no Intent. In that case nothing is added.
            if (data == null) return
            // Resolves the picked content URI to a File. If that gives null, the pick is dropped
            // silently.
            val file: File? = CameraUtils.getFileByUri(requireContext(), data.getData()!!)
            if (file != null) {
                Log.i(TAG, file.getAbsolutePath())
                adapter!!.addData(file)
                // Hides the add button once the fourth image is added, the same limit the picker
                // click enforces.
                if (adapter!!.data.size >= 4) {
                    pic_add.setVisibility(View.GONE)
                }
            }
        }
    }

    public override fun onDestroyView() {
        // Cancels any pending upload so its callbacks do not touch views after they are destroyed.
        feedbackDisposable?.dispose()
        feedbackDisposable = null
        dismissProgressDialog()
        hiddenMessageDialog()
        // Detaches the shared watcher from both fields before the view goes away. The check skips
        // this if initViews2 never built it.
        if (textWatcher != null) {
            et_input.removeTextChangedListener(textWatcher)
            et_email.removeTextChangedListener(textWatcher)
        }
        super.onDestroyView()
    }
}
