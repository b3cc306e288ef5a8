/*
 * Checks where a launch through SplashActivity leads. A cold start with no known purchase opens
 * the home screen and then the paywall and finishes the splash; once a held purchase has been
 * loaded through AttributionManager, only the home screen opens. When MainActivity already exists,
 * the splash starts nothing and only finishes.
 */
package com.torrato.clover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.trial.AttributionManager;

import com.torrato.clover.pay.PayContentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The launch: SplashActivity in CloverApplication, as the manifest names them.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // Clears the activity stack and billing state left by earlier tests.
        TestSupport.reset();
    }

    @Test
    public void coldStartOpensHomeAndThePaywall() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        // The most recent start comes first.
        Intent pay = shadowOf(splash).getNextStartedActivity();
        Intent home = shadowOf(splash).getNextStartedActivity();
        System.out.println("Started: " + home.getComponent().getClassName() + ", " + pay.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(PayContentActivity.class.getName(), pay.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The first splash is torn down fully before the second launch.
        controller.pause().stop().destroy();

        // Once the purchases have loaded, a cold start opens the home screen only.
        TestSupport.holdPurchase("com.clovercamera", 4990000, "USD");
        // Loads the held purchase from the store, which answers later on the main looper.
        AttributionManager.getInstance().refreshPurchases();
        // Runs the background query and its posted answer, so the purchase is known before the
        // next splash starts.
        TestSupport.idle();
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // No second start means the paywall was skipped.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void warmStartOnlyFinishes() {
        // A created MainActivity makes the next splash a warm start.
        Robolectric.buildActivity(MainActivity.class).setup();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }
}
