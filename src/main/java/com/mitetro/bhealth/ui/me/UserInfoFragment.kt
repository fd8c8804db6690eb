/*
 * Shows the signed-in user's profile and edits it one field at a time. Each time the fragment
 * resumes, the local user comes from UserLab and fills every row; empty fields get a red dot. The
 * gender, birthday, height and weight pickers change mUserInfoModel and send a single-key map to
 * AccountViewModel.updateUserInfo; a success on resUpdateUserInfo writes the model back to UserLab
 * and redraws. A new avatar goes through permission, camera or gallery, crop, then upload, and
 * resUpdateAvatar applies it. Logout clears ring, Bluetooth, cache and database state before
 * opening LoginActivity.
 */
package com.mitetro.bhealth.ui.me

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.mitetro.bhealth.R
import com.mitetro.bhealth.api.LCStatusCode
import com.mitetro.bhealth.base.BaseActivity
import com.mitetro.bhealth.base.BaseFragment
import com.mitetro.bhealth.bean.UserLab
import com.mitetro.bhealth.db.DBManager
import com.mitetro.bhealth.db.LocalUserEntity
import com.mitetro.bhealth.ring.utils.BleManage
import com.mitetro.bhealth.ring.utils.StatusBarUtil
import com.mitetro.bhealth.ui.account.view.LoginActivity
import com.mitetro.bhealth.ui.account.viewmodel.AccountViewModel
import com.mitetro.bhealth.ui.activity.StackActivity
import com.mitetro.bhealth.ui.main.view.MainActivity
import com.mitetro.bhealth.utils.ActivitiesManager
import com.mitetro.bhealth.utils.CameraUtils
import com.mitetro.bhealth.utils.DateUtils
import com.mitetro.bhealth.utils.DeviceManage
import com.mitetro.bhealth.utils.StrategyUtil
import com.mitetro.bhealth.utils.Utils
import com.mitetro.bhealth.utils.getColorCompat
import com.mitetro.bhealth.utils.sp.InAppUtils
import com.mitetro.bhealth.widgets.TitleBar
import com.mitetro.bhealth.widgets.dialog.BaseBottomDialog
import com.mitetro.bhealth.widgets.dialog.DialogBirthdayPicker
import com.mitetro.bhealth.widgets.dialog.DialogChooseAvatar
import com.mitetro.bhealth.widgets.dialog.DialogGenderPicker
import com.mitetro.bhealth.widgets.dialog.DialogHeightPicker
import com.mitetro.bhealth.widgets.dialog.DialogWeightPicker
import com.mitetro.bhealth.widgets.imagview.GlideCircleImageView
import java.io.IOException

/**
 * Relies on initViews2 running before setListener, because setListener observes viewModel, which
 * initViews2 assigns.
 */
class UserInfoFragment : BaseFragment() {
    /**
     * Holds the camera output URI after takePicture, then the crop output URI from zoomPicture;
     * onActivityResult reads it across the take, crop and upload steps.
     */
    private var picUri: Uri? = null
    /**
     * Only the value "UserInfo_Perfect" (any case) hides the logout row; any other value, null
     * included, hides the title bar's right text instead.
     */
    private var mType: String? = null

    /**
     * Each dialog is created on first use and then reused for every later show.
     */
    private var genderPicker: DialogGenderPicker? = null
    private var birthdayPicker: DialogBirthdayPicker? = null
    private var heightPicker: DialogHeightPicker? = null
    private var weightPicker: DialogWeightPicker? = null
    private var chooseAvatar: DialogChooseAvatar? = null

    companion object {

        @JvmStatic
        fun launch(baseActivity: BaseActivity?, type: String?) {
            val args = Bundle()
            args.putSerializable(TYPE, type)
            StackActivity.launch(baseActivity!!, UserInfoFragment::class.java, args)
        }

        /**
         * These request codes go to startActivityForResult; the permission callbacks use their own
         * literals 1 and 2, which are matched only in onRequestPermissionsResult.
         */
        const val REQUESTCODE_TAKE = 1 // 拍照
        const val REQUESTCODE_PICK = 0 // 相册选图
        const val REQUESTCODE_CUTTING = 2 // 图片裁切
        const val REQUESTCODE_NAME = 3 // 用户姓名
        const val REQUESTCODE_BIRTHDAY = 4 // 用户生日
        const val REQUESTCODE_HEIGHT = 5; //修改身高
        const val REQUESTCODE_WEIGHT = 6; //修改体重
        const val REQUESTCODE_SEX=7;//修改性别
        const val TYPE = "type"//UserInfo_Perfect 完善个人信息
    }

