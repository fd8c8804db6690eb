/*
 * Downloads a ring firmware package and flashes it over Bluetooth with the Nordic DFU library,
 * showing progress for both phases in one bar. newInstance passes the FirmwareEntity as an
 * argument. onViewCreated registers with EventBus and with DFU progress, then downloads the file
 * named at the end of the entity's URL into a firmware folder in the cache directory. When the
 * download completes, the dialog sets BleManage's DFU flag and calls startDfu. The flash itself
 * starts only when a RingMsgEvent with action 4 arrives and the downloaded file exists. Download
 * failure, DFU errors and DFU completion each delete the file if present and dismiss the dialog.
 * onDestroyView reverses each of the four registrations made in onViewCreated.
 */
package com.mitetro.bhealth.ring.widgets.dialogs;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mitetro.bhealth.R;
import com.mitetro.bhealth.app.GlobalContext;
import com.mitetro.bhealth.bean.event.RefreshDeviceInfoEvent;
import com.mitetro.bhealth.bean.server.FirmwareEntity;
import com.mitetro.bhealth.data.RemoteRepository;
import com.mitetro.bhealth.ring.bean.event.RingMsgEvent;
import com.mitetro.bhealth.ring.dfu.DfuService;
import com.mitetro.bhealth.ring.utils.BleManage;
import com.mitetro.bhealth.ring.utils.RxUtils;
import com.mitetro.bhealth.utils.Log;
import com.mitetro.bhealth.widgets.progress.NumberProgressBar;

