/*
 * Launch entry that routes a cold start to the home screen, and to the pay screen when there are
 * no purchases, then always finishes itself. On every start it opens a Branch session with the
 * intent's link data. If the session returns a non-empty "~channel", the channel is saved as
 * "adChannel" in the default shared preferences.
 */
package com.torrato.clover;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import app.lorvinia.ActivityTracker;
import app.trial.AttributionManager;
import app.lorvinia.StatusBarActivity;
import app.common.core.task.HandlerScheduler;

import com.torrato.clover.app.CloverApplication;
import com.torrato.clover.pay.PayContentActivity;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONObject;

public class SplashActivity extends StatusBarActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a cold start (this is the sole activity) opens the home screen
        if (ActivityTracker.instance.activityStack.size() == 1) {
            startActivity(new Intent(this, MainActivity.class));
            // The pay screen is launched after the home screen is started, and only when no
            // purchases exist.
            if (!AttributionManager.getInstance().hasPurchases()){
                PayContentActivity.launchPayContent();
            }
            finish();

        } else {
            finish();
        }
    }

    /**
     * 热启动时执行
     */
    @Override
    public void onNewIntent(Intent intent) {
        // Storing the new intent means onStart's getIntent().getData() hands Branch the latest
        // link rather than the one from launch.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        Branch.getInstance().initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(final JSONObject referringParams, BranchError error) {
                if (error == null) {
                    // optString with an empty default turns a missing channel into "", which the
                    // emptiness check then skips.
                    final String channel = referringParams.optString("~channel", "");
                    if (!TextUtils.isEmpty(channel)) {
                        HandlerScheduler.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // The write is posted through HandlerScheduler; apply() saves the
                                // value asynchronously.
                                PreferenceManager.getDefaultSharedPreferences(CloverApplication.instance)
                                        .edit()
                                        .putString("adChannel", channel)
                                        .apply();
                            }
                        });
                    }
                } else {
                    // On failure only the error message is logged, and no channel is stored.
                    Log.i("BRANCH SDK init fail", error.getMessage());
                }
            }
        }, this.getIntent().getData(), this);
    }
}
