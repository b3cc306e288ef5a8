/*
 * Shows a subscription screen. On creation it refreshes purchases through PurchaseQueryListener
 * and closes itself if that check succeeds, while a pulse animation runs on the stroke view.
 * Tapping the buy area calls queryPurchases. A non-empty purchase list sets the static isPaid flag
 * and finishes the screen; a failure waits 350 ms and then takes the back path. While isPaid is
 * false, back opens a VipRedeemDialog whose dismissal finishes the activity. isPaid is shared with
 * PurchaseQueryListener, and once it is true back closes the screen directly.
 */
package com.torrato.clover.pay;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.banner.LoopBannerAdapter;
import app.dialog.AdDialog;
import app.dialog.VipRedeemDialog;
import app.task.AsyncResult;
import app.task.TaskScheduler;
import app.trial.AttributionManager;
import app.trial.EventTracker;
import app.trial.ResultCallback;
import app.trial.SettingsStore;
import app.lorvinia.ActivityTracker;
import app.lorvinia.StatusBarActivity;
import ui.dialog.BaseDialogFragment;
import b.a.a.a.h;

import com.torrato.clover.R;

import java.util.List;

import util.AppUtils;

public class PayContentActivity extends StatusBarActivity {
    public View strokeView;
    public ValueAnimator animator;
    public AdDialog adDialog;
    /**
     * Process-wide flag. Only queryPurchases and PurchaseQueryListener set it, and only to true on
     * success; nothing here resets it.
     */
    public static boolean isPaid=  false;


    /**
     * Hands the refresh result to PurchaseQueryListener. With relaunchOnFailure true, a failed
     * check also reopens this screen.
     */
    public static void checkPayment(boolean relaunchOnFailure,final ResultCallback<Void> callback) {
        AttributionManager.getInstance().refreshPurchases().addListener(new PurchaseQueryListener(callback, relaunchOnFailure));
    }


    public static void launchPayContent() {
        // Skips the launch when this screen is already on top, so repeated failed checks do not
        // stack copies.
        if (ActivityTracker.instance.getTopActivity() instanceof PayContentActivity)
            return;
        ActivityTracker.instance.startActivity(PayContentActivity.class,null);
    }

    @Override
    public void onBackPressed() {
        if(isPaid){
            super.onBackPressed();
        }else{
            // Unpaid users get the redeem dialog instead of leaving, and dismissing it in any way
            // finishes the activity.
            final BaseDialogFragment dialog = new VipRedeemDialog();
            dialog.addOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            dialog.showInCurrentActivity();
        }

    }

    public static void queryPurchases(Activity activity,String productID,final ResultCallback<List<h>> callback){
        AsyncResult.AsyncResultListener<List<h>> resultLister = new AsyncResult.AsyncResultListener<List<h>>() {
            @Override
            public void onComplete(AsyncResult<List<h>> task) {
                // Success needs a successful task with at least one purchase. A null or empty list
                // goes to onError with code -1 and the task's error.
                if(task.isSuccess() && task.result !=null &&task.result.size()>0){
                    isPaid = true;
                    if(callback !=null ) callback.onSuccess(task.result);
                }else{
                    if(callback !=null ) callback.onError(-1,task.error);
                }
            }
        };
        AttributionManager.getInstance().fetchPurchases(activity,productID).addListener(resultLister);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        final int clickId = v.getId();
        if(clickId == R.id.linearLayout){
            // The buy area queries purchases for this product id; success is tracked as
            // "payment_button" before closing.
            queryPurchases(this, "com.clovercamera", new ResultCallback<List<h>>() {
                @Override
                public void onSuccess(List<h> value) {
                    EventTracker.track("payment_button");
                    finish();
                }

                @Override
                public void onError(int errorCode, Exception exception) {
                    TaskScheduler.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // After a failed purchase the short delay is followed by the back
                            // path, which for an unpaid user opens the redeem dialog.
                            onBackPressed();
                        }
                    },350);
                }
            });
        } else if(clickId == R.id.close){
            onBackPressed();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_content);
        setTransparentStatusBar();
        strokeView = findViewById(R.id.subscript_stroke);
        findViewById(R.id.linearLayout).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        RecyclerView recyclerView = findViewById(R.id.imageView2);
        new LoopBannerAdapter(recyclerView);
        AppUtils.linkDocuments(findViewById(R.id.textView2));
        // The ad dialog is prepared and set to finish this screen when dismissed, though onCreate
        // does not show it.
        adDialog = new AdDialog();
        adDialog.initAdController();
        adDialog.addOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        ResultCallback<Void> callback = new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void value) {
                finish();
            }

            @Override
            public void onError(int errorCode, Exception exception) {

            }
        };
        // relaunchOnFailure is false because this screen is already showing.
        checkPayment(false, callback);
        startPulseAnimation();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (animator != null) {
            animator.cancel();
        }
        // Clears the "showedSubscript" setting whenever the screen is destroyed.
        SettingsStore.put("showedSubscript", "");
    }

    public void startPulseAnimation() {
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setRepeatMode(ValueAnimator.RESTART);
        // The animation repeats until onDestroy or the update listener cancels it.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(final ValueAnimator animation) {
                // Stops the endless animation once the activity is gone, so no updates touch a
                // destroyed view.
                if (isDestroyed()) {
                    animation.cancel();
                    return;
                }
                final float value = (float) animation.getAnimatedValue();
                // Alpha runs from 1.2 at value 0 down to 0.2 at value 1; at value 0.5 it is 0.7.
                strokeView.setAlpha(1 - (value - 0.2f));
                // vf peaks at 0.3, so scaleY grows up to 1.3 while scaleX grows only to 1.036; at
                // value 0.5, vf is 0.15, giving scaleY 1.15 and scaleX 1.018.
                final float vf = (float) (value * 0.3d);
                strokeView.setScaleX(1 + vf * 0.12f);
                strokeView.setScaleY(1 + vf);
            }
        });
        animator.start();
    }
}
