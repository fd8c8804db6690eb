/*
 * Checks how the app starts under Robolectric: the splash screen's location permission dialog
 * leads through intro and welcome to login, and a recreated splash still shows exactly one working
 * permission request. It also checks the splash going straight to login, and the local database's
 * auto-login flag across save and logout. AppHost launches each activity and follows whichever
 * activity the current screen started, so every step depends on the screen before it having made
 * that request.
 */
package com.mitetro.bhealth

import android.Manifest
import android.content.pm.PackageManager
import com.mitetro.bhealth.db.DBManager
import com.mitetro.bhealth.db.LocalUserEntity
import com.mitetro.bhealth.stub.AppHost
import com.mitetro.bhealth.ui.account.view.LoginActivity
import com.mitetro.bhealth.ui.splash.view.IntroPlayActivity
import com.mitetro.bhealth.ui.splash.view.SplashActivity
import com.mitetro.bhealth.ui.splash.view.WelcomeActivity
import com.mitetro.bhealth.utils.sp.InAppUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    /**
     * Granting location before launch lets a test start as if the user had already allowed it.
     */
    private fun grantLocation() =
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)

    @Test
    fun firstLaunchAsksForLocationThenPlaysIntroThenWelcomeThenLogin() {
        val splash = AppHost.launch(SplashActivity::class.java, null)
        val dialog = AppHost.shownDialog(splash)
        assertNotNull("permission request shown", dialog)
        dialog!!.findViewById<android.view.View>(R.id.tv_next).performClick()
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(splash).lastRequestedPermission.requestedPermissions[0])
        // Robolectric does not deliver a permission result on its own, so the test reports the
        // grant directly with request code 1.
        splash.onRequestPermissionsResult(1, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_GRANTED))

        val intro = AppHost.follow(splash)
        assertTrue(intro is IntroPlayActivity)
        assertTrue(splash.isFinishing)
        intro!!.findViewById<android.view.View>(R.id.fl_skip).performClick()
        val welcome = AppHost.follow(intro)
        assertTrue(welcome is WelcomeActivity)
        welcome!!.findViewById<android.view.View>(R.id.iv_start).performClick()
        assertTrue(AppHost.follow(welcome) is LoginActivity)
    }

    @Test
    fun aRecreatedSplashShowsOneWorkingPermissionRequest() {
        // After recreate(), only one PermissionRequestDialog is expected, and its next button must
        // still send the permission request from the new activity.
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        controller.recreate()
        AppHost.idle()
        val splash = controller.get()
        assertEquals(listOf("PermissionRequestDialog"), AppHost.fragments(splash))
        AppHost.shownDialog(splash)!!.findViewById<android.view.View>(R.id.tv_next).performClick()
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(splash).lastRequestedPermission.requestedPermissions[0])
        controller.close()
    }

    @Test
    fun introSeenAndNobodyLoggedInGoesStraightToLogin() {
        grantLocation()
        assertTrue(InAppUtils.get().isFirstInApp)
        // With location already granted, the splash is expected to start LoginActivity directly.
        val splash = AppHost.launch(SplashActivity::class.java, null)
        assertTrue(AppHost.follow(splash) is LoginActivity)
    }

    @Test
    fun storedUserIsReadBackAndLogoutEndsAutoLogin() {
        val db = DBManager.getInstance()
        assertFalse(db.isAutoLogin)
        val user = LocalUserEntity()
        user.userId = "u1"
        user.patientId = "p1"
        user.sessionToken = "token-1"
        user.email = "a@b.c"
        assertTrue(db.saveUser(user))
        val read = db.userEntity
        assertEquals("p1", read.patientId)
        assertEquals("a@b.c", read.email)
        assertTrue(db.isAutoLogin)
        db.logout()
        assertFalse(db.isAutoLogin)
        assertEquals("u1", db.userEntity.userId)
    }
}