    /**
     * The in-memory copy of the local user; the pickers change it before the server answers, and
     * initUser replaces it with UserLab's copy on every redraw.
     */
    private var mUserInfoModel: LocalUserEntity? = null

    lateinit var viewModel: AccountViewModel


    override fun getLayoutId(): Int {
        return R.layout.fragment_user_info
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result decides, so for the two-permission camera request on older
        // systems, CAMERA alone gates the retry; a denial does nothing.
        if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return
        }
        // Code 1 comes from takePicture and code 2 from choosePicture, so a grant reruns the
        // action that asked for it.
        when (requestCode) {
            1 -> takePicture()
            2 -> choosePicture()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments are read, and saved state only when there are no arguments. One of them
        // must hold TYPE, because a null bundle throws on !!.
        val bundle = arguments ?: savedInstanceState
        mType = bundle!!.getSerializable(TYPE) as String?
    }


    override fun initViews2(savedInstanceState: Bundle?) {
        StatusBarUtil.setColor(activity, getColorCompat(R.color.color_E6F1F5),0)
        Utils.lightModel(requireActivity())

        viewModel = ViewModelProvider(this).get(AccountViewModel::class.java)

        // equals with ignoreCase works with a null mType and then takes the else branch.
        if ("UserInfo_Perfect".equals(mType, ignoreCase = true)) {
            requireView().findViewById<TextView>(R.id.logout_tv).visibility = View.GONE
        } else {
            requireView().findViewById<TitleBar>(R.id.titleBar).rightTv.visibility = View.GONE
        }
    }

    override fun setListener() {
        requireView().findViewById<TitleBar>(R.id.titleBar)!!
            .setOnTitleBarListener(object : TitleBar.OnTitleBarListener {
                override fun onRightTvClick() {
                    // The activity can be gone when the click arrives, so the handler returns
                    // instead of throwing.
                    if (activity == null) return

                    (activity as BaseActivity?)!!.startActivityF(MainActivity::class.java)
                }

                override fun onLeftIvClick() {
                    if (activity == null) return

                    activity!!.finish()
                }
            })

        requireView().findViewById<LinearLayout>(R.id.userImage_ll)
            .setOnClickListener { showChooseAvatar() }
        requireView().findViewById<LinearLayout>(R.id.sex_ll).setOnClickListener { showGenderPicker() }
        requireView().findViewById<LinearLayout>(R.id.birthday_ll)
            .setOnClickListener { showBirthdayPicker() }
        requireView().findViewById<LinearLayout>(R.id.height_ll).setOnClickListener {
            // With unit type 0 and a non-German locale the inline imperial picker opens; otherwise
            // the metric edit screen opens for a result, which onActivityResult handles by
            // redrawing.
            if (UserLab.get()
                    .getUnitType() == 0 && !DateUtils.isGermany()
            ) showHeightPicker() else UserMetricHeightEditFragment.launchForResult(
                this, REQUESTCODE_HEIGHT
            )
        }
        requireView().findViewById<LinearLayout>(R.id.weight_ll).setOnClickListener {
            if (UserLab.get()
                    .getUnitType() == 0 && !DateUtils.isGermany()
            ) showWeightPicker() else UserMetricWeightEditFragment.launchForResult(
                this, REQUESTCODE_WEIGHT
            )
        }
        // The name screens are not opened for a result; onResume redraws the rows when this
        // fragment comes back.
        requireView().findViewById<LinearLayout>(R.id.ll_name)
            .setOnClickListener { UserNameEditFragment.launch(mContext as BaseActivity) }
        requireView().findViewById<LinearLayout>(R.id.first_last_name_ll)
            .setOnClickListener { NameEditFragment.launch(mContext as BaseActivity) }

        requireView().findViewById<LinearLayout>(R.id.id_ll).setOnClickListener {
            // REQUESTCODE_NAME has no branch in onActivityResult, so the ID row is refreshed by
            // onResume.
            UserIDEditFragment.launchForResult(this, REQUESTCODE_NAME)
        }

        requireView().findViewById<TextView>(R.id.logout_tv)
            .setOnClickListener { showLogOutAppDialog() }

        requireView().findViewById<LinearLayout>(R.id.bp_ll).setOnClickListener {
            FragmentBPSetting.launch(mContext as BaseActivity)
        }
        // On success the model already holds the picked value, so storing it and calling initUser
        // shows it. On failure only a toast appears; the changed model is replaced by UserLab's
        // copy at the next initUser.
        viewModel.resUpdateUserInfo.observe(viewLifecycleOwner, Observer {
            dismissProgressDialog()

            if (it.isSuccess) {
                showToast(R.string.save_successful)

                UserLab.get().updateLocalUserEntity(mUserInfoModel)
                initUser()
            } else {
                showToast(R.string.save_failed)
            }
        })
        viewModel.resUpdateAvatar.observe(viewLifecycleOwner, Observer {
            dismissProgressDialog()

            if (it.isSuccess) {
                showToast(R.string.save_successful)

                // The successful result value becomes the avatar string, which initUser later
                // prefers over headPortrait.
                mUserInfoModel!!.avatar = it.getOrNull()!!
                UserLab.get().updateLocalUserEntity(mUserInfoModel)

                requireView().findViewById<GlideCircleImageView>(R.id.head_iv)
                    .displayHeaderImage(
                        context,
                        mUserInfoModel!!.avatar,
                        R.drawable.icon_photo
                    )
            } else {
                Log.e(TAG, "update avatar error:" + it.exceptionOrNull())
                // The failure is logged and also passed to LCStatusCode.parseException before the
                // toast.
                LCStatusCode.parseException(it.exceptionOrNull())
                showToast(R.string.save_failed)
            }
        })
    }

