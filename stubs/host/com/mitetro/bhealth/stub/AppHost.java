package com.mitetro.bhealth.stub;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Does the Android host's part for the start command and the tests: starts an activity, follows
 * the activities it starts, runs the main looper (destroying, as the system does, each activity
 * that has finished) and saves a picture of a screen.
 */
public final class AppHost {
    private static final List<ActivityController<?>> running = new ArrayList<>();
    private static final AtomicReference<AssertionError> crash = new AtomicReference<>();

    private AppHost() {
    }

    /**
     * As Android's runtime does before the app starts: an exception no thread catches is logged as a
     * FATAL EXCEPTION and ends the app, here by failing the test at its next idle(). The app's crash
     * reporter passes each crash on to this handler.
     */
    public static void handleCrashes() {
        if (Thread.getDefaultUncaughtExceptionHandler() != null) return; // ours, or the crash reporter's in front of it
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.err.println("FATAL EXCEPTION: " + thread.getName());
            e.printStackTrace();
            crash.set(new AssertionError("the app crashed on " + thread.getName(), e));
        });
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        running.add(controller);
        idle();
        return controller.get();
    }

    /** Starts the activity that from asked for last, as the system would; null if none. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity from) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return launch(cls, intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
        AssertionError crashed = crash.getAndSet(null);
        if (crashed != null) throw crashed;
        running.removeIf(c -> c.get().getApplication() != RuntimeEnvironment.getApplication()); // an earlier test's
        for (ActivityController<?> c : new ArrayList<>(running)) {
            if (c.get().isFinishing()) {
                running.remove(c);
                if (!c.get().isDestroyed()) c.close(); // paused, stopped, destroyed
            }
        }
    }

    /** Runs the main looper until done holds (work on other threads posts back to it), at most 15 s. */
    public static void until(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs action; returns the status it ended the process with (the host keeps running), or null. */
    @SuppressWarnings("removal")
    public static Integer exitStatusOf(Runnable action) {
        final Integer[] status = {null};
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            action.run();
        } catch (SecurityException e) {
            if (status[0] == null) throw e;
        } finally {
            System.setSecurityManager(previous);
        }
        return status[0];
    }

    /** The fragments shown in an activity, dialogs included, by class name. */
    public static List<String> fragments(Activity activity) {
        List<String> names = new ArrayList<>();
        if (activity instanceof FragmentActivity) {
            collect(((FragmentActivity) activity).getSupportFragmentManager(), names);
        }
        return names;
    }

    private static void collect(FragmentManager manager, List<String> names) {
        for (Fragment f : manager.getFragments()) {
            if (f.isAdded() && !f.isHidden()) {
                names.add(f.getClass().getSimpleName());
                collect(f.getChildFragmentManager(), names);
            }
        }
    }

    /** The dialog a DialogFragment of the activity shows, if any. */
    public static Dialog shownDialog(Activity activity) {
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                        && ((DialogFragment) f).getDialog().isShowing()) {
                    return ((DialogFragment) f).getDialog();
                }
            }
        }
        return null;
    }

    /** Draws the screen (and a dialog on top of it) into target/screens/name.png. */
    public static File snap(Activity activity, String name) {
        View decor = activity.getWindow().getDecorView();
        int w = Math.max(decor.getWidth(), 1), h = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        Dialog dialog = shownDialog(activity);
        if (dialog != null && dialog.getWindow() != null) {
            View d = dialog.getWindow().getDecorView();
            canvas.drawColor(0x66000000);
            canvas.save();
            canvas.translate((w - d.getWidth()) / 2f, (h - d.getHeight()) / 2f);
            d.draw(canvas);
            canvas.restore();
        }
        File file = new File(System.getProperty("basedir", "."), "target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return file;
    }
}
