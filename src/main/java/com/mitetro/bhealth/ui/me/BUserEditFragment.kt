/*
 * Serves as the shared base for profile editing screens: it loads the local user into entity on
 * creation, sends changed fields through AccountViewModel, and reacts to the update result. On
 * success it stores the entity and closes the host activity with RESULT_OK; on failure it shows a
 * toast. Subclasses change entity and then call commitUserInfo, and the observer registered in
 * onViewCreated completes the round trip.
 */
package com.mitetro.bhealth.ui.me

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.mitetro.bhealth.R
import com.mitetro.bhealth.api.LCStatusCode
import com.mitetro.bhealth.base.BaseFragment
import com.mitetro.bhealth.bean.UserLab
import com.mitetro.bhealth.db.LocalUserEntity
import com.mitetro.bhealth.ring.utils.StatusBarUtil
import com.mitetro.bhealth.ui.account.viewmodel.AccountViewModel
import com.mitetro.bhealth.utils.Log
import com.mitetro.bhealth.utils.Utils
import com.mitetro.bhealth.utils.getColorCompat

import java.util.HashMap

abstract class BUserEditFragment : BaseFragment() {


    /**
     * Working copy of the local user that subclasses edit before committing; it is written back to
     * UserLab only after a successful save.
     */
    var entity: LocalUserEntity? = null
    var mResult: String? = null

    lateinit var viewModel: AccountViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setColor(activity, getColorCompat(R.color.color_E6F1F5), 0)
        Utils.lightModel(requireActivity())
        val lab = UserLab.get()
        entity =  lab.localUser
        viewModel = ViewModelProvider(this).get(AccountViewModel::class.java)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound to the view lifecycle, so the progress dialog opened by commitUserInfo is
        // dismissed on either outcome.
        viewModel.resUpdateUserInfo.observe(viewLifecycleOwner, Observer {
            dismissProgressDialog()
            if (it.isSuccess) {
                saveAndFinish()
            } else {
                showUpdateError(it.exceptionOrNull())
            }
        })

    }






    fun saveAndFinish() {
        showToast(R.string.save_successful)
        // An empty Intent is returned, so the caller learns only that the save succeeded and must
        // reread the user itself.
        UserLab.get().updateLocalUserEntity(entity)

        val intent = Intent()
        activity!!.setResult(Activity.RESULT_OK, intent)
        activity!!.finish()
    }




    fun commitUserInfo(params: Map<String, Any?>) {
        Log.d(TAG, "attemptCommitUserInfo");
        showProgressDialog(R.string.saving);
        // entity is set in onCreate, and a null local user makes this line throw.
        val patientId = entity!!.patientId
        viewModel.updateUserInfo(patientId, params)
    }


    fun showUpdateError(e: Throwable?) {
        Log.e(TAG, "updateInfoError:" + LCStatusCode.parseException(e))
        showToast(R.string.save_failed)
    }
}