    /**
     * Redrawing here picks up edits made in the screens opened from this one.
     */
    override fun onResume() {
        super.onResume()
        initUser()
    }

    /**
     * The local user must exist, because !! throws when UserLab has none; rows for empty fields
     * keep the layout's default text.
     */
    private fun initUser() {
        mUserInfoModel = UserLab.get().localUser!!
        // name wins over userName; when both are empty the row keeps its layout text and color.
        if (!TextUtils.isEmpty(mUserInfoModel!!.name)) {
            requireView().findViewById<TextView>(R.id.name_tv)
                .setTextColor(getColorCompat(R.color.gray_black))
            requireView().findViewById<TextView>(R.id.name_tv)
                .setText(mUserInfoModel!!.name)
        } else if (!TextUtils.isEmpty(mUserInfoModel!!.userName)) {
            requireView().findViewById<TextView>(R.id.name_tv)
                .setTextColor(getColorCompat(R.color.gray_black))
            requireView().findViewById<TextView>(R.id.name_tv)
                .setText(mUserInfoModel!!.userName)
        }
        if (!TextUtils.isEmpty(mUserInfoModel!!.birthday)) {
            // Chinese locales show the stored string unchanged; other locales reformat it through
            // formatEnglishYMD.
            if (DateUtils.isChinese()) {
                requireView().findViewById<TextView>(R.id.birthday_tv)
                    .text = mUserInfoModel!!.birthday
            } else {
                requireView().findViewById<TextView>(R.id.birthday_tv)
                    .text = DateUtils.formatEnglishYMD(mUserInfoModel!!.birthday)
            }
            requireView().findViewById<TextView>(R.id.birthday_tv)
                .setTextColor(getColorCompat(R.color.gray_black))
            requireView().findViewById<View>(R.id.birthday_red_circle)
                .setVisibility(View.GONE)
        } else {
            requireView().findViewById<View>(R.id.birthday_red_circle)
                .setVisibility(View.VISIBLE)
        }
        if (!TextUtils.isEmpty(mUserInfoModel!!.weight)) {
            requireView().findViewById<TextView>(R.id.weight_tv)
                .setTextColor(getColorCompat(R.color.gray_black))
            // Uses the same unit test as the click handlers, so the display matches the editor:
            // pounds from parseWeight, or StrategyUtil's value plus "kg".
            if (UserLab.get()
                    .getUnitType() == 0 && !DateUtils.isGermany()
            ) requireView().findViewById<TextView>(R.id.weight_tv)
                .setText(parseWeight()) else requireView().findViewById<TextView>(R.id.weight_tv)
                .setText(StrategyUtil.getUserWeight().toString() + "kg")
            requireView().findViewById<View>(R.id.weight_red_circle)
                .setVisibility(View.GONE)
        } else {
            requireView().findViewById<View>(R.id.weight_red_circle)
                .setVisibility(View.VISIBLE)
        }
        if (!TextUtils.isEmpty(mUserInfoModel!!.height)) {
            requireView().findViewById<TextView>(R.id.height_tv)
                .setTextColor(getColorCompat(R.color.gray_black))
            if (UserLab.get()
                    .getUnitType() == 0 && !DateUtils.isGermany()
            ) requireView().findViewById<TextView>(R.id.height_tv)
                .setText(parseHeight()) else requireView().findViewById<TextView>(R.id.height_tv)
                .setText(StrategyUtil.getUserHeight().toString() + "cm")
            requireView().findViewById<View>(R.id.height_red_circle)
                .setVisibility(View.GONE)
        } else {
            requireView().findViewById<View>(R.id.height_red_circle)
                .setVisibility(View.VISIBLE)
        }
        if (!TextUtils.isEmpty(mUserInfoModel!!.gender)) {
            requireView().findViewById<View>(R.id.sex_red_circle)
                .setVisibility(View.GONE)
            requireView().findViewById<TextView>(R.id.sex_tv)
                .setTextColor(getColorCompat(R.color.gray_black))
            // Any gender other than "M" (any case), including unknown codes, shows as female.
            if ("M".equals(mUserInfoModel!!.gender, ignoreCase = true)) {
                requireView().findViewById<TextView>(R.id.sex_tv)
                    .setText(getResources().getString(R.string.male))
            } else {
                requireView().findViewById<TextView>(R.id.sex_tv)
                    .setText(getResources().getString(R.string.female))
            }
        } else {
            requireView().findViewById<View>(R.id.sex_red_circle)
                .setVisibility(View.VISIBLE)
        }
        // avatar is tried first and drawn by Glide; headPortrait is used only when avatar is
        // empty.
        val base64 =
            mUserInfoModel!!.headPortrait
        if (!TextUtils.isEmpty(mUserInfoModel!!.avatar)) {
            Log.i(TAG, "avatar:" + mUserInfoModel!!.avatar)
            requireView().findViewById<GlideCircleImageView>(R.id.head_iv)
                .displayHeaderImage(
                    context,
                    mUserInfoModel!!.avatar,
                    R.drawable.icon_photo
                )
        } else if (!TextUtils.isEmpty(base64)) {
            // Decodes everything after the marker; for "…jpg;base64,AAAA" the substring starts 11
            // characters past idx. Without the marker the red dot shows.
            val idx = base64!!.indexOf("jpg;base64,")
            if (idx != -1) {
                requireView().findViewById<View>(R.id.head_red_circle)
                    .setVisibility(View.GONE)
                val imageStr = base64.substring(idx + "jpg;base64,".length)
                val decode = Base64.decode(imageStr, Base64.DEFAULT)
                // BitmapFactory returns null for bytes it cannot decode, which leaves the image
                // view with no bitmap.
                val bitmap =
                    BitmapFactory.decodeByteArray(decode, 0, decode.size)
                requireView().findViewById<GlideCircleImageView>(R.id.head_iv)
                    .setImageBitmap(bitmap)
            } else {
                requireView().findViewById<View>(R.id.head_red_circle)
                    .setVisibility(View.VISIBLE)
            }
        } else {
            requireView().findViewById<View>(R.id.head_red_circle)
                .setVisibility(View.VISIBLE)
        }
        // The tip shows only when both names are empty; with one empty name the format leaves a
        // stray space, e.g. "Ann" and "" give "Ann ".
        if (TextUtils.isEmpty(mUserInfoModel!!.firstName) && TextUtils.isEmpty(
                mUserInfoModel!!.lastName
            )
        ) {
            requireView().findViewById<TextView>(R.id.firt_last_name_tv)
                .setText(R.string.edit_name_tip)
        } else {
            requireView().findViewById<TextView>(R.id.firt_last_name_tv)
                .setTextColor(getResources().getColor(R.color.gray_black))
            requireView().findViewById<TextView>(R.id.firt_last_name_tv).text =
                String.format("%s %s", mUserInfoModel!!.firstName, mUserInfoModel!!.lastName)
        }
        if (TextUtils.isEmpty(mUserInfoModel!!.identifier)) {
            requireView().findViewById<TextView>(R.id.id_tv)
                .setText(R.string.edit_id)
        } else {
            requireView().findViewById<TextView>(R.id.id_tv)
                .setTextColor(getResources().getColor(R.color.gray_black))
            requireView().findViewById<TextView>(R.id.id_tv)
                .setText(mUserInfoModel!!.identifier)
        }
        // Needs both pressures to be nonzero; Float concatenation gives e.g. SBP 120f, DBP 80f →
        // "120.0/80.0".
        if (mUserInfoModel!!.DBP != 0f && mUserInfoModel!!.SBP != 0f) {
            requireView().findViewById<TextView>(R.id.bp_tv).text =
                "" + mUserInfoModel!!.SBP + "/" + mUserInfoModel!!.DBP
            requireView().findViewById<TextView>(R.id.bp_tv)
                .setTextColor(getResources().getColor(R.color.gray_black))
        }
        // Only the label changes; a right-text click opens MainActivity whether it reads save or
        // skip.
        if (isUserInfoWhole()) {
            requireView().findViewById<TitleBar>(R.id.titleBar).rightTv.text =
                getString(R.string.save)
        } else {
            requireView().findViewById<TitleBar>(R.id.titleBar).rightTv.text =
                getString(R.string.skip)
        }
    }

