/*
 * Runs a live monitoring screen for a connected ring. It reads SpO2, pulse, battery and mode
 * values from the BleManage singleton whenever a RingMsgEvent arrives on the main thread.
 * initViews leaves at once if the ring is disconnected; otherwise it starts live data and
 * subscribes to EventBus, and destroy undoes both registrations. Stopping through the long-press
 * button or sync events leads to an upload, whose onComplete or onError callback sets the activity
 * result before finishing. The duration field, fed by sleep packets, decides which confirmation
 * dialog the stop button shows.
 */
package com.mitetro.bhealth.ui.monitor

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import androidx.fragment.app.Fragment

import com.mitetro.bhealth.R
import com.mitetro.bhealth.base.BaseActivity
import com.mitetro.bhealth.bean.MsgType
import com.mitetro.bhealth.bean.UserLab
import com.mitetro.bhealth.bean.constants.Constants
import com.mitetro.bhealth.bean.event.MsgEvent
import com.mitetro.bhealth.common.LogToServer
import com.mitetro.bhealth.ring.bean.event.RingMsgEvent
import com.mitetro.bhealth.ring.utils.BleManage
import com.mitetro.bhealth.ring.utils.BleManage.getInstance
import com.mitetro.bhealth.ring.utils.Spo2AlertUtils
import com.mitetro.bhealth.ring.utils.StatusBarUtil
import com.mitetro.bhealth.ring.widgets.CircleAnimButton
import com.mitetro.bhealth.ui.help.FragmentChargeAndWearHelp
import com.mitetro.bhealth.utils.DeviceManage
import com.mitetro.bhealth.utils.getColorCompat
import com.mitetro.bhealth.utils.IntentUtils
import com.mitetro.bhealth.utils.Log
import com.mitetro.bhealth.utils.TimeUtils
import com.mitetro.bhealth.utils.Utils
import com.mitetro.bhealth.utils.sp.InAppUtils

import io.mega.megablelib.enums.MegaBleBattery

import java.util.Locale

import kotlinx.android.synthetic.main.activity_monitoring.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements OnUploadDataListener so BleManage can report the upload outcome; setListener
 * registers this instance and destroy clears it with null.
 */
class MonitoringActivity : BaseActivity(), BleManage.OnUploadDataListener {

	/**
	 * Starts at 0, so the first back press is always more than 2000 ms after it and shows the
	 * toast.
	 */
	private var mExitTime: Long = 0
	/**
	 * Elapsed monitoring seconds; the stop button compares it against 120, 1800 and 14400.
	 */
	private var duration: Int = 0

	/**
	 * 更新电池状态图标
	 */
	private fun updateBatteryState() {
		// The branches are tested in order: charging, full, low power (either the connection state
		// or the battery status), then normal by percentage; any other status leaves the current
		// icon in place.
		if (getInstance().batteryStatus == MegaBleBattery.charging.ordinal) {
			iv_battery.setImageResource(R.drawable.ic_battery_charging)
		} else if (getInstance().batteryStatus == MegaBleBattery.full.ordinal) {
			iv_battery.setImageResource(R.drawable.ic_battery_charge_full)
		} else if (getInstance().state == BleManage.STATE.LOW_POWER || getInstance().batteryStatus == MegaBleBattery.lowPower.ordinal) {
			iv_battery.setImageResource(R.drawable.ic_battery_low)
		} else if (getInstance().batteryStatus == MegaBleBattery.normal.ordinal) {
			val battery = getInstance().batteryValue

			// Example: 76 shows the ready icon, 75 and 51 show three bars, 50 and 26 show two, and
			// 25 or anything lower, including 0, shows one bar.
			if (battery > 75) {
				iv_battery.setImageResource(R.drawable.ic_battery_ready)
			} else if (51 <= battery && 75 >= battery) {
				iv_battery.setImageResource(R.drawable.ic_battery_three)
			} else if (26 <= battery && 50 >= battery) {
				iv_battery.setImageResource(R.drawable.ic_battery_two)
			} else {
				iv_battery.setImageResource(R.drawable.ic_battery_one)
			}
		}
	}

