/*
 * Shows an account deactivation screen. It first asks the view model whether the current user
 * already has a deactivation request, then shows either the request form or the request-submitted
 * panel. initViews2 shows a loading state and starts that check. setListener wires the buttons and
 * observes two LiveData results, each of which swaps the visibility of ll_request_deactivate and
 * con_request_success. setListener reads the lateinit viewModel, so it depends on initViews2
 * having run first.
 */
package com.mitetro.bhealth.ui.account.view

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.mitetro.bhealth.R
import com.mitetro.bhealth.base.BaseFragment
import com.mitetro.bhealth.bean.UserLab
import com.mitetro.bhealth.ring.utils.StatusBarUtil
import com.mitetro.bhealth.ui.account.viewmodel.UserViewModel
import com.mitetro.bhealth.ui.activity.StackActivity
import com.mitetro.bhealth.utils.ToastUtils
import com.mitetro.bhealth.utils.getColorCompat
import com.mitetro.bhealth.widgets.MsgLayout
import com.mitetro.bhealth.widgets.TitleBar

class FragmentDeactivate : BaseFragment(){
    /**
     * Assigned only in initViews2; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModel: UserViewModel
    override fun initViews2(savedInstanceState: Bundle?) {
        StatusBarUtil.setColor(requireActivity(), getColorCompat(R.color.color_E6F1F5), 0)
        // The loading state stays until the checkAccountDeactivatedResult observer switches to
        // STATE_CONTENT.
        showMsgState(MsgLayout.MsgState.STATE_LOADING)
        // ViewModelProvider(this) scopes the view model to this fragment, so both observers and
        // the request call share one instance.
        viewModel = ViewModelProvider(this)[UserViewModel::class.java]
        viewModel.checkAccountDeactivated(UserLab.get().userId)
    }

    override fun setListener() {
        val titleBar = requireView().findViewById<TitleBar>(R.id.titleBar)
        val requestBtn=requireView().findViewById<Button>(R.id.btn_request_deactivate)
        val done=requireView().findViewById<Button>(R.id.btn_done)
        titleBar.setOnTitleBarListener(object : TitleBar.OnTitleBarListener{
            override fun onLeftIvClick() {
                finishActivity()
            }
        })
        requestBtn.setOnClickListener {
            showCancelMessageDialog(getString(R.string.request_deactivate_confirm),
                getString(R.string.ok),
                getString(R.string.cancel), DialogInterface.OnClickListener{dialogInterface, _ ->
                    val email=if(!TextUtils.isEmpty(UserLab.get().emailAddress)){
                        UserLab.get().emailAddress
                    }else{
                        ""
                    }
                    // TextUtils.isEmpty is true for both null and empty, so a missing email is
                    // passed as "" and never as null.
                    viewModel.requestToDeactivateAccount(UserLab.get().userId,UserLab.get().patientId,email)
                    // Dismissed by the requestAccountDeactivatedResult observer, whether the
                    // request succeeds or fails.
                    showProgressDialog(R.string.loading)
                } , null)
        }
        done.setOnClickListener { finishActivity() }
        // No pending deactivation request: offer the request form; otherwise show the request state
        viewModel.checkAccountDeactivatedResult.observe(viewLifecycleOwner, Observer {
            // If the call succeeds but returns null data, neither layout changes, though the
            // content state is still shown below.
            if(it.isSuccess){
                val data=it.getOrNull()
                if(data!=null){
                    // An empty result, such as a list with no items, shows the form; any non-empty
                    // result shows the request-submitted panel.
                    if(data.isEmpty()){
                        val layout=requireView().findViewById<ConstraintLayout>(R.id.con_request_success)
                        layout.visibility=View.GONE
                        val layout2=requireView().findViewById<LinearLayout>(R.id.ll_request_deactivate)
                        layout2.visibility=View.VISIBLE
                    }else{
                        val layout=requireView().findViewById<LinearLayout>(R.id.ll_request_deactivate)
                        layout.visibility=View.GONE
                        val layout2=requireView().findViewById<ConstraintLayout>(R.id.con_request_success)
                        layout2.visibility=View.VISIBLE
                    }
                }
            }else{
                // A failed check shows the same panel as a non-empty result.
                val layout=requireView().findViewById<LinearLayout>(R.id.ll_request_deactivate)
                layout.visibility=View.GONE
                val layout2=requireView().findViewById<ConstraintLayout>(R.id.con_request_success)
                layout2.visibility=View.VISIBLE
            }
            // This runs for every result, success or failure, so the loading state from initViews2
            // always ends here.
            showMsgState(MsgLayout.MsgState.STATE_CONTENT)
        })
        viewModel.requestAccountDeactivatedResult.observe(viewLifecycleOwner, Observer {
            dismissProgressDialog()
            // On success the form is replaced by the request-submitted panel. On failure the form
            // stays visible and only a toast is shown.
            if(it.isSuccess){
                val layout=requireView().findViewById<LinearLayout>(R.id.ll_request_deactivate)
                layout.visibility=View.GONE
                val layout2=requireView().findViewById<ConstraintLayout>(R.id.con_request_success)
                layout2.visibility=View.VISIBLE
            }else{
                ToastUtils.showToast(R.string.request_deactivate_failed)
            }
        })
    }

    /**
     * Returning true enables the MsgLayout states that showMsgState switches between.
     */
    override fun hasMsgLayout(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_deactivate
    }

    companion object{
        fun launch(fragment: Fragment) {
            // Opens this fragment inside StackActivity with no arguments; it reads the user from
            // UserLab instead.
            StackActivity.launch(fragment, FragmentDeactivate::class.java, null)
        }
    }
}