    /**
     * 判断个人信息是否完整
     */
    private fun isUserInfoWhole(): Boolean {
        // Reloads the model itself, so it also replaces any unsaved picker edits. For the picture
        // only headPortrait counts: a set avatar with an empty headPortrait still returns false.
        mUserInfoModel = UserLab.get().localUser!!
        //名字 体重 身高 性别 生日 头像
        if (!TextUtils.isEmpty(mUserInfoModel!!.name)) {
            if (!TextUtils.isEmpty(mUserInfoModel!!.weight)) {
                if (!TextUtils.isEmpty(mUserInfoModel!!.height)) {
                    if (!TextUtils.isEmpty(mUserInfoModel!!.gender)) {
                        if (!TextUtils.isEmpty(mUserInfoModel!!.birthday)) {
                            if (!TextUtils.isEmpty(mUserInfoModel!!.headPortrait)) return true
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * Converts the stored height in cm to feet and inches. The total is rounded to whole inches,
     * then split into feet and inches. For example, 175 cm is 68.90 in, giving "5 ft 9 in". For
     * 182 cm, 71.65 in rounds to 72, giving "6 ft 0 in".
     */
    private fun parseHeight(): String {
        val value = StrategyUtil.getUserHeight()
        val totalInches = value * 0.3937008f
        val roundedInches: Int = Math.round(totalInches)
        val foot: Int = roundedInches / 12
        val inch: Int = roundedInches % 12
        return String.format("%d ft %d in", foot, inch)
    }

    private fun parseWeight(): String {
        // Converts kg to pounds and rounds to a whole number, e.g. 70 kg → 154.32 → "154 lbs".
        return Math.round(StrategyUtil.getUserWeight() * 2.2046225f).toString() + " lbs"
    }

    // 上传性别
    private fun showGenderPicker() {
        // Shares the create-once, dismiss-then-show pattern with the other pickers, so an instance
        // already added is closed before it is shown again.
        if (genderPicker == null) {
            genderPicker = DialogGenderPicker()
        }
        dismissGenderPicker()
        genderPicker!!.setListener(object :
            BaseBottomDialog.OnMenuItemClickListener<String> {
            // The picked code is stored before the request; if the save fails the row still shows
            // the old value, because initUser runs only on success.
            override fun onMenuItemClick(t: String) {
                Log.i(TAG, "gender:$t")
                mUserInfoModel!!.gender = t

                showProgressDialog(getString(R.string.saving))
                // Sends only the changed key; the answer arrives on resUpdateUserInfo, which
                // closes the progress dialog.
                viewModel.updateUserInfo(mUserInfoModel!!.patientId, hashMapOf("gender" to mUserInfoModel!!.gender))
            }

        })
        genderPicker!!.show(childFragmentManager)
    }

    private fun dismissGenderPicker() {
        // isAdded guards dismiss, so calling this when the dialog was never shown does nothing.
        if (genderPicker != null && genderPicker!!.isAdded) genderPicker!!.dismiss()
    }

    //上传生日
    private fun showBirthdayPicker() {
        if (birthdayPicker == null) {
            birthdayPicker = DialogBirthdayPicker()
        }
        dismissBirthdayPicker()
        birthdayPicker!!.setListener(object :
            BaseBottomDialog.OnMenuItemClickListener<String> {
            override fun onMenuItemClick(t: String) {
                Log.i(TAG, "birthday:" + t)
                mUserInfoModel!!.birthday = t

                showProgressDialog(getString(R.string.saving))
                // The birthday string is sent as the picker gives it; initUser reformats it only
                // for display.
                viewModel.updateUserInfo(mUserInfoModel!!.patientId, hashMapOf("birthday" to mUserInfoModel!!.birthday))
            }

        })
        birthdayPicker!!.show(childFragmentManager)
    }

    private fun dismissBirthdayPicker() {
        if (birthdayPicker != null && birthdayPicker!!.isAdded) birthdayPicker!!.dismiss()
    }

    private fun showHeightPicker() {
        if (heightPicker == null) heightPicker = DialogHeightPicker()
        dismissHeightPicker()
        heightPicker!!.setListener(object :
            BaseBottomDialog.OnMenuItemClickListener<String> {
            override fun onMenuItemClick(t: String) {
                Log.i(TAG, "height:" + t)
                // The picker's string is stored in height; the display later reads the height
                // through StrategyUtil.getUserHeight, not this field.
                mUserInfoModel!!.height = t

                showProgressDialog(getString(R.string.saving))
                viewModel.updateUserInfo(mUserInfoModel!!.patientId, hashMapOf("height" to mUserInfoModel!!.height))
            }
        })
        heightPicker!!.show(childFragmentManager)
    }

    private fun dismissHeightPicker() {
        if (heightPicker != null && heightPicker!!.isAdded) heightPicker!!.dismiss()
    }

    private fun showWeightPicker() {
        if (weightPicker == null) weightPicker = DialogWeightPicker()
        dismissWeightPicker()
        weightPicker!!.setListener(object :
            BaseBottomDialog.OnMenuItemClickListener<String> {
            override fun onMenuItemClick(t: String) {
                Log.i(TAG, "weight:" + t)
                mUserInfoModel!!.weight = t

                showProgressDialog(getString(R.string.saving))
                // Like the other pickers, the update is one map entry keyed by the field name.
                viewModel.updateUserInfo(mUserInfoModel!!.patientId, hashMapOf("weight" to mUserInfoModel!!.weight))
            }

        })
        weightPicker!!.show(childFragmentManager)
    }

    private fun dismissWeightPicker() {
        if (weightPicker != null && weightPicker!!.isAdded) weightPicker!!.dismiss()
    }

    private fun showChooseAvatar() {
        if (chooseAvatar == null) {
            chooseAvatar = DialogChooseAvatar()
        }
        dismissChooseAvatar()
        chooseAvatar!!.setListener(object :
            BaseBottomDialog.OnMenuItemClickListener<Int> {
            override fun onMenuItemClick(t: Int) {
                // Item 0 starts the camera flow; any other index opens the gallery.
                if (t == 0) {
                    takePicture()
                } else {
                    choosePicture()
                }
            }
        })
        chooseAvatar!!.show(childFragmentManager)
    }

    private fun dismissChooseAvatar() {
        if (chooseAvatar != null && chooseAvatar!!.isAdded) chooseAvatar!!.dismiss()
    }

    private var mExitAppDialog: AlertDialog? = null
    private fun exitAppSuccess() {
        // Logs out of the database first, then starts LoginActivity with CLEAR_TOP and clears the
        // tracked activities, so back does not return to the profile.
        DBManager.getInstance().logout()
        val intent = Intent(mContext, LoginActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        mContext.startActivity(intent)
        ActivitiesManager.get().clear()
    }

    private fun showLogOutAppDialog() {
        // Built once and reused; both buttons only dismiss the dialog before acting.
        if (mExitAppDialog == null) {
            mExitAppDialog = AlertDialog.Builder(mContext)
                .setTitle(null)
                .setMessage(getString(R.string.whether_logout_login))
                .setNegativeButton(
                    getString(R.string.cancel)
                ) { dialog, which -> mExitAppDialog!!.dismiss() }
                .setPositiveButton(getString(R.string.ok)) { dialog, which ->
                    mExitAppDialog!!.dismiss()
                    //退出清空戒指数据
                    DeviceManage.get().ringEntity = null
                    // Before navigating, the ring entity is cleared, the Bluetooth manager is
                    // destroyed and the cache time is removed.
                    BleManage.getInstance().destroy()
                    InAppUtils.get().removeCacheTime()
                    exitAppSuccess()
                }
                .create()
        }
        mExitAppDialog!!.show()
        // AlertDialog creates its buttons in show(), so colors and caps can only be set after that
        // call.
        mExitAppDialog!!.getButton(DialogInterface.BUTTON_POSITIVE)
            .setTextColor(resources.getColor(R.color.titleBar_bg))
        mExitAppDialog!!.getButton(DialogInterface.BUTTON_NEGATIVE)
            .setTextColor(resources.getColor(R.color.color_666666))
        mExitAppDialog!!.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false)
        mExitAppDialog!!.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false)
    }


    // 选择图片
    private fun choosePicture() {
        // 判断系统下是否打开了访问sdcard的权限
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Code 2 brings the grant back to onRequestPermissionsResult, which calls
            // choosePicture again.
            requestPermissions(
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                2
            )
            return
        }

        val choosePictureIntent =
            Intent(Intent.ACTION_PICK).setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*"
            )
        startActivityForResult(choosePictureIntent, REQUESTCODE_PICK)
    }

    // 拍单张照
    private fun takePicture() {
        val context = requireContext()
        if (!CameraUtils.checkCamera(context)) {
            // From Android Q on, only CAMERA is requested; older versions also ask for
            // WRITE_EXTERNAL_STORAGE. Both use code 1, which retries takePicture.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                requestPermissions(
                    arrayOf(Manifest.permission.CAMERA),
                    1
                )
            } else {
                requestPermissions(
                    arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ),
                    1
                )
            }
            return
        }

        // The returned URI is kept for the REQUESTCODE_TAKE step, which passes it to cropping.
        picUri = CameraUtils.takePicture(this, REQUESTCODE_TAKE)
    }

