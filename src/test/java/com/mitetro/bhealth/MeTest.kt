package com.mitetro.bhealth

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.test.platform.app.InstrumentationRegistry
import com.mitetro.bhealth.bean.UserLab
import com.mitetro.bhealth.db.DBManager
import com.mitetro.bhealth.stub.Accounts
import com.mitetro.bhealth.stub.AppHost
import com.mitetro.bhealth.stub.HostMediaStore
import com.mitetro.bhealth.stub.StandIns
import com.mitetro.bhealth.ui.account.view.LoginActivity
import com.mitetro.bhealth.ui.activity.StackActivity
import com.mitetro.bhealth.ui.main.view.MeFragment
import com.mitetro.bhealth.ui.web.WebViewActivity
import com.mitetro.bhealth.utils.DateUtils
import com.mitetro.bhealth.widgets.TitleBar
import com.mitetro.bhealth.widgets.wheelview.LoopView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import java.net.URL
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class MeTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set by me(), which every test calls first; patient() looks up the server row by this id.
     */
    private var patientId = ""

    /** Signs in and shows the Me tab's fragment, hosted the way StackActivity hosts any fragment. */
    private fun me(): Activity {
        patientId = Accounts.signedIn()
        // StackActivity picks its fragment from the fragmentName extra.
        val intent = Intent(app, StackActivity::class.java).putExtra("fragmentName", MeFragment::class.java.name)
        return AppHost.launch(StackActivity::class.java, intent)
    }

    private fun click(a: Activity, id: Int) {
        a.findViewById<View>(id).performClick()
        AppHost.idle()
    }

    private fun open(a: Activity, id: Int): Activity {
        click(a, id)
        // Throws unless the click started an activity.
        return AppHost.follow(a)!!
    }

    private fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    /**
     * Saving is done through the title bar's right-hand text.
     */
    private fun save(a: Activity) = a.findViewById<TitleBar>(R.id.titleBar).rightTv.performClick()
    private fun patient() = StandIns.leanCloud().objects("Patients").first { it["objectId"] == patientId }
    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** The bottom dialog a fragment of the activity shows, with its view. */
    private fun dialog(a: Activity): View {
        // Searches depth-first through the activity's fragments and their child fragments and
        // returns the first DialogFragment that is added; the !! below throws when none is shown.
        fun find(fs: List<Fragment>): DialogFragment? = fs.firstNotNullOfOrNull {
            if (it is DialogFragment && it.isAdded) it else find(it.childFragmentManager.fragments)
        }
        return find((a as FragmentActivity).supportFragmentManager.fragments)!!.requireView()
    }

    private fun tapIn(a: Activity, id: Int) = dialog(a).findViewById<View>(id).performClick()
    private fun wheel(v: View, id: Int, index: Int) = v.findViewById<LoopView>(id).setCurrentItem(index)

    private fun okAlert() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppHost.idle()
    }

    /** The user leaves a finished screen: its result goes back to the one below, which resumes. */
    private fun back(parent: Activity, child: Activity, forResult: Boolean = false) {
        // Waits for the child to finish by itself, which happens only once its save has gone
        // through.
        AppHost.until { child.isFinishing }
        if (forResult) {
            // Only screens opened for a result need this; the result goes back with the child's
            // own intent, code and data.
            shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        }
        // Pausing the parent and then resuming it through the private performResume(boolean,
        // String), reached by reflection, runs its pause and resume steps as the system would when
        // the child closes.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(parent)
        Activity::class.java.getDeclaredMethod("performResume", Boolean::class.java, String::class.java)
            .apply { isAccessible = true }.invoke(parent, true, "test")
        AppHost.idle()
    }

    @Test
    fun profileEditsGoToTheServerTheLocalUserAndTheProfile() {
        val info = open(me(), R.id.head_ll)

        val name = open(info, R.id.ll_name)
        // A name made only of spaces is refused with a toast, and nothing is saved.
        type(name, R.id.name_et, "  ")
        save(name)
        assertEquals(app.getString(R.string.userName_can_not_null), toast())
        // Surrounding spaces are trimmed before the name is stored and shown.
        type(name, R.id.name_et, " Bea Ray ")
        save(name)
        back(info, name)
        assertEquals("Bea Ray", patient()["name"])
        assertEquals("Bea Ray", UserLab.get().localUser.name)
        assertEquals("Bea Ray", text(info, R.id.name_tv))

        val names = open(info, R.id.first_last_name_ll)
        type(names, R.id.first_name_et, "Bea")
        type(names, R.id.last_name_et, "Ray")
        save(names)
        back(info, names)
        assertEquals("Ray", patient()["lastName"])
        // The first and last names are shown joined by a space.
        assertEquals("Bea Ray", text(info, R.id.firt_last_name_tv))

        click(info, R.id.sex_ll)
        tapIn(info, R.id.fl_female)
        tapIn(info, R.id.tv_save)
        // Both the server's gender and the shown label are awaited, because the save completes
        // asynchronously.
        AppHost.until { patient()["gender"] == "F" && text(info, R.id.sex_tv) == app.getString(R.string.female) }

        click(info, R.id.birthday_ll)
        // The year index assumes the wheel starts 99 years before the current year, so 1990 sits
        // at 1990 minus that first year; the zero-based month index 3 and day index 4 give 04 and
        // 05.
        wheel(dialog(info), R.id.wv_year, 1990 - (Calendar.getInstance()[Calendar.YEAR] - 99))
        wheel(dialog(info), R.id.wv_month, 3)
        wheel(dialog(info), R.id.wv_day, 4)
        tapIn(info, R.id.tv_save)
        // The local user and the server both keep the birthday in the same 年月日 form; the screen
        // shows it through DateUtils.formatEnglishYMD.
        AppHost.until { UserLab.get().localUser.birthday == "1990年04月05日" }
        assertEquals("1990年04月05日", patient()["birthday"])
        assertEquals(DateUtils.formatEnglishYMD("1990年04月05日"), text(info, R.id.birthday_tv))

        val height = open(info, R.id.height_ll)
        // Wheel item n stands for n + 1: item 179 is saved as 180cm, and weight item 71 below is
        // saved as 72kg.
        height.findViewById<LoopView>(R.id.wv_height).currentItem = 179
        save(height)
        // The height and weight screens return a result, so back() delivers it.
        back(info, height, true)
        assertEquals("180cm", patient()["height"])
        assertEquals("180cm", text(info, R.id.height_tv))

        val weight = open(info, R.id.weight_ll)
        weight.findViewById<LoopView>(R.id.wv_weight).currentItem = 71
        save(weight)
        back(info, weight, true)
        assertEquals("72kg", UserLab.get().localUser.weight)
        assertEquals("72kg", patient()["weight"])
        assertEquals("72kg", text(info, R.id.weight_tv))
    }

    @Test
    fun bloodPressureCalibrationInRangeIsSaved() {
        val info = open(me(), R.id.head_ll)
        val bp = open(info, R.id.bp_ll)
        // 301 is out of range: the screen stays open and no SBP reaches the server.
        type(bp, R.id.et_caliSBP, "301")
        type(bp, R.id.et_caliDBP, "80")
        save(bp)
        AppHost.idle()
        assertFalse(bp.isFinishing)
        assertEquals(null, patient()["SBP"])
        type(bp, R.id.et_caliSBP, "120")
        save(bp)
        back(info, bp)
        // The server keeps plain numbers and the local user a float, and the profile shows them as
        // 120.0/80.0.
        assertEquals(80.0, (patient()["DBP"] as Number).toDouble(), 0.0)
        assertEquals(120f, UserLab.get().localUser.SBP)
        assertEquals("120.0/80.0", text(info, R.id.bp_tv))
    }

    @Test
    fun imperialUnitsAreSavedAndUsedByTheHeightAndWeightPickers() {
        val me = me()
        click(me, R.id.unit_con)
        // Choosing imperial is stored as unitType 0, both on the server and in UserLab.
        tapIn(me, R.id.ll_imperial)
        tapIn(me, R.id.tv_save)
        AppHost.until { text(me, R.id.unit_tv) == app.getString(R.string.imperial) }
        assertEquals(0, (patient()["unitType"] as Number).toInt())
        assertEquals(0, UserLab.get().unitType)

        // Height is kept in centimetres whatever the unit; this value is set locally before the
        // profile opens.
        UserLab.get().localUser.let { it.height = "182cm"; UserLab.get().updateLocalUserEntity(it) }
        val info = open(me, R.id.head_ll)
        assertEquals("6 ft 0 in", text(info, R.id.height_tv)) // 71.65 in rounds up into the next foot
        click(info, R.id.height_ll)
        // The height picker opens on the feet and inches that are shown.
        assertEquals(listOf(6, 0), listOf(R.id.wv_ft, R.id.wv_in).map { dialog(info).findViewById<LoopView>(it).currentItem })
        wheel(dialog(info), R.id.wv_ft, 5)
        wheel(dialog(info), R.id.wv_in, 10)
        tapIn(info, R.id.tv_save)
        AppHost.until { text(info, R.id.height_tv) == "5 ft 10 in" }
        // 5 ft 10 in is 70 in × 2.54 = 177.8 cm, so the server still receives centimetres.
        assertEquals(177.8, (patient()["height"] as String).removeSuffix("cm").toDouble(), 0.01)

        click(info, R.id.weight_ll)
        // Weight index 150 is shown as 150 lbs.
        wheel(dialog(info), R.id.wv_weight, 150)
        tapIn(info, R.id.tv_save)
        AppHost.until { text(info, R.id.weight_tv) == "150 lbs" }
        // 150 lb × 0.4536 ≈ 68.04 kg, which is stored with a kg suffix.
        assertEquals(68.04, (patient()["weight"] as String).removeSuffix("kg").toDouble(), 0.01)
    }

    /** A picture in the host's MediaStore, as the camera, the gallery or the crop app leave it. */
    private fun write(uri: Uri, bytes: ByteArray) = app.contentResolver.openOutputStream(uri)!!.use { it.write(bytes) }

    /**
     * Inserted under Pictures in the MediaStore that HostMediaStore installs, so a pick result can
     * carry its content URI.
     */
    private fun galleryPicture(name: String, bytes: ByteArray): Uri {
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures")
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name)
        return app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!.also { write(it, bytes) }
    }

    /** The crop app writes where asked; the cropped picture becomes the avatar file. */
    private fun cropToAvatar(info: Activity, cropped: ByteArray) {
        // The cropped picture is whatever the test writes to the crop intent's EXTRA_OUTPUT, so
        // the avatar must hold those bytes and not the source picture's bytes.
        val crop = shadowOf(info).nextStartedActivityForResult.intent
        assertEquals("com.android.camera.action.CROP", crop.action)
        write(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!, cropped)
        val before = UserLab.get().localUser.avatar
        // The crop result carries no data; the app reads the output it named.
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null)
        AppHost.until { UserLab.get().localUser.avatar != before }
        // The avatar is the URL of a _File named after the patient id, and the patient row points
        // to that same file.
        val file = StandIns.leanCloud().objects("_File").first { it["url"] == UserLab.get().localUser.avatar }
        assertEquals(file["objectId"], (patient()["avatar"] as Map<*, *>)["objectId"])
        assertEquals("$patientId.jpg", file["name"])
        assertEquals(cropped.toList(), URL(file["url"] as String).readBytes().toList())
    }

    @Test
    fun aPhotoOrAnAlbumPictureCroppedBecomesTheAvatarFile() {
        HostMediaStore.install()
        val info = open(me(), R.id.head_ll)
        click(info, R.id.userImage_ll)
        tapIn(info, R.id.tv_take_pic)
        AppHost.idle()
        // No camera permission yet: it is asked for, and the photo is taken once granted.
        val ask = shadowOf(info).lastRequestedPermission
        assertEquals(Manifest.permission.CAMERA, ask.requestedPermissions[0])
        // The grant is set before the permission callback is delivered by hand.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        info.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        AppHost.idle()
        val photo = shadowOf(info).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo.action)
        // The camera's part: the test writes to the URI the app passed as EXTRA_OUTPUT, and after
        // the result the app starts the crop.
        write(photo.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!, byteArrayOf(-1, -40, 0))
        shadowOf(info).receiveResult(photo, Activity.RESULT_OK, null)
        cropToAvatar(info, byteArrayOf(-1, -40, 1, 2))

        // Granted beforehand, so the album goes straight to the pick intent without asking for
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        click(info, R.id.userImage_ll)
        tapIn(info, R.id.tv_album)
        AppHost.idle()
        val pick = shadowOf(info).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, pick.action)
        // The pick result's data is the gallery picture's URI.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, Intent().setData(galleryPicture("a.jpg", byteArrayOf(-1, -40, 9))))
        cropToAvatar(info, byteArrayOf(-1, -40, 3, 4))
    }

    @Test
    fun anEmptyIdIsRefusedATakenOneShowsIdExist() {
        val info = open(me(), R.id.head_ll)
        // Another patient already holds X1.
        StandIns.leanCloud().save("Patients", mapOf<String, Any>("identifier" to "X1"))
        val id = open(info, R.id.id_ll)
        type(id, R.id.id_et, " ")
        save(id)
        // A blank id is refused at once with a toast.
        assertEquals(app.getString(R.string.id_can_not_null), toast())
        type(id, R.id.id_et, "X1")
        save(id)
        // A taken id is refused once the server has answered, and the screen stays open.
        AppHost.until { toast() == app.getString(R.string.id_exist) }
        assertFalse(id.isFinishing)
        type(id, R.id.id_et, "A7")
        save(id)
        back(info, id, true)
        assertEquals("A7", patient()["identifier"])
        assertEquals("A7", text(info, R.id.id_tv))
    }

    @Test
    fun logOutClearsTheSessionAndReturnsToLogin() {
        val info = open(me(), R.id.head_ll)
        // Auto login is on after signing in and is turned off by confirming the log-out alert.
        assertTrue(DBManager.getInstance().isAutoLogin)
        click(info, R.id.logout_tv)
        okAlert()
        assertFalse(DBManager.getInstance().isAutoLogin)
        // The screen then opens LoginActivity and finishes itself.
        assertTrue(AppHost.follow(info) is LoginActivity)
        assertTrue(info.isFinishing)
    }

    @Test
    fun aDeactivationRequestIsStoredAndShownNextTime() {
        val me = me()
        val first = open(me, R.id.con_deactivate)
        // The request section appears asynchronously, so the test waits for it before clicking.
        AppHost.until { first.findViewById<View>(R.id.ll_request_deactivate).visibility == View.VISIBLE }
        click(first, R.id.btn_request_deactivate)
        okAlert()
        AppHost.until { first.findViewById<View>(R.id.con_request_success).visibility == View.VISIBLE }
        // single() requires exactly one AccountDeactivated row, holding the patient id, the
        // signed-in email and status 0.
        val row = StandIns.leanCloud().objects("AccountDeactivated").single()
        assertEquals(patientId, row["patientId"])
        assertEquals(Accounts.EMAIL, row["account"])
        assertEquals(0, (row["status"] as Number).toInt())

        // On a second visit the stored request is found, so the success view shows and the request
        // section stays hidden.
        val again = open(me, R.id.con_deactivate)
        AppHost.until { again.findViewById<View>(R.id.con_request_success).visibility == View.VISIBLE }
        assertEquals(View.GONE, again.findViewById<View>(R.id.ll_request_deactivate).visibility)
    }

    @Test
    fun feedbackWithTwoPicturesIsStoredWithItsFiles() {
        HostMediaStore.install()
        val feedback = open(me(), R.id.feedback_ll)
        // Each pic_add opens a pick intent, which is answered with a new gallery picture holding
        // the text "picture n".
        for (n in 1..2) {
            click(feedback, R.id.pic_add)
            val pick = shadowOf(feedback).nextStartedActivityForResult.intent
            shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, Intent().setData(galleryPicture("$n.jpg", "picture $n".toByteArray())))
        }
        // Choosing suggestion is stored as category 2.
        click(feedback, R.id.tv_suggestion)
        type(feedback, R.id.et_input, "The ring app is fine")
        type(feedback, R.id.et_email, "ann@example.com")
        click(feedback, R.id.btn_submit)
        AppHost.until { toast() == app.getString(R.string.feedback_success) }

        val row = StandIns.leanCloud().objects("Feedback").single()
        assertEquals(2, (row["category"] as Number).toInt())
        assertEquals("The ring app is fine", row["content"])
        assertEquals(patientId, (row["patient"] as Map<*, *>)["objectId"])
        val files = StandIns.leanCloud().objects("_File")
        // pics keeps the order in which pictures were added; each entry points to a _File whose
        // contents are read back from its URL.
        val texts = (row["pics"] as List<*>).map { pic ->
            val file = files.first { it["objectId"] == (pic as Map<*, *>)["objectId"] }
            String(URL(file["url"] as String).readBytes())
        }
        assertEquals(listOf("picture 1", "picture 2"), texts)
    }

    @Test
    fun legalPagesLinksAndVersion() {
        val me = me()
        // The version label is compared with a fixed string, and the new-version check reports
        // that the latest version is installed.
        assertEquals("V1.0.163", text(me, R.id.version_tv))
        click(me, R.id.new_version_con)
        assertEquals(app.getString(R.string.lastest_tip), toast())

        val agreement = open(me, R.id.con_user_agreement) as WebViewActivity
        // Both legal pages load from the app's assets, the privacy policy from its English file.
        assertEquals("file:///android_asset/circul_ua.html", (shadowOf(agreement.mWebView) as ShadowWebView).lastLoadedUrl)
        assertEquals(app.getString(R.string.user_agreement_title), agreement.findViewById<TitleBar>(R.id.titleBar).centerTitle)
        val policy = open(me, R.id.con_privacy_policy) as WebViewActivity
        assertEquals("file:///android_asset/privacy_policy_en.htm", (shadowOf(policy.mWebView) as ShadowWebView).lastLoadedUrl)

        // The glossary is two screens deep, under help; the blood-pressure entry's dialog holds
        // the link, which opens a WebViewActivity.
        val glossary = open(open(me, R.id.help_ll), R.id.rl_glossary)
        click(glossary, R.id.rl_bp)
        tapIn(glossary, R.id.tv_link)
        val page = AppHost.follow(glossary) as WebViewActivity
        assertEquals("https://www.heart.org/en/health-topics/high-blood-pressure/understanding-blood-pressure-readings",
            (shadowOf(page.mWebView) as ShadowWebView).lastLoadedUrl)
    }
}
