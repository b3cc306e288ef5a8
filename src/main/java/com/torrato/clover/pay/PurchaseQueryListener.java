/*
 * Turns the Boolean result of a purchase refresh into a ResultCallback call. A successful task
 * with true sets PayContentActivity.isPaid and reports success. Anything else reports error -1
 * with no exception and, when requested, reopens the pay screen. A null callback is allowed.
 */
package com.torrato.clover.pay;

import app.task.AsyncResult;
import app.trial.ResultCallback;

public final class PurchaseQueryListener implements AsyncResult.AsyncResultListener<Boolean> {
    public final ResultCallback callback;
    public final boolean relaunchOnFailure;


    public PurchaseQueryListener(ResultCallback callback, boolean relaunchOnFailure) {
        this.callback = callback;
        this.relaunchOnFailure = relaunchOnFailure;
    }

    @Override
    public void onComplete(AsyncResult<Boolean> task) {
        if (task.isSuccess() && task.result) {
            PayContentActivity.isPaid = true;
            if (callback != null) {
                callback.onSuccess(null);
            }
        } else {
            if (callback != null) {
                callback.onError(-1, null);
            }
            // The relaunch runs after the error callback, and launchPayContent skips it if the pay
            // screen is already on top.
            if (relaunchOnFailure) {
                PayContentActivity.launchPayContent();
            }
        }
    }
}
