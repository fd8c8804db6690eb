package com.mitetro.bhealth.ring.utils;

import com.mitetro.bhealth.utils.Log;

import io.reactivex.disposables.Disposable;

public class RxUtils {
    private static final String TAG = "RxUtils";

    /** Disposes a subscription that may be null or already disposed. */
    public static void disposable(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /** Logs one retry of a request that failed with errorCode. */
    public static void onRetry(int errorCode, Throwable throwable, Integer count) {
        Log.e(TAG, String.format("retry %d, code %d: %s", count, errorCode, throwable.getMessage()));
    }
}
