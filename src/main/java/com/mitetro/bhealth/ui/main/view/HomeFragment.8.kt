package com.mitetro.bhealth.ui.main.view

import android.content.pm.PackageManager
import android.widget.TextView
import com.mitetro.bhealth.R
import com.mitetro.bhealth.base.BaseFragment
import com.mitetro.bhealth.bean.UserLab
import com.mitetro.bhealth.bean.event.MsgEvent
import com.mitetro.bhealth.bean.event.NetConnEvent
import com.mitetro.bhealth.bean.event.RefreshDeviceInfoEvent
import com.mitetro.bhealth.bean.server.RingDailyEntity
import com.mitetro.bhealth.bean.server.RingSportEntity
import com.mitetro.bhealth.db.DBManager
import com.mitetro.bhealth.ring.utils.BleManage
import com.mitetro.bhealth.ring.utils.Spo2AlertUtils
import com.mitetro.bhealth.ui.device.view.FragmentSearchRing
import com.mitetro.bhealth.ui.main.viewmodel.MainViewModel
import com.mitetro.bhealth.utils.DateUtils
import com.mitetro.bhealth.utils.IntentUtils
import com.mitetro.bhealth.utils.Log
import com.mitetro.bhealth.utils.StrategyUtil
import io.mega.megablelib.enums.MegaBleBattery
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragment : BaseFragment(),BleManage.OnUploadDataListener {
	lateinit var viewModel: MainViewModel
	var isUploading: Boolean = false

	var stepsList: MutableList<RingSportEntity> = mutableListOf<RingSportEntity>()

	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onNetConnEvent(event: NetConnEvent) {
		// Upload only when a ring mode is known and it is neither mode 1 nor mode 2
		if (event.msgType == 123
				&& BleManage.getInstance().megaV2Mode != null
				&&( BleManage.getInstance().megaV2Mode.mode!=2&& BleManage.getInstance().megaV2Mode.mode!=1))
			// Skips while an upload is in progress, and when the fragment is not attached.
			if (isAdded && !isUploading) {
				uploadData(true)
			}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onRefreshInfo(event: RefreshDeviceInfoEvent) {
		// Refreshes are ignored while a new ring is being bound.
		if (BleManage.getInstance().isBindNewRing) return
		when (event.type) {
			1 -> fillReportData()
		}
	}

	/**
	 * Default thread mode delivers on the posting thread, unlike the MAIN handlers above, so view
	 * work here must not assume the UI thread.
	 */
	@Subscribe
	fun onRefreshReport(msgEvent: MsgEvent) {
		when (msgEvent.msgType) {
			116 -> {
				viewModel.updateHomeData()
			}
			128 -> {
				// Acts only while the ring battery reports normal status; any other status ends
				// handling of this event.
				if (BleManage.getInstance().batteryStatus != MegaBleBattery.normal.ordinal) return
				Observable.timer(30, TimeUnit.MILLISECONDS).subscribe { }
			}
			129 -> {
				if (BleManage.getInstance().batteryStatus != MegaBleBattery.normal.ordinal) return
				Observable.timer(30, TimeUnit.MILLISECONDS).subscribe { }
			}
			130 -> {
				if (BleManage.getInstance().batteryStatus != MegaBleBattery.normal.ordinal) return
				Observable.timer(30, TimeUnit.MILLISECONDS).subscribe { }
			}
			131 -> {
				checkVersions()
			}
			132 -> {
				DBManager.getInstance().getLatestRingDailyData()
						.subscribe(object : Consumer<List<RingDailyEntity>>{
							override fun accept(list: List<RingDailyEntity>) {
								// The database result can arrive after the fragment's activity has
								// gone or is finishing, so views are touched only while it is
								// still live.
								if (activity!=null && !activity!!.isFinishing){
									if (list.isNotEmpty()){
										// Total steps: sport records plus the latest daily records
										var total = 0
										if (stepsList.isNotEmpty()){
											for (i in stepsList) {
												total+=i.steps
											}
										}
										for (i in list) {
											total+=i.steps
										}
										// A zero total leaves the previously shown steps, calorie
										// and date unchanged.
										if (total>0){
											requireView().findViewById<TextView>(R.id.tv_steps).text = total.toString()
											val calaorie = StrategyUtil.calculateCalorie(total)
											// Locale.ENGLISH keeps '.' as the decimal separator on
											// every device, e.g. 12.345 shows as "12.3".
											requireView().findViewById<TextView>(R.id.tv_calorie_value).text = String.format(Locale.ENGLISH, "%.1f", calaorie)
											// The date comes from the first daily record, with end
											// multiplied by 1000 before formatting.
											requireView().findViewById<TextView>(R.id.tv_daily_date).text = DateUtils.friendlyDate(list[0]!!.end * 1000)
										}
									}
								}
							}
						})
			}
		}
	}

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		// Any denied permission cancels the search; an empty grantResults leaves agree true.
		var agree: Boolean = true
		for (res in grantResults) {
			Log.d(TAG, "grant res:" + res)
			if (res != PackageManager.PERMISSION_GRANTED) {
				agree = false
				break;
			}
		}
		if (agree){
			IntentUtils.startFragmentForResult(this, FragmentSearchRing::class.java, 1)
		}
	}

	override fun onResume() {
		super.onResume()
		Log.i(TAG,"onResume()");
		Spo2AlertUtils.getInstance().imageView = null
		Spo2AlertUtils.getInstance().register(activity, childFragmentManager)
		Spo2AlertUtils.getInstance().updateSpo2AlertSetting(UserLab.get().getLocalUser().spo2AlertLow, UserLab.get().getLocalUser().spo2AlertInterval)
		updateUser()
		updateMode()
	}

	override fun onStartUpload() {
		// Posted to the UI thread because the view update may be requested from another thread.
		if (isAdded && activity != null)
			activity!!.runOnUiThread(object : Runnable {
				override fun run() {
					requireView().findViewById<TextView>(R.id.tv_connect_state)
							.setText(getString(R.string.sync_success))
				}
			})
	}
}