import io.mega.megablelib.model.MegaBleDevice;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpdateDialog extends DialogFragment {


    public static final String TAG = "UpdateDialog";
    public FirmwareEntity mFirmwareEntity;
    /**
     * This is the local zip path built in onViewCreated. onMsgEvent reads it to start DFU, and it
     * is deleted on download failure, DFU error or completion.
     */
    public File mDfuFile;
    public NumberProgressBar mNumberProgressBar;

    /**
     * Holds the download subscription, disposed in onDestroyView so download callbacks stop with
     * the view.
     */
    public Disposable disposable;
    public TextView tv_version,tv_update_content,tv_tips,btn_cancel;
    public View view_divide;


    /**
     * The entity goes into the arguments under the key "entity", which onViewCreated reads.
     * Arguments are kept by the framework across fragment recreation.
     */
    public static UpdateDialog newInstance(FirmwareEntity entity) {
        Bundle args = new Bundle();
        args.putParcelable("entity", entity);
        UpdateDialog fragment = new UpdateDialog();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Clears the DFU flag that download completion sets, then closes with state loss allowed, so
     * this is callable from async callbacks after the host saved its state.
     */
    @Override
    public void dismiss() {
        Log.i(TAG, "dismiss:" );
        BleManage.getInstance().setDfu(false);
        dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BaseDialogFragment);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_ring_update,container);
    }


    @Override
    public void onDestroyView() {
        // Tears down what onViewCreated set up: the download, the DFU progress listener, the
        // keep-screen-on flag and the EventBus subscription.
        RxUtils.disposable(disposable);
        DfuServiceListenerHelper.unregisterProgressListener(getContext(), mDfuProgressListener);
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(RingMsgEvent msg){
        switch (msg.getAction()){

            // ring is ready for the firmware upgrade
            case 4:

                MegaBleDevice megaBleDevice = BleManage.getInstance().getDevice();
                // The flash needs a connected device with a non-empty MAC and an existing
                // downloaded file. Otherwise the event is ignored and no DFU starts.
                if(megaBleDevice != null && !TextUtils.isEmpty(megaBleDevice.getMac())){
                    if(mDfuFile != null && mDfuFile.exists()){
                        // On Android O and later, notifications need a channel, so it is created
                        // before the DFU service starts.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            DfuServiceInitiator.createDfuNotificationChannel(getContext());
                        }
                        final DfuServiceInitiator starter = new DfuServiceInitiator(megaBleDevice.getMac())
                                .setDeviceName(megaBleDevice.getName())
                                .setKeepBond(false)
                                .setZip(mDfuFile.getPath());

                        starter.setDisableNotification(true);
                        // The service reports progress through DfuServiceListenerHelper, which
                        // reaches mDfuProgressListener registered in onViewCreated.
                        starter.start(getContext(), DfuService.class);
                    }

                }
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The entity is saved under the same key as the argument so onViewCreated can read it
        // back.
        outState.putParcelable("entity",mFirmwareEntity);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Outside taps are ignored and the back key is consumed below, so during an update only
        // the cancel button or code paths close the dialog.
        getDialog().setCanceledOnTouchOutside(false);
        Window win = getDialog().getWindow();
        win.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = win.getAttributes();
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        params.width = (int) (metrics.widthPixels * 0.8f);
        // Example: a 1080 x 2340 px display gives an 864 x 1755 px dialog.
        params.height = (int) (metrics.heightPixels * 0.75f);
        win.setAttributes(params);
    }

    /**
     * The listener is kept in a field so onDestroyView unregisters the same instance it
     * registered.
     */
    public DfuProgressListener mDfuProgressListener;


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.i(TAG, "onViewCreated: ");

        // mFirmwareEntity is assigned again from the arguments further down, so the argument value
        // is the one the rest of the method uses.
        if(savedInstanceState != null){
            if(savedInstanceState.getParcelable("entity") != null) {
                mFirmwareEntity = savedInstanceState.getParcelable("entity");
            }
        }

        // Registration must happen before startDfu is triggered, so that the action 4 event
        // reaches onMsgEvent. It is undone in onDestroyView.
        EventBus.getDefault().register(this);

        // Keeps the screen on through the download and the flash; the flag is cleared in
        // onDestroyView.
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Returning true consumes the back key so it cannot close the dialog. Other keys return
        // false and get default handling.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        mDfuProgressListener  = new DfuProgressListenerAdapter() {
            @Override
            public void onDfuProcessStarted(String deviceAddress) {
                super.onDfuProcessStarted(deviceAddress);
                Log.d(TAG, "onDfuProcessStarted: " + deviceAddress);
                EventBus.getDefault().post(new RingMsgEvent(BleManage.BLE_DFU_START));
                tv_tips.setText(getString(R.string.ring_upgrade_tip));
            }

            @Override
            public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
                super.onProgressChanged(deviceAddress, percent, speed, avgSpeed, currentPart, partsTotal);
                Log.d(TAG, "onProgressChanged: deviceAddress:" + deviceAddress +" percent:" + percent +" speed:" + speed +" avgSpeed:" + avgSpeed + " currentPart:" +currentPart+" partsTotal:" +partsTotal);
                // The same bar shows download progress first. It is reset to 0 when the download
                // completes, then shows the DFU percentage.
                mNumberProgressBar.setProgress(percent);
            }

            @Override
            public void onDeviceDisconnecting(String deviceAddress) {
                super.onDeviceDisconnecting(deviceAddress);
                // The DFU flag is cleared as soon as the device starts disconnecting.
                BleManage.getInstance().setDfu(false);
            }

            @Override
            public void onDfuCompleted(String deviceAddress) {
                super.onDfuCompleted(deviceAddress);
                Log.d(TAG, "onDfuCompleted: "+ deviceAddress);
                tv_tips.setText(getString(R.string.ring_upgrade_success));

                // mDfuFile is non-null here because DFU is only started after that file was found
                // to exist.
                if(mDfuFile.exists()) mDfuFile.delete();
                dismiss();
                // A refresh event is posted so device info is reloaded after the new firmware is
                // flashed.
                EventBus.getDefault().post(new RefreshDeviceInfoEvent(1));
            }

            @Override
            public void onError(String deviceAddress, int error, int errorType, String message) {
                super.onError(deviceAddress, error, errorType, message);
                Log.d(TAG, "onError: deviceAddress:" + deviceAddress + " error:" + error + " errorType:" + errorType + " message:" + message);
                dismiss();
                if(mDfuFile.exists()) mDfuFile.delete();
                Toast.makeText(GlobalContext.getContext(),getString(R.string.ring_upgrade_failed),Toast.LENGTH_SHORT).show();
            }
        };

        DfuServiceListenerHelper.registerProgressListener(getContext(), mDfuProgressListener);


        tv_version = (TextView) view.findViewById(R.id.tv_version);
        tv_update_content = (TextView) view.findViewById(R.id.tv_update_content);
        tv_update_content.setMovementMethod(ScrollingMovementMethod.getInstance());

        tv_tips = (TextView) view.findViewById(R.id.tv_tips);

        mNumberProgressBar = (NumberProgressBar) view.findViewById(com.circul.ring.R.id.progressBar);
        mNumberProgressBar.setProgress(0);

        btn_cancel = (TextView) view.findViewById(com.circul.ring.R.id.btn_cancel);
        view_divide = view.findViewById(com.circul.ring.R.id.view_divide);

        Parcelable parcelable = getArguments().getParcelable("entity");
        mFirmwareEntity = (FirmwareEntity) parcelable;

        if(mFirmwareEntity != null) {
            String path = mFirmwareEntity.getFile().getUrl();

            if(!TextUtils.isEmpty(mFirmwareEntity.getVersion())) {
                tv_version.setText(String.format(getString(R.string.ring_new_version),mFirmwareEntity.getVersion()));
            }
            if(!TextUtils.isEmpty(mFirmwareEntity.getDescription())) {
                tv_update_content.setText(String.format(getString(R.string.ring_upgrade_content),mFirmwareEntity.getDescription()));
            }

            // The firmware folder in the cache directory is created with mkdirs if it is missing.
            String mPath = getContext().getCacheDir().getAbsolutePath() + File.separator + "firmware";
            Log.i(TAG, "url:" + path);

            File file =  new File(mPath);
            if(!file.exists()){
                file.mkdirs();
            }

            // The local name is the URL text after the last slash: "a/b/ring.zip" gives
            // "ring.zip". With no slash, lastIndexOf returns -1 and the whole path is kept.
            String fileStr = path.substring(path.lastIndexOf("/") + 1);
            String fString = mPath + File.separator + fileStr;
            Log.i(TAG, "local path：" + fString);
            mDfuFile = new File(fString);
            // A leftover file of the same name is removed so the download writes a fresh copy.
            if(mDfuFile.exists() && mDfuFile.isFile()){
                mDfuFile.delete();
            }

            Log.i(TAG, "start download...");
            RemoteRepository instance = RemoteRepository.Companion.getInstance();
            // download emits progress numbers that feed the bar, and an error or completion
            // terminates it. The Disposable is kept for onDestroyView.
            disposable = instance.download(path,fileStr,mPath)
                    .subscribe(progress -> {
                        Log.i(TAG, "onProgress: " + progress);
                                mNumberProgressBar.setProgress(progress.intValue());
                            },
                            throwable -> {
                                Log.i(TAG, "onError: download failed, " + throwable.getMessage());
                                // A partial file is removed before closing, so a failed download
                                // leaves nothing to flash.
                                if(mDfuFile != null && mDfuFile.exists()){
                                    mDfuFile.delete();
                                }
                                dismiss();
                            },
                            () -> {
                                // The cancel button and its divider are hidden once the flash
                                // phase begins, and the bar is reset to show DFU progress.
                                btn_cancel.setVisibility(View.GONE);
                                view_divide.setVisibility(View.GONE);
                                mNumberProgressBar.setProgress(0);
                                tv_tips.setText(R.string.download_completed);
                                // The flag is set before startDfu; the overridden dismiss clears
                                // it again.
                                BleManage.getInstance().setDfu(true);
                                BleManage.getInstance().startDfu();
                                Log.d(TAG, "not charging can't start upgrade.");
                            }
                    );
        }


        btn_cancel.setOnClickListener(v -> {
            // This closes directly through dismissAllowingStateLoss rather than the overridden
            // dismiss.
            dismissAllowingStateLoss();
        });

    }

    public void updateError(){
        // The work is posted to the UI thread, so this can be called from any thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
                Toast.makeText(GlobalContext.getContext(),getString(R.string.ring_upgrade_failed),Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {

            Class c = Class.forName("androidx.fragment.app.DialogFragment");
            Constructor constructor = c.getConstructor();

            Object o = constructor.newInstance();
            boolean isDismisses = false;
            Field mDismissedField = c.getDeclaredField("mDismissed");
            mDismissedField.setAccessible(true);
            mDismissedField.set(o, isDismisses);

            boolean isShownByMe = false;
            Field mShownByMeField = c.getDeclaredField("mShownByMe");
            mShownByMeField.setAccessible(true);
            mShownByMeField.set(o, isShownByMe);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The fragment is added and committed with state loss allowed, so showing after the host
        // saved its state does not throw.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}
