/*
 * Drives the Me tab's cloud account screen and the report sync through the UI, checking how a
 * partner account is registered, signed in, signed out and sent reports. Each test starts signed
 * in, with StackActivity showing MeFragment. cloudAccount() opens the account screen, and signIn()
 * fills its three fields and presses sign-in. Results are read back from the patient object in the
 * StandIns leanCloud store, from the partner's stored accounts and reports, and from the local
 * user in UserLab. AppHost.until waits for the asynchronous work before each check.
 */
package com.mitetro.bhealth

import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.mitetro.bhealth.bean.UserLab
import com.mitetro.bhealth.bean.server.RingSportEntity
import com.mitetro.bhealth.data.RemoteRepository
import com.mitetro.bhealth.db.DBManager
import com.mitetro.bhealth.ring.utils.DataManager
import com.mitetro.bhealth.stub.Accounts
import com.mitetro.bhealth.stub.AppHost
import com.mitetro.bhealth.stub.StandIns
import com.mitetro.bhealth.ui.activity.StackActivity
import com.mitetro.bhealth.ui.main.view.MeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PartnerTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var patientId: String
    private lateinit var me: StackActivity

    /**
     * Finds the patient object by the id that Accounts.signedIn() returned. single() throws unless
     * exactly one object matches.
     */
    private fun patient() = StandIns.leanCloud().objects("Patients").single { it["objectId"] == patientId }

    @Before
    fun onTheMeTab() {
        patientId = Accounts.signedIn()
        me = AppHost.launch(StackActivity::class.java, Intent(app, StackActivity::class.java)
            .putExtra(StackActivity.FRAGMENT_NAME, MeFragment::class.java.name))
    }

    private fun cloudAccount(): StackActivity {
        me.findViewById<View>(R.id.cloud_account_ll).performClick()
        // The click starts another activity. AppHost.follow returns it, and the cast holds because
        // the account screen is also a StackActivity.
        return AppHost.follow(me) as StackActivity
    }

    private fun StackActivity.signIn(email: String, password: String, medicalId: String) {
        findViewById<EditText>(R.id.cloud_account_et).setText(email)
        findViewById<EditText>(R.id.cloud_password_et).setText(password)
        findViewById<EditText>(R.id.et_medicalId).setText(medicalId)
        findViewById<View>(R.id.btn_sign_in).performClick()
    }

    /**
     * Returns null when there is no message dialog or it is not showing, so AppHost.until can poll
     * it.
     */
    private fun shownMessage(activity: StackActivity): String? =
        activity.messageDialog?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun registeringAndSigningInStoreThePartnerAccountOnThePatient() {
        val cloud = cloudAccount()
        cloud.findViewById<View>(R.id.tv_register).performClick()
        AppHost.idle()
        // The register form is a dialog, prefilled with the signed-in account's email.
        val form = AppHost.shownDialog(cloud)!!
        assertEquals(Accounts.EMAIL, form.findViewById<EditText>(R.id.et_email).text.toString())
        form.findViewById<EditText>(R.id.et_pwd).setText("Partner#1")
        form.findViewById<EditText>(R.id.et_medicalId).setText("MED-7")
        form.findViewById<View>(R.id.btn_register).performClick()
        // Registering is asynchronous. It counts as done once the patient object carries the
        // medical id that was entered.
        AppHost.until { patient()["identifier"] == "MED-7" }
        assertEquals("Lee", StandIns.partner().accounts()[Accounts.EMAIL]!!["lastname"])

        // A password containing a space is refused on the spot: the toast is read right after the
        // click, without waiting.
        cloud.signIn(Accounts.EMAIL, "Part ner1", "MED-7")
        assertEquals(app.getString(R.string.password_include), ShadowToast.getTextOfLatestToast())
        cloud.signIn(Accounts.EMAIL, "Partner#2", "MED-7")
        // A wrong password comes back as a message dialog, and the patient gets no partner account
        // field.
        AppHost.until { shownMessage(cloud) != null }
        assertEquals("Wrong password", shownMessage(cloud))
        assertFalse(patient().containsKey("bodimetricsAccount"))

        cloud.signIn(Accounts.EMAIL, "Partner#1", "MED-7")
        // A successful sign-in finishes the screen. Only then are the email and medical id on both
        // the patient object and the local user.
        AppHost.until { cloud.isFinishing }
        assertEquals(Accounts.EMAIL, patient()["bodimetricsAccount"])
        assertEquals(Accounts.EMAIL, UserLab.get().bodimetricsAccount)
        assertEquals("MED-7", UserLab.get().medicalID)
    }

    @Test
    fun signingOutClearsThePartnerAccount() {
        // The local user is already linked to a partner account, so the screen opens signed in
        // with its email field disabled.
        val user = UserLab.get().getLocalUser().also { it.bodimetricsAccount = "ann@partner.example"; it.identifier = "MED-7" }
        UserLab.get().updateLocalUserEntity(user)
        val cloud = cloudAccount()
        assertFalse(cloud.findViewById<EditText>(R.id.cloud_account_et).isEnabled)
        cloud.findViewById<View>(R.id.btn_sign_out).performClick()
        // Sign-out asks for confirmation first, and the positive button goes ahead.
        cloud.messageDialog!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppHost.until { cloud.findViewById<View>(R.id.btn_sign_in).visibility == View.VISIBLE }
        // Signing out stores an empty string rather than removing the field.
        assertEquals("", patient()["bodimetricsAccount"])
        assertEquals("", UserLab.get().bodimetricsAccount)
    }

    @Test
    fun unsynchronisedReportsReachThePartnerAndAreMarkedSynchronized() {
        UserLab.get().updateLocalUserEntity(UserLab.get().getLocalUser().also { it.bodimetricsAccount = Accounts.EMAIL; it.identifier = "MED-7" })
        // Two reports, types 0 and 2, whose starts lie 50000 s apart. Both are saved locally as
        // not yet synchronised.
        val reports = listOf(0 to 1_700_000_000L, 2 to 1_700_050_000L).map { (type, start) ->
            RingSportEntity().apply {
                dataType = type; startAt = start; endAt = start + 3600; duration = 3600
                userId = UserLab.get().userId; patientId = UserLab.get().patientId; algVer = 12272
                prArr = shortArrayOf(60, 62)
            }
        }
        reports.forEach { DBManager.getInstance().addLocalDataData(it) }
        val icon = me.findViewById<ImageView>(R.id.iv_cloud_status)
        // One sync pass: the cloud icon must be animating right after the call, and the pass is
        // over when the animation is replaced.
        fun sync() {
            DataManager.getInstance().checkNotSynchronizedData()
            assertTrue(icon.drawable is AnimationDrawable)
            AppHost.until { icon.drawable !is AnimationDrawable }
        }

        sync() // the partner does not know the account yet: the report stays unsynchronised
        assertEquals(2L, DBManager.getInstance().unSynchronizedDataCount)
        // Registers the partner account directly through RemoteRepository, blocking until its
        // first result arrives.
        RemoteRepository.instance.registerToBodimetrics(Accounts.EMAIL, "Partner#1", "Ann", "Lee").blockingFirst()
        // Runs as many sync passes as there are reports before reading what the partner received.
        repeat(reports.size) { sync() }
        val sent = StandIns.partner().reports()
        // The partner holds the later report first. Its startAt values are compared as Doubles.
        assertEquals(listOf(1_700_050_000.0, 1_700_000_000.0), sent.map { it["startAt"] })
        assertEquals("MED-7", sent[0]["MedicalID"])
        assertEquals(0L, DBManager.getInstance().unSynchronizedDataCount)
        // With nothing left unsynchronised, the icon shows the synced drawable.
        assertEquals(R.drawable.ic_cloud_synced, shadowOf(icon.drawable).createdFromResId)
    }
}
