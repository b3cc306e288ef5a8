package com.torrato.clover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.torrato.clover.pay.PayContentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The launch: SplashActivity in CloverApplication, as the manifest names them.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void coldStartOpensHomeAndThePaywall() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The most recent start comes first.
        Intent pay = shadowOf(splash).getNextStartedActivity();
        Intent home = shadowOf(splash).getNextStartedActivity();
        System.out.println("Started: " + home.getComponent().getClassName() + ", " + pay.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(PayContentActivity.class.getName(), pay.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void warmStartOnlyFinishes() {
        Robolectric.buildActivity(MainActivity.class).setup();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }
}
