package com.mitetro.bhealth.start;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import com.mitetro.bhealth.R;
import com.mitetro.bhealth.stub.AppHost;
import com.mitetro.bhealth.ui.splash.view.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the app from its launcher, SplashActivity, under Robolectric,
 * tapping through the screens as a first-time user would, printing each screen reached and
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
    }
}
