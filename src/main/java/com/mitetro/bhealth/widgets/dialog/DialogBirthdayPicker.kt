/*
 * Bottom sheet with year, month and day wheels for choosing a birthday. The choice is returned as
 * text of the form year年month月day日. initData picks a default date from the stored user's birthday
 * or from a fixed timestamp, then initUserBirthday fills the wheels and scrolls them to that date.
 * On save, the wheel positions are turned back into a date, formatted, passed to listener, and the
 * dialog closes.
 */
package com.mitetro.bhealth.widgets.dialog

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import com.mitetro.bhealth.R
import com.mitetro.bhealth.bean.UserLab
import com.mitetro.bhealth.utils.DateUtils
import com.mitetro.bhealth.utils.Log
import com.mitetro.bhealth.utils.ViewHelper
import com.mitetro.bhealth.widgets.wheelview.ArrayWheelAdapter
import com.mitetro.bhealth.widgets.wheelview.LoopView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class DialogBirthdayPicker : BaseBottomDialog() {
    private var mCurrentYear = 0
    private var mCurrentMonth = 0
    private var mCurrentDay = 0
    private var mDefaultMonth = 0
    private var mDefaultDay = 0
    private var mDefaultYear = 0
    private var yearMin = 0
    /**
     * Set only when there is no birthday to parse.
     */
    private lateinit var mBirthdayDate: Date
    private lateinit var monthAdapter: ArrayWheelAdapter<String>
    private lateinit var yearAdapter: ArrayWheelAdapter<String>
    private lateinit var dayAdapter: ArrayWheelAdapter<String>
    /**
     * Uses the 年月日 form; a stored user birthday replaces any value set before showing.
     */
    var birthday: String = ""
    /**
     * The yyyy-MM-dd pattern zero-pads month and day, and the save handler's split on "-" depends
     * on that layout.
     */
    private val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

    private fun initUserBirthday() {
        val calendar = Calendar.getInstance(Locale.getDefault())
        calendar.timeInMillis = System.currentTimeMillis()
        mCurrentYear = calendar[Calendar.YEAR]
        mCurrentMonth = calendar[Calendar.MONTH] + 1
        mCurrentDay = calendar[Calendar.DAY_OF_MONTH]

        // The year wheel covers the last 100 years
        yearMin = mCurrentYear - 100 + 1
        val yearData: MutableList<String> = ArrayList()
        for (i in 0..99) {
            // In Chinese, the labels carry the 年, 月 and 日 unit characters.
            if (DateUtils.isChinese()) {
                yearData.add((yearMin + i).toString() + "年")
            } else {
                yearData.add((yearMin + i).toString())
            }
        }
        val monthData: MutableList<String> = ArrayList()
        for (i in 0..11) {
            if (DateUtils.isChinese()) {
                monthData.add((i + 1).toString() + "月")
            } else {
                monthData.add((i + 1).toString())
            }
        }
        // Days of the default month
        val dayData: MutableList<String> = ArrayList()
        // The day is set to 1 before the year and month, so an unchanged day such as the 31st
        // cannot roll the calendar into the following month.
        calendar[Calendar.DAY_OF_MONTH] = 1
        calendar[Calendar.YEAR] = mDefaultYear
        calendar[Calendar.MONTH] = mDefaultMonth - 1
        // This is the number of days in the default month, for example 29 for February of a leap
        // year.
        var actualMaximum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        for (daySize in 0 until actualMaximum) {
            if (DateUtils.isChinese()) {
                dayData.add((daySize + 1).toString() + "日")
            } else {
                dayData.add((daySize + 1).toString())
            }
        }
        yearAdapter = ArrayWheelAdapter(yearData)
        requireView().findViewById<LoopView>(R.id.wv_year).adapter = yearAdapter //设置显示的数据
        // Reverses the year mapping, so the wheel scrolls to the default year.
        requireView().findViewById<LoopView>(R.id.wv_year).currentItem = mDefaultYear - yearMin
        dayAdapter = ArrayWheelAdapter(dayData)
        requireView().findViewById<LoopView>(R.id.wv_day).adapter = dayAdapter //设置显示的数据
        requireView().findViewById<LoopView>(R.id.wv_day).currentItem = mDefaultDay - 1
        // Outside Chinese, the month labels come from DateUtils.generateMonthArray; on save, the
        // wheel index is still read as month minus 1.
        monthAdapter = if (DateUtils.isChinese()) {
            ArrayWheelAdapter(monthData)
        } else {
            ArrayWheelAdapter(DateUtils.generateMonthArray())
        }
        requireView().findViewById<LoopView>(R.id.wv_month).adapter = monthAdapter //设置显示的数据
        requireView().findViewById<LoopView>(R.id.wv_month).currentItem = mDefaultMonth - 1
    }

    override fun initData(savedInstanceState: Bundle?) {
        ViewHelper.setTopCornerRadius(requireView().findViewById(R.id.ll), 10)
        ViewHelper.setCornerRadius(requireView().findViewById(R.id.tv_cancel), 27, Color.WHITE)
        // Returning from initUserBirthday requires mDefaultYear, mDefaultMonth and mDefaultDay to
        // be set, which both branches below do.
        if (UserLab.get()?.localUser != null && !TextUtils.isEmpty(UserLab.get()?.localUser!!.birthday)) {
            birthday = UserLab.get()?.localUser!!.birthday!!
        }
        if (TextUtils.isEmpty(birthday)) {
            // Without a birthday, the default date comes from this fixed epoch-millisecond value,
            // read in the device's time zone.
            mBirthdayDate = Date(315504000000L)
            val calendar = Calendar.getInstance()
            calendar.time = mBirthdayDate
            mDefaultYear = calendar[Calendar.YEAR]
            mDefaultDay = calendar[Calendar.DAY_OF_MONTH]
            mDefaultMonth = calendar[Calendar.MONTH] + 1
        } else {
            // A stored birthday is split at 年, 月 and 日: year before 年, month between 年 and 月, day
            // between 月 and 日. If a marker is absent, indexOf returns -1 and substring or toInt
            // throws.
            val yearEndIndex: Int = birthday.indexOf("年")
            val monthEndIndex: Int = birthday.indexOf("月")
            val dayEndIndex: Int = birthday.indexOf("日")
            mDefaultYear = birthday.substring(0, yearEndIndex).toInt()
            mDefaultMonth = birthday.substring(yearEndIndex + 1, monthEndIndex).toInt()
            mDefaultDay = birthday.substring(monthEndIndex + 1, dayEndIndex).toInt()
        }
        // The defaults must already be set, because they size the day wheel and position all three
        // wheels.
        initUserBirthday()
    }


    override fun setListener() {
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        requireView().findViewById<TextView>(R.id.tv_save).setOnClickListener {
            val calendar = Calendar.getInstance()
            // Applies the same mapping as yearMin: the current year minus 99, plus the wheel
            // index.
            mDefaultYear = mCurrentYear - 100 + 1 + requireView().findViewById<LoopView>(R.id.wv_year).currentItem
            mDefaultMonth = requireView().findViewById<LoopView>(R.id.wv_month).currentItem + 1
            mDefaultDay = requireView().findViewById<LoopView>(R.id.wv_day).currentItem + 1
            // Calendar is lenient here, so a day past the month's end rolls forward; day 31 in
            // month 4 becomes the 1st of month 5.
            calendar.set(mDefaultYear, mDefaultMonth - 1, mDefaultDay)
            val time = calendar.time
            val format = sdf.format(time)
            // The split yields year, month and day, with month and day kept zero-padded, so the
            // third and eighth become 03月08日.
            val split = format.split("-")
            birthday = StringBuffer().append(split[0])
                .append("年").append(split[1]).append("月").append(split[2]).append("日").toString()
            Log.d(TAG, "date:$birthday")
            // With no listener, the choice is only logged and the dialog closes.
            if (listener != null) {
                listener!!.onMenuItemClick(birthday)
            }
            dismiss()
        }
    }

    /**
     * Passing null clears the callback.
     */
    fun setListener(listener: OnMenuItemClickListener<String>?) {
        this.listener = listener
    }

    override fun getLayoutId() = R.layout.view_birthday_edit
    @JvmField
    var listener: OnMenuItemClickListener<String>? = null
}
