/*
 * Adapts a fixed error code into an RxJava BiFunction. Each apply call reports the throwable and
 * retry count to RxUtils.onRetry, then returns the count unchanged.
 */
package app.rx;

import com.mitetro.bhealth.ring.utils.RxUtils;

import io.reactivex.functions.BiFunction;

public final class RetryLogBiFunction implements BiFunction {
    private final int errorCode;

    public RetryLogBiFunction(int errorCode) {
        this.errorCode = errorCode;
    }
    @Override
    public final Object apply(Object throwable, Object integer) {
        RxUtils.onRetry(this.errorCode, (Throwable) throwable, (Integer) integer);
        return integer;
    }
}