    /**
     * Chains the avatar steps: PICK or TAKE starts a crop with REQUESTCODE_CUTTING and swaps
     * picUri for the crop output, then CUTTING uploads the file. Results other than RESULT_OK are
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        println("requestCode:$requestCode resultCode:$resultCode")
        if (resultCode == Activity.RESULT_OK) {
            try {
                when (requestCode) {

                    // 选取头像
                    REQUESTCODE_PICK -> {
                        if (data == null || data.data == null) return
                        val pickUri = data.data
                        // Gallery images are cropped with false as the last argument, camera shots
                        // with true.
                        picUri = CameraUtils.zoomPicture(this, pickUri!!, REQUESTCODE_CUTTING, false)
                    }

                    // 拍照
                    REQUESTCODE_TAKE -> picUri = CameraUtils.zoomPicture(
                        this,
                        picUri!!, REQUESTCODE_CUTTING, true
                    )

                    REQUESTCODE_CUTTING -> {
                        // 设置裁剪头像
                        if (picUri == null || TextUtils.isEmpty(picUri!!.path)) return
                        val file = CameraUtils.getFileByUri(requireContext(), picUri!!)
                        if (file != null) {
                            val fileExists = file.exists()
                            println("file:${file.absolutePath} $fileExists")
                            if (!fileExists) {
                                com.mitetro.bhealth.utils.Log.e(TAG, "file not exists")
                                showToast(R.string.save_failed)
                                return
                            }

                            showProgressDialog(getString(R.string.saving))
                            try {
                                // The upload result arrives later on resUpdateAvatar; this catch
                                // only covers an IOException thrown while the call is being made.
                                viewModel.updateAvatar(mUserInfoModel!!.patientId,
                                    file.absolutePath)
                            } catch (e: IOException) {
                                e.printStackTrace()

                                dismissProgressDialog()
                                showToast(R.string.save_failed)
                            }
                        } else return
                    }

                    // Metric height and weight edits return here; reloading from UserLab shows the
                    // saved value.
                    REQUESTCODE_BIRTHDAY, REQUESTCODE_HEIGHT, REQUESTCODE_WEIGHT, REQUESTCODE_SEX-> {
                        initUser()
                    }
                }
            } catch (e: Exception) {
                // Any other failure in these steps closes the progress dialog and shows the same
                // failure toast.
                com.mitetro.bhealth.utils.Log.i(TAG, "handle exception:$e")

                dismissProgressDialog()
                showToast(R.string.save_failed)
            }
        }
        // Runs for every result except those handled by an early return above.
        super.onActivityResult(requestCode, resultCode, data)
    }

}
