/*
 * Runs once at process start: stores the Application in a static field, then calls each library's
 * setup entry point in a fixed order.
 */
package com.torrato.clover.app;

import android.app.Application;

import app.promo.ads.AdsInitializer;
import app.lorvinia.ActivityTracker;
import app.lorvinia.LorviNiaInitializer;
import app.trial.AttributionManager;

import io.branch.referral.Branch;

public class CloverApplication extends Application {

    public static CloverApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the library calls, so instance is already non-null while they run.
        instance = this;
        AttributionManager.getInstance();
        ActivityTracker.init(this);
        AdsInitializer.initialize(this);
        LorviNiaInitializer.initSdk(this);
        LorviNiaInitializer.initApp(this);
        Branch.getAutoInstance(this);
    }
}
