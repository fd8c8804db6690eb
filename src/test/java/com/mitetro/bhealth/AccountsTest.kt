/*
 * Drives the sign-up, login, password-reset and auto-login screens end to end under Robolectric,
 * with accounts, sessions and mails kept in the LeanCloud store from StandIns. Each test starts at
 * SplashActivity through AppHost.launch and moves from screen to screen with AppHost.follow, which
 * returns the activity the previous one started. AppHost.until polls a condition so that
 * background requests can finish before the test checks the store, the local DBManager state or
 * the next started activity. The tests that log in from a stored session call Accounts.signedIn()
 * before the splash launches, so the splash can find that session.
 */
package com.mitetro.bhealth

import android.Manifest
import android.app.Activity
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.mitetro.bhealth.db.DBManager
import com.mitetro.bhealth.stub.Accounts
import com.mitetro.bhealth.stub.AppHost
import com.mitetro.bhealth.stub.StandIns
import com.mitetro.bhealth.ui.account.view.LoginActivity
import com.mitetro.bhealth.ui.main.view.MainActivity
import com.mitetro.bhealth.ui.splash.view.SplashActivity
import com.mitetro.bhealth.ui.web.WebViewActivity
import com.mitetro.bhealth.utils.sp.InAppUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AccountsTest {
    @Before
    fun returningUser() {
        // Granted before any activity is launched, so screens that check location permission find
        // it already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        InAppUtils.get().isFirstInApp
    }

    /**
     * The cast throws a ClassCastException if the splash goes anywhere but the login screen, for
     * example when a stored session makes it auto-login.
     */
    private fun loginScreen() = AppHost.follow(AppHost.launch(SplashActivity::class.java, null)) as LoginActivity

    private fun logIn(login: Activity, email: String, password: String) {
        login.findViewById<EditText>(R.id.login_name_et).setText(email)
        login.findViewById<EditText>(R.id.login_pwd_et).setText(password)
        login.findViewById<TextView>(R.id.login_bt).performClick()
    }

    /**
     * With no dialog the safe calls yield null, and Kotlin's null.toString() gives the text
     * "null", so a missing dialog fails the equality assertions with a readable value rather than
     * an exception.
     */
    private fun dialogMessage() = ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text.toString()

    @Test
    fun registerThenLogInWithTheNewAccount() {
        val login = loginScreen()
        login.findViewById<TextView>(R.id.login_register_tv).performClick()
        // follow returns the activity the login screen started; the !! fails the test if the
        // register link opened nothing.
        val register = AppHost.follow(login)!!
        register.findViewById<TextView>(R.id.disclaimerTv).performClick()
        // The disclaimer link starts WebViewActivity with the bundled asset page passed in
        // ARG_URL.
        assertEquals("file:///android_asset/circul_ua.html",
            shadowOf(register).nextStartedActivity.getStringExtra(WebViewActivity.ARG_URL))
        register.findViewById<EditText>(R.id.phone_et).setText("New@Example.com")
        register.findViewById<EditText>(R.id.pass_et).setText("Secret123")
        register.findViewById<CheckBox>(R.id.cb_agree).isChecked = true
        register.findViewById<TextView>(R.id.commit_bt).performClick()
        // The Patients row is the condition waited on, so the sign-up request has finished before
        // the _User row is read.
        AppHost.until { StandIns.leanCloud().objects("Patients").isNotEmpty() }
        assertEquals("new@example.com", StandIns.leanCloud().objects("_User")[0]["email"])
        // Closes the register screen so the test goes on with the login screen it was opened from.
        register.finish()

        logIn(login, "new@example.com", "Secret123")
        AppHost.until { login.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        // A successful login must leave auto-login switched on and the local user set to the new
        // account's email.
        assertTrue(DBManager.getInstance().isAutoLogin)
        assertEquals("new@example.com", DBManager.getInstance().userEntity.email)
    }

    @Test
    fun wrongPasswordShowsTheErrorAndStaysOnLogin() {
        // Adds the account on the server first, so only the password is wrong in the attempt
        // below.
        StandIns.leanCloud().addUser(Accounts.EMAIL, Accounts.PASSWORD)
        val login = loginScreen()
        logIn(login, Accounts.EMAIL, "WrongPass1")
        // The button being enabled again is the sign that the login request has come back.
        AppHost.until { login.findViewById<TextView>(R.id.login_bt).isEnabled }
        assertEquals(login.getString(R.string.lc_error_password), dialogMessage())
        assertFalse(login.isFinishing)
    }

    @Test
    fun invalidInputIsRefusedBeforeAnyRequest() {
        val login = loginScreen()
        // Three inputs that must be rejected locally: a malformed email, a password that is too
        // short and one with spaces, the last two giving the same message.
        logIn(login, "not-an-email", "Secret123")
        assertEquals(login.getString(R.string.email_invalid), dialogMessage())
        logIn(login, "a@b.co", "short")
        assertEquals(login.getString(R.string.password_include), dialogMessage())
        logIn(login, "a@b.co", "has space 1")
        assertEquals(login.getString(R.string.password_include), dialogMessage())
        // The button stays enabled and no _User row is created, so no request was sent for any of
        // the three attempts.
        assertTrue(login.findViewById<TextView>(R.id.login_bt).isEnabled)
        assertTrue(StandIns.leanCloud().objects("_User").isEmpty())
    }

    @Test
    fun forgotPasswordSendsTheReset() {
        StandIns.leanCloud().addUser(Accounts.EMAIL, Accounts.PASSWORD)
        val login = loginScreen()
        login.findViewById<TextView>(R.id.login_forget_password_tv).performClick()
        val forget = AppHost.follow(login)!!
        forget.findViewById<EditText>(R.id.phone_et).setText(Accounts.EMAIL)
        forget.findViewById<TextView>(R.id.commit_bt).performClick()
        // The store records each reset mail as "reset:" followed by the address.
        AppHost.until { StandIns.leanCloud().mails.isNotEmpty() }
        assertEquals("reset:" + Accounts.EMAIL, StandIns.leanCloud().mails[0])
    }

    @Test
    fun autoLoginWithTheStoredSessionReachesMain() {
        Accounts.signedIn()
        val splash = AppHost.launch(SplashActivity::class.java, null)
        AppHost.until { splash.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun autoLoginWithARevokedSessionFallsBackToLogin() {
        Accounts.signedIn()
        // The session stored by signedIn() stays on the device but is no longer accepted by the
        // server.
        StandIns.leanCloud().revokeSessions()
        val splash = AppHost.launch(SplashActivity::class.java, null)
        AppHost.until { splash.isFinishing }
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        // The splash passes the failure to the login screen as the "error" extra and shows no
        // dialog of its own.
        assertEquals(splash.getString(R.string.auto_login_failed), next.getStringExtra("error"))
        assertNull(AppHost.shownDialog(splash))
    }
}
