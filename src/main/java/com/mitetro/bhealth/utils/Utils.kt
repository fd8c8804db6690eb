/*
 * Helpers for comparing firmware versions, picking battery icons, setting the status bar text
 * colour and classifying rings by serial number. The version checks split dotted strings and
 * compare the parts as integers; any parse or index failure is caught and reported as "no update".
 * The ring helpers either read the current device from GlobalDataInstance or test a serial passed
 * in.
 */
package com.mitetro.bhealth.utils

import android.app.Activity
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.Window
import com.mitetro.bhealth.R
import com.mitetro.bhealth.db.GlobalDataInstance
import io.mega.megablelib.enums.MegaBleBattery
import java.util.regex.Pattern

object Utils {

    /**
     * Returns true only when remote is newer within the same major version. The majors must match,
     * then minors and then patches are compared. For current 1.2.3: remote 1.2.5 gives true, 1.3.0
     * gives true, 2.0.0 gives false, and 1.2.3 gives false. Strings with fewer than three parts,
     * or with non-numeric parts, throw and end in false.
     */
    fun judgeSwVersion(current: String, remote: String): Boolean {
        try {
            val c = current.split(".")
            val r = remote.split(".")
            if (r[0].toInt() != c[0].toInt()) {
                return false
            }
            if (r[1].toInt() > c[1].toInt()) {
                return true
            }
            if (r[1].toInt() < c[1].toInt()) {
                return false
            }
            if (r[2].toInt() > c[2].toInt()) {
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Compares only major and then minor, and a higher major wins whatever the minor. For current
     * 1.4: remote 2.0 gives true, 1.5 gives true, 1.4 gives false, and 0.9 gives false.
     */
    fun judgeBlVersion(current: String, remote: String): Boolean {
        try {
            val c = current.split(".")
            val r = remote.split(".")
            if (r[0].toInt() > c[0].toInt()) {
                return true
            }
            if (r[0].toInt() < c[0].toInt()) {
                return false
            }
            if (r[1].toInt() > c[1].toInt()) {
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * @param status 电池状态（MegaBleBattery 的序号）
     * @param value 电量
     */
    fun generateBatteryIcon(status: Int, value: Int): Int {
        // The status is matched against MegaBleBattery ordinals. Any unmatched status returns -1
        // rather than a drawable id, so callers must handle that value.
        return if (status == MegaBleBattery.charging.ordinal) {
            R.drawable.ic_battery_charging
        } else if (status == MegaBleBattery.full.ordinal) {
            R.drawable.ic_battery_charge_full
        } else if (status == MegaBleBattery.lowPower.ordinal) {
            R.drawable.ic_battery_low
        } else if (status == MegaBleBattery.normal.ordinal) {
            // For example, 60 falls in 51..75 and gives ic_battery_three. Values of 25 or less,
            // including negatives, give one bar.
            when (value) {
                in 76..Int.MAX_VALUE -> {
                    R.drawable.ic_battery_ready
                }
                in 51..75 -> {
                    R.drawable.ic_battery_three
                }
                in 26..50 -> {
                    R.drawable.ic_battery_two
                }
                else -> {
                    R.drawable.ic_battery_one
                }
            }
        } else -1
    }

    /**
     * Needs API 23. Assigning 0 clears every systemUiVisibility flag, not just the light status
     * bar flag.
     */
    fun darkModel(activity: Activity) {
        if (Build.VERSION.SDK_INT >= 23) {
            val window: Window = activity.window
            val decorView: View = window.decorView
            //不设置标志，状态栏字体颜色为白色
            val option = 0x00000000
            decorView.systemUiVisibility = option
        }
    }

    /**
     * Replaces all systemUiVisibility flags with only the light status bar flag, so any other
     * flags set earlier are dropped.
     */
    fun lightModel(activity: Activity) {
        if (Build.VERSION.SDK_INT >= 23) {
            val window: Window = activity.window
            val decorView: View = window.decorView
            //SYSTEM_UI_FLAG_LIGHT_STATUS_BAR 表示状态栏 字体颜色为黑色
            val option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            decorView.systemUiVisibility = option
        }
    }

    /**
     * Falls back to the zg18 icon when there is no device or the serial is empty. The prefix
     * checks are case-sensitive and do not check length, unlike isZg28.
     */
    fun generateHomeRingIcon(): Int {
        var icon = R.drawable.ic_home_zg18
        if (GlobalDataInstance.instance.device == null) {
            return icon
        }
        val sn = GlobalDataInstance.instance.device!!.sn
        if (sn != null && !TextUtils.isEmpty(sn)) {
            if (sn.startsWith("C11E7") || sn.startsWith("C11E8") || sn.startsWith("C11E9")) {
                icon = R.drawable.ic_home_zg28
                return icon
            }
        }
        return icon
    }

    fun isOldRing(sn: String): Boolean {
        // The second argument makes the prefix match case-insensitive, so "p11b…" also counts.
        return sn.startsWith("P11B", true)
    }

    fun isZG18(sn: String): Boolean {
        // isZg28 is checked first so that a serial matching that pattern is not classed here, even
        // though it also starts with C11E. Because isZg28 is case-sensitive and exact about
        // length, a lowercase "c11e7…" serial or one with the wrong length still returns true
        // here.
        if (isZg28(sn)) {
            return false
        }
        if (sn.startsWith("C11E", true) || sn.startsWith("P11E", true) || sn.startsWith(
                "P11F",
                true
            )
        ) {
            return true
        }
        return false
    }

    fun isZg28(sn: String): Boolean {
        // Pattern.matches must match the whole string: C11E, then 7, 8 or 9, then exactly ten
        // digits, 15 characters in all.
        return Pattern.matches("^C11E[789]\\d{10}$", sn)
    }

}
