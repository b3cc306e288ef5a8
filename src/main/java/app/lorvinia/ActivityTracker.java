/*
 * Keeps an ordered list of live activities through application lifecycle callbacks, with the most
 * recently resumed one last, and uses it to start activities from the topmost one. init must be
 * called with the application before the other methods, since registerLifecycle reads application.
 * Each created activity also gets its click listeners wrapped by a ClickListenerInstaller.
 */
package app.lorvinia;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.torrato.clover.app.CloverApplication;

import java.util.LinkedList;

public class ActivityTracker {
    public static ActivityTracker instance = new ActivityTracker();
    public Application application;
    public LinkedList<Activity> activityStack = new LinkedList<Activity>();
    public ClickListenerInstaller installer;

    public static void init(Application app) {
        ActivityTracker tracker = instance;
        tracker.application = app;
        tracker.registerLifecycle();
    }

    public final void registerLifecycle() {
        installer = new ClickListenerInstaller();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                installer.hookClicks(activity);
                activityStack.addLast(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Removing first keeps each activity in the list once while moving it to the end.
                activityStack.remove(activity);
                activityStack.addLast(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activityStack.remove(activity);
            }
        });
    }

    public Activity getTopActivity() {
        // LinkedList.getLast throws NoSuchElementException when no activity is tracked.
        return activityStack.getLast();
    }

    public void startActivity(Class<? extends Activity> instClass, Intent intent) {
        if (intent == null) {
            intent = new Intent();
        }
        // The emptiness check comes first because getTopActivity throws on an empty list.
        Context context = activityStack.isEmpty() ? null : getTopActivity();
        if (context == null) {
            context = CloverApplication.instance;
            // The fallback context is not an activity, so the new-task flag is added for the start
            // to succeed.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setClass(context, instClass);
        context.startActivity(intent);
    }
}