	/**
	 * Removes the EventBus subscription and the upload listener that initViews and setListener
	 * added, so the BleManage singleton keeps no callback into this activity.
	 */
	override fun destroy() {
		Log.i(TAG, "destroy()")
		hiddenMessageDialog()
		EventBus.getDefault().unregister(this)
		getInstance().setOnUploadDataListener(null)
		super.destroy()
	}

	override fun initViews(savedInstanceState: Bundle?) {

		Log.i(TAG, "initViews()")

		// Only logs the alert settings; nothing below depends on these values.
		val userEntity = UserLab.get().localUser
		if (userEntity != null) {
			val alertOn = userEntity.spo2AlertOn
			val alertLow = userEntity.spo2AlertLow
			Log.i(TAG, "spo2AlertOn:$alertOn spo2AlertLow:$alertLow isIgnored:${InAppUtils.get().isIgnored}")
		}
		Log.i(TAG, "state:${getInstance().state}")
		// Finishes before subscribing to EventBus or starting live data; with no result set, the
		// caller receives the platform default RESULT_CANCELED.
		if (getInstance().state == BleManage.STATE.DISCONNECTED) {
			finish()
			return
		}

		//检查该设备是否支持实时HRV
		getInstance().checkEnableHRV()
		StatusBarUtil.setColor(
				this,
				getColorCompat(this, R.color.color_E6F1F5),
				0)
		Utils.lightModel(this)

		EventBus.getDefault().register(this)

		// A restored state whose need_reconnect is true cancels the screen instead of restarting
		// live data.
		if (savedInstanceState != null && savedInstanceState.getBoolean("need_reconnect")) {
			setResult(Activity.RESULT_CANCELED)
			finish()
		} else {
			// Live streaming is requested only while the battery is normal; version-1 rings also
			// get their period setting read.
			if (getInstance().batteryStatus == MegaBleBattery.normal.ordinal) {
				getInstance().toggleLive(true)
				if (DeviceManage.get().ringVersion == 1) {
					getInstance().getV2PeriodSetting()
				}
			}

			// Other rings keep the duration text's space but hide it, and preset duration to 1800,
			// so for lastMode 1 the stop button skips the sleep_short prompt but still shows
			// sleep_stage_short below 14400.
			if (DeviceManage.get().ringVersion == 1) {
				tv_duration.visibility = View.VISIBLE
			} else {
				tv_duration.visibility = View.INVISIBLE
				duration = 1800
			}
		}

		updateBatteryState()
	}

	/**
	 * The toast is posted through runOnUiThread, so this callback may arrive off the main thread.
	 * After a refresh broadcast and a restart of live data (per ring version), the upload fields
	 * go back as RESULT_OK extras; the duration parameter here shadows the field.
	 */
	override fun onComplete(objectId: String, type: Int, duration: Int, startAt: Long, endAt: Long) {
		Log.i(TAG,"objectId:$objectId type:$type duration:$duration startAt:$startAt endAt:$endAt")
		if (!isDestroy && !isFinishing) {
			runOnUiThread {
				showToastLong(getString(R.string.upload_success))
			}
			EventBus.getDefault().post(MsgEvent(MsgType.ACTION_REFRESH_REPORT))
			if (DeviceManage.get().ringVersion == 1) {
				getInstance().enableV2ModeLiveSpo()
			} else {
				getInstance().toggleLive(true)
			}
			LogToServer.get().startUploadRawdata()
			val intent = Intent()
			intent.putExtra("objectId",objectId)
			intent.putExtra("duration",duration)
			intent.putExtra("startAt",startAt)
			intent.putExtra("endAt",endAt)
			intent.putExtra("type",type)
			setResult(Activity.RESULT_OK,intent)
			finish()
		}
	}

	override fun onDestroy() {
		Log.d(TAG, "onDestroy()")
		super.onDestroy()
	}

