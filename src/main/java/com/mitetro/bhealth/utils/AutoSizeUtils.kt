/*
 * Rescales the display metrics of the application and of the given activity so that the screen
 * width equals uiDensity density-independent units. The first call stores the original density and
 * scaled density, and registers a callback that refreshes the stored scaled density after a
 * configuration change with a positive font scale. Each call then writes new density,
 * scaledDensity and densityDpi values into both metrics objects.
 */
package com.mitetro.bhealth.utils

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks
import android.content.res.Configuration

object AutoSizeUtils {
    private var nonCompatDensity = 0f
    private var nonCompatScaledDensity = 0f

    fun applyUIDensity(activity: Activity, application: Application,uiDensity:Float) {
        val displayMetrics = application.resources.displayMetrics
        if (nonCompatDensity == 0f) {
            nonCompatDensity = displayMetrics.density
            nonCompatScaledDensity = displayMetrics.scaledDensity
            application.registerComponentCallbacks(object : ComponentCallbacks {
                override fun onConfigurationChanged(newConfig: Configuration) {
                    if (newConfig.fontScale > 0) {
                        nonCompatScaledDensity = application.resources.displayMetrics.scaledDensity
                    }
                }

                override fun onLowMemory() {

                }

            })
        }
        // Example: widthPixels 1080 with uiDensity 360 gives density 3.0.
        val targetDensity = displayMetrics.widthPixels / uiDensity
        // Keeps the user's font scale ratio: original scaledDensity 2.2 over density 2.0 is 1.1,
        // times 3.0 gives 3.3.
        val targetScaleDensity = nonCompatScaledDensity / nonCompatDensity * targetDensity
        // 160 dpi is density 1.0, so density 3.0 becomes 480.
        val targetDensityDpi = (160 * targetDensity).toInt()
        displayMetrics.density = targetDensity
        displayMetrics.scaledDensity = targetScaleDensity
        displayMetrics.densityDpi = targetDensityDpi

        val activityDisplayMetrics = activity.resources.displayMetrics
        activityDisplayMetrics.density = targetDensity
        activityDisplayMetrics.scaledDensity = targetScaleDensity
        activityDisplayMetrics.densityDpi = targetDensityDpi
    }
}
