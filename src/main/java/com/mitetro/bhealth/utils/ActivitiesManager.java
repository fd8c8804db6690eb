/*
 * Keeps a list of the activities passed to addActivity, so the app can finish all of them, finish
 * one, check whether a class is present, or exit the process.
 */
package com.mitetro.bhealth.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivitiesManager {
    public static final String TAG = "ActivityManager";
    public static ActivitiesManager mActivitiesManager;
    public List<Activity> mStackActivities = new ArrayList<>();

    /**
     * The instance is created once under the class lock; the second null check stops two threads
     * that both passed the first check from creating two.
     */
    public static ActivitiesManager get() {
        if (mActivitiesManager == null) {
            synchronized (ActivitiesManager.class) {
                if (mActivitiesManager == null) {
                    mActivitiesManager = new ActivitiesManager();
                }
            }
        }
        return mActivitiesManager;
    }


    /**
     * Null is ignored. Adding the same activity twice stores it twice.
     */
    public synchronized void addActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        mStackActivities.add(activity);
    }

    // finish all activities
    public void clear() {
        // Locks the instance, the same monitor the synchronized methods use. Activities already
        // finishing are skipped, and then the list is emptied.
        synchronized (ActivitiesManager.this) {
            for (Activity activity : mStackActivities) {
                if (activity != null && !activity.isFinishing()) {
                    Log.d(TAG, String.format("delete activity:%s", activity.getClass().getName()));
                    activity.finish();
                }
            }
            mStackActivities.clear();
        }
    }

    // remove activity from stack and finish it
    public void delete(Activity activity) {
        if (activity == null) {
            return;
        }
        // Removes only the first matching entry. The activity is finished even when it was not in
        // the list, and res is then false.
        final boolean res = mStackActivities.remove(activity);
        Log.d(TAG, String.format("res:%b", res));
        activity.finish();
    }

    //exit app
    public void exit() {
        clear();
        // clear runs first so the listed activities finish before the process ends.
        System.exit(0);
    }

    //any activity in stack
    public boolean isAlive() {
        if (mStackActivities != null && mStackActivities.size() > 0) {
            return true;
        }
        return false;
    }


    /**
     * 判断某个Activity 是否在栈中
     *
     * @param cls
     * @return
     */
    public synchronized boolean isExist(Class<? extends Activity> cls) {

        for (Activity activity : mStackActivities) {
            Log.d(TAG,"activity:"+activity.getClass().getSimpleName());
            // Needs the exact class, so a subclass of cls does not match.
            if (activity.getClass().equals(cls)) {
                return true;
            }
        }

        return false;
    }
}