	/**
	 * Failure also returns RESULT_OK, but with type set to -1 and no other extras, so the caller
	 * tells failure apart by the type value.
	 */
	override fun onError(error: Throwable, time: Long) {
		if (!isDestroy && !isFinishing) {
			runOnUiThread {
				showToastLong(getString(R.string.upload_failed))
			}
			if (DeviceManage.get().ringVersion == 1) {
				getInstance().enableV2ModeLiveSpo()
			} else {
				getInstance().toggleLive(true)
			}
			LogToServer.get().startUploadRawdata()
			val intent = Intent()
			intent.putExtra("type",-1)
			setResult(Activity.RESULT_OK,intent)
			finish()
		}
	}

	override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A second back press within 2000 ms posts ACTION_EXIT instead of showing the toast again.
			// This method never finishes the activity itself.
			if (System.currentTimeMillis() - mExitTime > 2000) {
				showToastLong(resources.getString(R.string.again_hold_down_exit))
				mExitTime = System.currentTimeMillis()
			} else {
				EventBus.getDefault().post(MsgEvent(MsgType.ACTION_EXIT))
			}
		}
		return false
	}

	/**
	 * Delivered on the main thread by EventBus; every event is dropped once the activity is
	 * finishing or destroyed.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onMsgEvent(event: RingMsgEvent) {

		if (isFinishing || isDestroy) {
			return
		}

		when (event.action) {
			//同步进度
			BleManage.BLE_DEVICE_SYNC_DATA_PROGRESS -> {
				// Progress is ignored while daily data is syncing, leaving the button text as it
				// was.
				if (getInstance().state == BleManage.STATE.SYNC_DAILY_DATA) {
					return
				}

				// Progress is scaled to 90% and truncated: 100 becomes 90, and 55 gives 49.5,
				// shown as 49.
				val progress = (getInstance().syncingDataProgress * 0.9).toInt()
				stopBtn.setText(String.format(getString(R.string.snyc_progress), progress), progress)
			}
			//返回数据
			BleManage.BLE_V1_LIVE_DATA -> {

				// The reading comes from the singleton, not from the event object.
				val bleLive = getInstance().megaBleLive
				if (bleLive == null) {
					Log.d(TAG, "onMsgEvent: data is null")
					return
				}

				// A spo value of 37 is handled as status 2, so it ends in the grey dashed display
				// below.
				if(bleLive.spo == 37){
					bleLive.status = 2
				}
				// Status 0 shows numbers with animation, status 1 keeps the animation and colours
				// but shows dashes, and any other status stops the animation and greys out the
				// dashes.
				if (bleLive.status == 0) {
					tv_spo2_value.play()
					tv_spo2_value.setTextColor(Color.parseColor("#0E85FF"))
					tv_pr_value.play()
					tv_pr_value.setTextColor(Color.parseColor("#1dab24"))
					tv_pr_value.text = bleLive.hr.toString()
					tv_spo2_value.text = bleLive.spo.toString()
					tv_spo2_value.play()
					tv_pr_value.play()
				} else if(bleLive.status == 1){
					tv_spo2_value.play()
					tv_spo2_value.setTextColor(Color.parseColor("#0E85FF"))
					tv_pr_value.play()
					tv_pr_value.setTextColor(Color.parseColor("#1dab24"))
					tv_pr_value.text = "- -"
					tv_spo2_value.text = "- -"
				} else {
					tv_spo2_value.stop()
					tv_spo2_value.setTextColor(Color.GRAY)
					tv_pr_value.stop()
					tv_pr_value.setTextColor(Color.GRAY)
					tv_pr_value.text = "- -"
					tv_spo2_value.text = "- -"
				}
			}
			//返回睡眠监测数据
			BleManage.BLE_V2_SLEEP_DATA -> {
				val megaLiveSleep = getInstance().megaV2LiveSleep
				if (megaLiveSleep == null) {
					Log.d(TAG, "onMsgEvent: data is null")
					return
				}

				updateBatteryState()

				// The latest duration is written both to this field and into megaV2Mode, so the
				// stop button thresholds use the newest value.
				duration = megaLiveSleep.duration
				getInstance().megaV2Mode.duration = duration
				tv_duration.setText(String.format(Locale.ENGLISH, "%s", TimeUtils.formatSec2HMS(megaLiveSleep.duration)))
				if(megaLiveSleep.spo == 37){
					megaLiveSleep.status = 2
				}
				if (megaLiveSleep.status == 0) {
					tv_spo2_value.play()
					tv_spo2_value.setTextColor(Color.parseColor("#0E85FF"))
					tv_pr_value.play()
					tv_pr_value.setTextColor(Color.parseColor("#1dab24"))

					tv_pr_value.text = megaLiveSleep.pr.toString()
					tv_spo2_value.text = megaLiveSleep.spo.toString()

					// SpO2 alerts are checked only outside daytime mode and only for status-0
					// readings.
					if (InAppUtils.get().lastMode != Constants.MODE_DAYTIME) {
						Spo2AlertUtils.getInstance().checkSpo2(1, megaLiveSleep.spo)
					}
				} else {
					tv_pr_value.text = "- -"
					tv_spo2_value.text = "- -"
					if(megaLiveSleep.status == 1) {
						tv_spo2_value.play()
						tv_spo2_value.setTextColor(Color.parseColor("#0E85FF"))
						tv_pr_value.play()
						tv_pr_value.setTextColor(Color.parseColor("#1dab24"))
					}
					else {
						tv_spo2_value.stop()
						tv_spo2_value.setTextColor(Color.GRAY)
						tv_pr_value.stop()
						tv_pr_value.setTextColor(Color.GRAY)
					}

					// Any reading that isn't status 0 resets the alert state outside daytime mode.
					if (InAppUtils.get().lastMode != Constants.MODE_DAYTIME) {
						Spo2AlertUtils.getInstance().resetState()
					}
				}
			}
			//电池异常时提示，模式为3且空闲时开始同步数据
			BleManage.BLE_HEARTBEAT_RECEIVED -> {
				// A battery error shows a dialog whose OK button cancels and finishes the screen.
				if (getInstance().batteryStatus == BleManage.BATTERY_ERROR) {
					showMessageDialog(getString(R.string.battery_error), getString(R.string.ok), { _, _ ->
						setResult(Activity.RESULT_CANCELED)
						finish()
					})
				} else if (getInstance().megaV2Mode.mode == 3 && getInstance().state == BleManage.STATE.IDLE) {
					if (getInstance().isOpenRawData) {
						getInstance().disableRawdata()
					}
					android.util.Log.i(TAG, "start sync data")
					getInstance().queueSyncData()
				}
			}
			//同步结束
			2 -> {
				// Ends the screen once operationType is 235 and the ring is idle; only version-1
				// rings set RESULT_CANCELED here, others keep any earlier result.
				if (getInstance().state == BleManage.STATE.SYNC_DAILY_DATA) {
					return
				}

				if (getInstance().operationType == 235 && getInstance().state == BleManage.STATE.IDLE) {
					android.util.Log.i(TAG, "sync data end")
					if (DeviceManage.get().ringVersion == 1) {
						setResult(Activity.RESULT_CANCELED)
					}
					finish()
				}
			}
			//操作结果
			BleManage.BLE_DEVICE_OPERATION_STATUS -> {
				if (isFinishing || isDestroy) {
					return
				}
				if (getInstance().state == BleManage.STATE.SYNC_DAILY_DATA) {
					return
				}

				// Status 0 is the success path: types 214 and 208 start a sync, and 235 disables
				// the stop button and clears the readings. Statuses 161 and 165 are ignored, 167
				// shows the battery error dialog, and any other status shows the text from
				// handleBleError and logs the type in hex, e.g. 235 as eb.
				val operationStatus = getInstance().operationStatus
				val operationType = getInstance().operationType
				val typeHex = Integer.toHexString(operationType)
				when (operationStatus) {
					0 -> {
						when (operationType) {
							214, 208 -> {
								if (DeviceManage.get().ringVersion == 1 && getInstance().isOpenRawData) {
									getInstance().disableRawdata()
								}
								Log.i(TAG, "同步数据")
								getInstance().queueSyncData()
							}
							235 -> {
								tv_sync_data_tip1.text = resources.getText(R.string.sync_data_tip0)
								stopBtn.isEnabled = false
								tv_pr_value.text = "- -"
								tv_spo2_value.text = "- -"
								tv_pr_value.stop()
								tv_spo2_value.stop()
							}
						}
					}
					161, 165 -> {}
					167 -> {
						showMessageDialog(getString(R.string.battery_error), getString(R.string.ok), { _, _ ->
							setResult(Activity.RESULT_CANCELED)
							finish()
						})
					}
					else -> {
						dismissProgressDialog()
						showMessageDialog(getInstance().handleBleError(getInstance().operationStatus), getString(R.string.ok), null)
						Log.d(TAG, String.format("type:%s, code:%d", typeHex,
								getInstance().operationStatus))
					}
				}
			}
			// An idle ring hides any open message dialog.
			BleManage.BLE_DEVICE_IDLE -> {
				hiddenMessageDialog()
			}
			//设备断开
			BleManage.BLE_DEVICE_DISCONNECTED -> {
				// The dialog button cancels and finishes the screen, returning to the caller.
				showMessageDialog(getString(R.string.disconnect_tip), getString(R.string.to_homepage), { _, _ ->
					setResult(Activity.RESULT_CANCELED)
					finish()
				})
			}
			//设备电量低
			BleManage.BLE_DEVICE_BATTERY_CHARGED ->
				if (getInstance().batteryStatus == MegaBleBattery.lowPower.ordinal) {
					// Shown only when the battery status is low power at the time of the charged
					// event.
					showMessageDialog(getString(R.string.device_lowper), getString(R.string.to_homepage), { _, _ ->
						setResult(Activity.RESULT_CANCELED)
						finish()
					})
				}
		}
	}

	/**
	 * The alert icon is rebuilt on every resume from the user's settings: no-alert when ignored,
	 * on when enabled, off when disabled. Daytime mode hides it and changes the title.
	 */
	override fun onResume() {
		super.onResume()

		if (InAppUtils.get().lastMode != Constants.MODE_DAYTIME) {
			val isSpo2AlertOn = UserLab.get().localUser.spo2AlertOn
			if(isSpo2AlertOn) {
				val isIgnored = InAppUtils.get().isIgnored

				if(isIgnored) {
					iv_spo2_alert!!.setImageResource(R.drawable.ic_spo2_no_alert)
				}
				else {
					iv_spo2_alert!!.setImageResource(R.drawable.ic_spo2_alert_on)
				}
			}
			else{
				iv_spo2_alert!!.setImageResource(R.drawable.ic_spo2_alert_off)
			}
			iv_spo2_alert!!.visibility = View.VISIBLE
		} else {
			tv_title.text = getString(R.string.day_time_monitoring)
			iv_spo2_alert!!.setImageResource(R.drawable.ic_spo2_alert_off)
			iv_spo2_alert!!.visibility = View.GONE
		}

		if (InAppUtils.get().lastMode != Constants.MODE_DAYTIME) {
			// Spo2AlertUtils gets this activity's image view and fragment manager again on each
			// resume, then the user's low threshold and interval.
			Spo2AlertUtils.getInstance().setImageView(iv_spo2_alert)
			Spo2AlertUtils.getInstance().register(this, supportFragmentManager)
			Spo2AlertUtils.getInstance().updateSpo2AlertSetting(UserLab.get().localUser.spo2AlertLow, UserLab.get().localUser.spo2AlertInterval)

		}

		// Mirrors the heartbeat branch so a ring already in mode 3 starts syncing on resume.
		if (getInstance().megaV2Mode != null && getInstance().megaV2Mode.mode == 3) {
			if (getInstance().isOpenRawData) {
				getInstance().disableRawdata()

			}
			getInstance().queueSyncData()
		}

	}

	/**
	 * Registers this activity for upload callbacks and handles the long-press stop button and the
	 * status link.
	 */
	override fun setListener() {
		getInstance().setOnUploadDataListener(this)
		// 监听结束按钮
		stopBtn.setOnRealActionListener(object : CircleAnimButton.OnRealActionListener {
			override fun onAction() {
				if (isDestroy || isFinishing) {
					return
				}

				Log.i(TAG, "onAction: click to stop sleep")

				// The checks run in order: lastMode 6 under 120 s, lastMode 1 under 1800 s,
				// lastMode 1 under 14400 s. For lastMode 1, 900 s gives sleep_short, 3600 s gives
				// sleep_stage_short, and 14400 s stops without a prompt. Cancel resets the button.
				if (InAppUtils.get().lastMode == 6 && duration < 120) {
					showCancelMessageDialog("", getString(R.string.daytime_short), getString(R.string.ok), getString(R.string.cancel),
							{ _, _ ->
								when (DeviceManage.get().ringVersion) {
									0 -> {
										getInstance().toggleMonitor(false)
									}
									1 -> {
										getInstance().enableV2ModeDaily()
									}
									else -> {
										showToastLong(getString(R.string.stop_error))
									}
								}
							},
							{ _, _ ->
								stopBtn.reset()
							})
				} else if (InAppUtils.get().lastMode == 1 && duration < 1800) {
					showCancelMessageDialog("", getString(R.string.sleep_short), getString(R.string.ok), getString(R.string.cancel),
							{ _, _ ->
								when (DeviceManage.get().ringVersion) {
									0 -> {
										getInstance().toggleMonitor(false)
									}
									1 -> {
										getInstance().enableV2ModeDaily()
									}
									else -> {
										showToastLong(getString(R.string.stop_error))
									}
								}
							},
							{ _, _ ->
								stopBtn.reset()
							})
				} else if (InAppUtils.get().lastMode == 1 && duration < 14400) {
					showCancelMessageDialog("", getString(R.string.sleep_stage_short), getString(R.string.ok), getString(R.string.cancel),
							{ _, _ ->
								when (DeviceManage.get().ringVersion) {
									0 -> {
										getInstance().toggleMonitor(false)
									}
									1 -> {
										getInstance().enableV2ModeDaily()
									}
									else -> {
										showToastLong(getString(R.string.stop_error))
									}
								}
							},
							{ _, _ ->
								stopBtn.reset()
							})
				} else {
					// Version 0 stops monitoring, version 1 switches the ring to daily mode, and
					// any other version only shows an error toast.
					when (DeviceManage.get().ringVersion) {
						0 -> {
							getInstance().toggleMonitor(false)
						}
						1 -> {
							getInstance().enableV2ModeDaily()
						}
						else -> {
							showToastLong(getString(R.string.stop_error))
						}
					}
				}
			}

			// Hides the long-press hint when the press is cancelled.
			override fun onCancel() {
				if (isDestroy || isFinishing) {
					return
				}
				tv_long_press_stop.visibility = View.INVISIBLE
			}

			// Resets the button text with progress 0 and shows the long-press hint again.
			override fun onCancelAnimStart() {
				if (isDestroy || isFinishing) {
					return
				}

				stopBtn.setText(resources.getString(R.string.stop), 0)
				tv_long_press_stop.visibility = View.VISIBLE
			}
		})

		// Opens the charge and wear help page with type 0.
		tv_status.setOnClickListener {
			val bundle = Bundle()
			bundle.putInt("type", 0)
			IntentUtils.startFragment(
					this@MonitoringActivity, FragmentChargeAndWearHelp::class.java, bundle)
		}
	}

	override fun getLayoutId(): Int {
		return R.layout.activity_monitoring
	}

	/**
	 * Upload start needs no UI change here.
	 */
	override fun onStartUpload() {

	}

	companion object {
		/**
		 * Must be launched for a result; the fragment receives RESULT_OK with upload extras or
		 * RESULT_CANCELED under the given requestCode.
		 */
		fun start(fragment: Fragment, requestCode: Int) {
			fragment.startActivityForResult(Intent(fragment.context, MonitoringActivity::class.java), requestCode)
		}
	}

}
