package com.mitetro.bhealth.start;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import android.widget.EditText;

import com.mitetro.bhealth.R;
import com.mitetro.bhealth.stub.Accounts;
import com.mitetro.bhealth.stub.AppHost;
import com.mitetro.bhealth.ui.splash.view.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the app from its launcher, SplashActivity, under Robolectric,
 * tapping through the screens as a first-time user would (permission, intro, welcome, login, then
 * each tab of the main screen), printing each screen reached and
 * saving a picture of it in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private int screen;

    private void show(Activity activity) {
        String name = String.format("%02d-%s", ++screen, activity.getClass().getSimpleName());
        Dialog dialog = AppHost.shownDialog(activity);
        System.out.println("screen " + name + " " + AppHost.fragments(activity)
                + (dialog != null ? " (dialog showing)" : "") + " -> " + AppHost.snap(activity, name).getPath());
    }

    @Test
    public void run() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        Activity splash = AppHost.launch(SplashActivity.class, launcher);
        show(splash);
        // The permission request: the user taps "next", then allows the location permission.
        AppHost.shownDialog(splash).findViewById(R.id.tv_next).performClick();
        Shadows.shadowOf(splash.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        AppHost.idle();
        Activity intro = AppHost.follow(splash);
        show(intro);
        intro.findViewById(R.id.fl_skip).performClick();
        Activity welcome = AppHost.follow(intro);
        show(welcome);
        welcome.findViewById(R.id.iv_start).performClick();
        Activity login = AppHost.follow(welcome);
        show(login);
        // A user whose account is on the (stand-in) server logs in.
        Accounts.onServer();
        ((EditText) login.findViewById(R.id.login_name_et)).setText(Accounts.EMAIL);
        ((EditText) login.findViewById(R.id.login_pwd_et)).setText(Accounts.PASSWORD);
        login.findViewById(R.id.login_bt).performClick();
        AppHost.until(login::isFinishing);
        Activity main = AppHost.follow(login);
        AppHost.until(() -> main.findViewById(R.id.con_no_data_and_device).isShown() || main.findViewById(R.id.ll_home_content).isShown());
        show(main);
        for (int tab : new int[]{R.id.tab_report_ll, R.id.tab_me_ll, R.id.tab_help_ll, R.id.tab_main_ll}) {
            main.findViewById(tab).performClick();
            AppHost.idle();
            show(main);
        }
    }
}
