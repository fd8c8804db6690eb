package com.mitetro.bhealth.ui.main.view

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.mitetro.bhealth.R
import com.mitetro.bhealth.base.BaseFragment
import com.mitetro.bhealth.bean.server.RingDailyEntity
import com.mitetro.bhealth.bean.server.RingSportEntity
import com.mitetro.bhealth.ring.utils.BleManage
import com.mitetro.bhealth.utils.DateUtils
import com.mitetro.bhealth.utils.DeviceManage
import com.mitetro.bhealth.utils.Log
import com.mitetro.bhealth.utils.StrategyUtil
import com.mitetro.bhealth.utils.TimeUtils
import com.mitetro.bhealth.widgets.MsgLayout
import java.util.Date
import java.util.Locale

class HomeFragment : BaseFragment(), BleManage.OnUploadDataListener {
       val ringDailyEntities = mutableListOf<RingDailyEntity>()
       var stepsList = mutableListOf<RingSportEntity>()
       var sleepData: RingSportEntity?=null
       var sportData: RingSportEntity?=null
    /**
     * Runs only while the fragment's view exists, since every lookup uses view!! and throws if
     * view is null. The later blocks override the visibility of ll_add_device and ll_content set
     * by the ring block, so the final layout depends on all of them together.
     */
    @SuppressLint("SetTextI18n")
    private fun fillReportData(){
        // 设置ring 显示
        if (DeviceManage.get().ringEntity!=null
            && !TextUtils.isEmpty(DeviceManage.get().ringEntity.mac)
        && DeviceManage.get().ringEntity.isActive){
            view!!.findViewById<ImageView>(R.id.iv_ring_pic).setImageResource(DeviceManage.get().generateHomeRingPic(DeviceManage.get().ringEntity.sn))

            // add ring connected layer
            view!!.findViewById<LinearLayout>(R.id.ll_content).visibility=View.VISIBLE
            view!!.findViewById<FrameLayout>(R.id.ll_add_device).visibility=View.GONE
            //连接设备
            if (!BleManage.getInstance().bleIsOpen()) {
                BleManage.getInstance().openBle(this)
            } else if (BleManage.getInstance().state == BleManage.STATE.DISCONNECTED){
                scanLeDevices()
            }
        }else{
            // add ring banner
            view!!.findViewById<LinearLayout>(R.id.ll_content).visibility=View.GONE
            view!!.findViewById<FrameLayout>(R.id.ll_add_device).visibility=View.VISIBLE
        }


        // add ring daily banner
        if (ringDailyEntities.size == 0
            && (sleepData == null || sleepData!!._id == -1L)
            && (sportData == null || sportData!!._id == -1L))  {
            // A ring that is present but inactive or without a MAC takes this branch and hides
            // ll_add_device, overriding the ring block.
            if (DeviceManage.get().ringEntity == null) {
                view!!.findViewById<ConstraintLayout>(R.id.con_no_data_and_device).visibility = View.VISIBLE
                view!!.findViewById<LinearLayout>(R.id.ll_home_content).visibility = View.GONE
                view!!.findViewById<FrameLayout>(R.id.ll_add_device).visibility = View.VISIBLE

                // no ring and no data
                view!!.findViewById<CardView>(R.id.card_sleep).visibility=View.GONE
                //add top banner
                view!!.findViewById<ImageView>(R.id.iv_noreport_banner).visibility = View.VISIBLE
                view!!.findViewById<LinearLayout>(R.id.ll_sport_and_daily).visibility = View.GONE
            }else{
                view!!.findViewById<ConstraintLayout>(R.id.con_no_data_and_device).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.ll_home_content).visibility = View.VISIBLE
                view!!.findViewById<ImageView>(R.id.iv_noreport_banner).visibility = View.VISIBLE
                view!!.findViewById<FrameLayout>(R.id.ll_add_device).visibility = View.GONE
                view!!.findViewById<CardView>(R.id.card_sleep).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.ll_sport_and_daily).visibility = View.GONE
            }
        }else {
            if (DeviceManage.get().ringEntity == null) {
                view!!.findViewById<FrameLayout>(R.id.ll_add_device).visibility = View.VISIBLE
                view!!.findViewById<CardView>(R.id.card_sleep).visibility = View.VISIBLE
                view!!.findViewById<ImageView>(R.id.iv_noreport_banner).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.ll_sport_and_daily).visibility = View.VISIBLE
                view!!.findViewById<LinearLayout>(R.id.ll_content).visibility=View.GONE
            } else {
                view!!.findViewById<FrameLayout>(R.id.ll_add_device).visibility = View.GONE
                view!!.findViewById<CardView>(R.id.card_sleep).visibility = View.VISIBLE
                view!!.findViewById<ImageView>(R.id.iv_noreport_banner).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.ll_sport_and_daily).visibility = View.VISIBLE
                view!!.findViewById<LinearLayout>(R.id.ll_content).visibility=View.VISIBLE
            }
        }
        var todaySteps:Int?=null
        var todayCalorie:Float?=null
        // Timestamps are in seconds. This defaults to now and is multiplied by 1000 wherever a
        // millisecond Date or friendlyDate value is needed.
        var todayTimeStamp = System.currentTimeMillis()/1000

        // Total steps add daily records and sport records together, for example 3000 daily plus
        // 1200 from sport gives 4200.
        var stepsCount = 0

        //日常步数
        ringDailyEntities.forEach {
            stepsCount += it.steps
        }
        stepsList.forEach {
            stepsCount += it.steps
        }
        // The date comes from the first daily record, or from the first sport record if there are
        // no daily ones. It does not come from the latest entry by value.
        if (ringDailyEntities.size > 0){
            todayTimeStamp = ringDailyEntities[0].end
        }else if (stepsList.size > 0){
            todayTimeStamp = stepsList[0].endAt
        }
        if (ringDailyEntities.size <= 0 && stepsList.size <= 0){
            Log.i(TAG, "apply: 无日常数据")
            view!!.findViewById<TextView>(R.id.tv_daily_date).text = resources.getString(R.string.today)
            view!!.findViewById<TextView>(R.id.tv_steps).text = "—"
            view!!.findViewById<TextView>(R.id.tv_calorie_value).text = "—"

        }else{
            Log.i(TAG, "apply: steps-->${stepsCount}")
            // Records that sum to zero steps show the same placeholders as having no records at
            // all.
            if (stepsCount > 0){
                todaySteps = stepsCount
                view!!.findViewById<TextView>(R.id.tv_steps).text = todaySteps.toString()
                todayCalorie = StrategyUtil.calculateCalorie(todaySteps)
                // Locale.ENGLISH keeps the decimal separator a dot whatever the device locale is,
                // for example 12.3.
                view!!.findViewById<TextView>(R.id.tv_calorie_value).text = String.format(Locale.ENGLISH,"%.1f",todayCalorie)
                view!!.findViewById<TextView>(R.id.tv_daily_date).text = DateUtils.friendlyDate(todayTimeStamp * 1000)
            }else{
                view!!.findViewById<TextView>(R.id.tv_daily_date).text = resources.getString(R.string.today)
                view!!.findViewById<TextView>(R.id.tv_steps).text = "—"
                view!!.findViewById<TextView>(R.id.tv_calorie_value).text = "—"
            }
        }
        // spo odi

        if (sleepData == null || sleepData?._id == -1L) {
            Log.i(TAG, "apply: 无睡眠数据>")
            view!!.findViewById<TextView>(R.id.tv_down_index_value).text = "—"
            view!!.findViewById<TextView>(R.id.tv_down_spo_value).text = "—"
            view!!.findViewById<TextView>(R.id.tv_sleep_duration).text = ""
            view!!.findViewById<TextView>(R.id.tv_down_index).text = resources.getText(R.string.down_index_home)
            view!!.findViewById<TextView>(R.id.tv_down_spo).text = resources.getText(R.string.spo_home)
            view!!.findViewById<TextView>(R.id.tv_sleep_date).text = ""
        }else{
            Log.i(TAG, "apply: 最新睡眠--->${sleepData?.objectId}")
            view!!.findViewById<TextView>(R.id.tv_down_index_value).text = String.format(Locale.ENGLISH,"%.1f",sleepData!!.downIndex)
            view!!.findViewById<TextView>(R.id.tv_sleep_date).text = String.format(Locale.ENGLISH,"%s", (DateUtils.getMD(Date(sleepData!!.startAt*1000))))
            view!!.findViewById<TextView>(R.id.tv_sleep_duration).text = String.format(Locale.ENGLISH,getString(R.string.duration_format), TimeUtils.formatDuration(sleepData!!.duration))
            // %% prints a literal percent sign, so a minO2 of 91.0 shows as 91.0%.
            view!!.findViewById<TextView>(R.id.tv_down_spo_value).text = String.format(Locale.ENGLISH,"%.1f%%",sleepData!!.minO2)
            // The label is followed by the level text from calculateOdi for this downIndex.
            view!!.findViewById<TextView>(R.id.tv_down_index).text = "${resources.getText(R.string.down_index_home).toString()} ${calculateOdi(sleepData!!.downIndex)}"
            view!!.findViewById<TextView>(R.id.tv_down_spo).text = "${resources.getText(R.string.spo_home).toString()} ${calculateSpo(sleepData!!.minO2)}"
        }

         // sport
         if (sportData != null && sportData?._id != -1L) {
             Log.i(TAG, "apply: 最新运动--->${sportData?.objectId}")
             view!!.findViewById<TextView>(R.id.tv_max_hr).text = sportData!!.maxPr.toString()
             view!!.findViewById<TextView>(R.id.tv_avage_hr).text = String.format(Locale.ENGLISH, getString(R.string.avge_formate), sportData!!.avgPr)
             view!!.findViewById<TextView>(R.id.tv_sport_duration).text = String.format(Locale.ENGLISH,getString(R.string.duration_format),TimeUtils.formatDuration(sportData!!.duration))
             view!!.findViewById<TextView>(R.id.tv_sport_date).text = DateUtils.getMD(Date(sportData!!.startAt*1000))
             // Both sport branches switch to the content state, so a missing sport record never
             // leaves the empty or loading state showing.
             showMsgState(MsgLayout.MsgState.STATE_CONTENT)
         }else{
             Log.i(TAG, "apply: 无运动数据>")
             view!!.findViewById<TextView>(R.id.tv_max_hr).text = "—"
             view!!.findViewById<TextView>(R.id.tv_avage_hr).text = getString(R.string.no_sport_report)
             view!!.findViewById<TextView>(R.id.tv_sport_duration).text = ""
             showMsgState(MsgLayout.MsgState.STATE_CONTENT)
         }
    }
}
