package com.mitetro.bhealth.app;

import android.os.Environment;

import com.mitetro.bhealth.stub.AppHost;
import com.mitetro.bhealth.stub.StandIns;

import androidx.core.content.FileProvider;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * The application as Robolectric (the host) starts it: Robolectric uses this class in place of
 * GlobalContext. It starts the stand-in servers and points the app's settings at them, with
 * the LeanCloud and partner stand-ins emptied for each new run of the app. Like a phone, it has its shared
 * storage mounted, and a crash on any thread is handled as Android's runtime does (AppHost).
 */
public class TestGlobalContext extends GlobalContext {
    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a new process: FileProvider's static cache of roots would still hold an earlier run's storage paths
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        AppHost.handleCrashes();
        StandIns.start();
        StandIns.leanCloud().reset();
        StandIns.partner().reset();
        super.onCreate();
    }
}
