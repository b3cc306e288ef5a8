/*
 * Robolectric tests for the attribution and purchase singletons, the event bus posters,
 * AsyncResult, PermissionHelper and the two ad managers. AttributionManager is driven through its
 * static adId and the default shared preferences, and its tokens, JSON and purchase refreshes are
 * checked. One test holds HandlerScheduler's background thread to show that fetchPurchases waits
 * behind the advertising-id lookup that getInstance queues. The bus tests build PendingPost and
 * Subscription objects by hand and run each poster directly. The ad tests switch MobileAds.noFill
 * to force failures, then count retries and the answers given to each callback.
 */
package com.torrato.clover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import app.common.core.task.HandlerScheduler;
import app.promo.ads.InterstitialAdManager;
import app.promo.ads.RewardedAdManager;
import app.task.AsyncResult;
import app.trial.AttributionManager;
import app.trial.BillingManager;
import app.trial.PermissionHelper;
import b.a.a.a.BillingStore;
import b.a.a.a.h;
import event.bus.AsyncPoster;
import event.bus.BackgroundPoster;
import event.bus.EventBus;
import event.bus.HandlerPoster;
import event.bus.PendingPost;
import event.bus.SubscriberMethod;
import event.bus.Subscription;

import com.google.android.gms.ads.MobileAds;
import com.torrato.clover.protocol.PActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Attribution and purchases, the event bus, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    /**
     * Runs before every test, because the tests below change static state that later tests would
     * otherwise read: AttributionManager.adId and instance, BillingStore.grantPurchases and
     * MobileAds.noFill.
     */
    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void attributionTokensAndJson() throws Exception {
        AttributionManager manager = AttributionManager.getInstance();
        // The id lookup that the start queued ends first; its id is put back after.
        TestSupport.idle();
        // adId is a shared static, so the id found by the lookup is kept here and put back on the
        // last line.
        String found = AttributionManager.adId;
        AttributionManager.adId = "01-ab-c";
        // Dashes go, the odd length gets a trailing 0: bytes 01 AB C0.
        assertEquals("A:AavA", manager.getAdIdToken());
        // With no adChannel preference stored, the channel token is still not null but a fixed
        // fallback value.
        assertEquals("C:TlVMTA", manager.getChannelToken());
        // commit() writes synchronously, so the next getChannelToken already reads "abc".
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("adChannel", "abc").commit();
        assertEquals("C:YWJj", manager.getChannelToken());
        // The JSON carries the raw id, dashes included, not its token.
        JSONObject json = new JSONObject(manager.buildAttributionJson());
        assertEquals("abc", json.getString("adChannel"));
        assertEquals("01-ab-c", json.getString("aaid"));
        // An empty id gives no token at all, rather than a token of zero bytes.
        AttributionManager.adId = "";
        assertNull(manager.getAdIdToken());
        AttributionManager.adId = found;
    }

    @Test
    public void refreshPurchasesAcknowledgesAndLogsTheTrial() throws Exception {
        AttributionManager manager = AttributionManager.getInstance();
        // With nothing held in the store, the refresh completes with false and no purchases are
        // recorded.
        AsyncResult<Boolean> none = manager.refreshPurchases();
        TestSupport.idle();
        assertFalse(none.result);
        assertFalse(manager.hasPurchases());

        // The price is in micros: 4990000 / 1,000,000 gives the 4.99 expected in both log lines
        // below.
        TestSupport.holdPurchase("com.clovercamera", 4990000, "eur");
        AsyncResult<Boolean> held = manager.refreshPurchases();
        TestSupport.idle();
        assertTrue(held.result);
        assertTrue(manager.hasPurchases());
        // The same held purchase must be marked both in BillingStore's list and in
        // BillingManager's map keyed by product id.
        assertTrue(BillingStore.purchases.get(0).g());
        assertTrue(BillingManager.instance.purchases.get("com.clovercamera").get(0).g());
        // The lowercase "eur" is logged upper-cased, next to the revenue converted from micros.
        assertTrue(ShadowLog.getLogsForTag("BranchEvent").get(0).msg.contains("currency=EUR revenue=4.99"));
        assertTrue(ShadowLog.getLogsForTag("AppEvents").get(0).msg.startsWith("StartTrial value=4.99"));
    }

    @Test
    public void fetchPurchasesWaitsForTheAdvertisingId() {
        PActivity activity = Robolectric.buildActivity(PActivity.class).setup().get();
        // Lets the fake store answer the purchase flow with a purchase, so fetchPurchases has a
        // result.
        BillingStore.grantPurchases = true;
        // Holds the background scheduler, so the id lookup queued behind it waits.
        CountDownLatch hold = new CountDownLatch(1);
        // The blocking task takes the single background slot until hold is counted down.
        HandlerScheduler.getInstance().post(() -> {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
        });
        // As at a process's start: the app's first getInstance queues the id lookup behind it.
        AttributionManager.instance = null;
        AttributionManager manager = AttributionManager.getInstance();
        AsyncResult<List<h>> bought = manager.fetchPurchases(activity, "com.clovercamera");
        // Only the main looper is drained here, so the id lookup is still blocked and no purchase
        // may exist yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BillingStore.purchases.isEmpty());

        // Releasing the hold lets the lookup run first, and the purchase queued behind it follows.
        hold.countDown();
        TestSupport.idle();
        assertTrue(bought.isSuccess());
        assertEquals("com.clovercamera", bought.result.get(0).f());
        // The purchase carries the tokens of the id looked up meanwhile.
        assertEquals(manager.getAdIdToken(), BillingStore.purchases.get(0).data.optString("obfuscatedAccountId"));
    }

    /**
     * Records events in arrival order, so one list can check the order across all three posters.
     */
    public static class Subscriber {
        public final List<String> received = new ArrayList<>();

        public void onEvent(String event) {
            received.add(event);
        }
    }

    /**
     * Wires a PendingPost to onEvent by reflection and returns it without queuing it; active false
     * stands for an unregistered subscription, which a poster must skip.
     */
    public PendingPost post(Subscriber subscriber, String event, boolean active) throws Exception {
        Subscription subscription = new Subscription();
        subscription.subscriber = subscriber;
        subscription.subscriberMethod = new SubscriberMethod(Subscriber.class.getMethod("onEvent", String.class));
        subscription.active = active;
        PendingPost pendingPost = new PendingPost();
        pendingPost.event = event;
        pendingPost.subscription = subscription;
        return pendingPost;
    }

    @Test
    public void postersDeliverToActiveSubscribers() throws Exception {
        EventBus bus = new EventBus();
        Subscriber subscriber = new Subscriber();

        HandlerPoster handlerPoster = new HandlerPoster(bus, Looper.getMainLooper(), 10);
        handlerPoster.queue.enqueue(post(subscriber, "main", true));
        handlerPoster.queue.enqueue(post(subscriber, "skipped", false));
        // One message drains the whole queue: "main" is delivered and "skipped" is dropped because
        // its subscription is inactive.
        handlerPoster.sendMessage(handlerPoster.obtainMessage());
        shadowOf(Looper.getMainLooper()).idle();

        BackgroundPoster backgroundPoster = new BackgroundPoster(bus);
        // The worker starts before the enqueue, so the poster must pick up a post added while it
        // runs; join gives up after 5000 ms.
        Thread worker = new Thread(backgroundPoster);
        worker.start();
        backgroundPoster.queue.enqueue(post(subscriber, "background", true));
        worker.join(5000);

        AsyncPoster asyncPoster = new AsyncPoster(bus);
        PendingPost last = post(subscriber, "async", true);
        asyncPoster.queue.enqueue(last);
        // run is called on the test thread, so the async post is delivered synchronously before
        // the asserts.
        asyncPoster.run();

        assertEquals(List.of("main", "background", "async"), subscriber.received);
        // A delivered post is cleared and returned to PendingPost.pool for reuse.
        assertNull(last.event);
        assertTrue(PendingPost.pool.contains(last));
    }

    @Test
    public void asyncResultCompletesOnce() {
        final List<String> calls = new ArrayList<>();
        AsyncResult<String> result = new AsyncResult<>();
        // A listener added before completion runs at setResult; one added afterwards, as at the
        // later addListener, runs at once with the stored result.
        result.addListener(r -> calls.add("early " + r.result));
        result.addSuccessListener(r -> calls.add("success"));
        AsyncResult<Integer> length = new AsyncResult<>();
        // mapTo feeds the result through String::length, so "abc" gives 3 in length.
        result.mapTo(length, String::length);
        result.setResult("abc");
        // A second completion is ignored: "late" never reaches a listener and the result stays
        // "abc".
        result.setError(new Exception("late"));
        result.addListener(r -> calls.add("late " + r.result));
        assertEquals(List.of("early abc", "success", "late abc"), calls);
        assertEquals(Integer.valueOf(3), length.result);

        // An error, even a null one, is no success; mapping hands it on.
        AsyncResult<String> failed = new AsyncResult<>();
        AsyncResult<Integer> failedLength = failed.mapTo(new AsyncResult<>(), String::length);
        failed.addSuccessListener(r -> calls.add("failure called success"));
        // A null error still completes the result as a failure, and that failure is passed on to
        // the mapped result.
        failed.setError(null);
        assertFalse(failed.isSuccess());
        assertTrue(failedLength.completed && !failedLength.isSuccess());

        AsyncResult<String> cancelled = new AsyncResult<>();
        AsyncResult<Integer> cancelledLength = cancelled.mapTo(new AsyncResult<>(), String::length);
        // Cancelling passes on to the mapped result; calls still holds 3 entries, so no success
        // listener ran for the failure or the cancel.
        cancelled.cancel();
        assertTrue(cancelledLength.cancelled);
        assertEquals(3, calls.size());
    }

    @Test
    public void permissionResultsReachTheirRequestOnce() {
        // buildKey drops the "android.permission." prefix and joins the names in order with no
        // separator.
        assertEquals("CAMERAREAD_EXTERNAL_STORAGE", PermissionHelper.buildKey(new String[]{
                "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE"}));

        final List<int[]> results = new ArrayList<>();
        String[] camera = {"android.permission.CAMERA"};
        // The callback is registered under "CAMERA", the key buildKey gives for the single camera
        // permission.
        PermissionHelper.pendingRequests.put("CAMERA", (permissions, grants) -> results.add(grants));
        // Two results arrive for the same key: only the first (grant 0) is delivered, 400 ms
        // later, and the second (-1) is dropped.
        PermissionHelper.dispatchResult(camera, new int[]{0});
        PermissionHelper.dispatchResult(camera, new int[]{-1});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(399));
        assertTrue(results.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(1, results.size());
        assertEquals(0, results.get(0)[0]);
    }

    @Test
    public void interstitialRetriesThreeTimesThenAgainOnShow() {
        Robolectric.buildActivity(PActivity.class).setup();
        final List<Boolean> results = new ArrayList<>();
        // noFill makes every ad load fail.
        MobileAds.noFill = true;
        InterstitialAdManager manager = InterstitialAdManager.instance;
        manager.callback = results::add;
        // loadAd retries after each failure until failCount reaches 3, then answers the callback
        // with false once.
        manager.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, manager.failCount);
        assertEquals(List.of(false), results);

        MobileAds.noFill = false;
        // Showing with no ad loaded sets pendingShow and loads again; the successful load resets
        // failCount to 0 and answers true.
        manager.showAd();
        assertTrue(manager.pendingShow);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, manager.failCount);
        assertEquals(List.of(false, true), results);
    }

    @Test
    public void rewardedAdGivesUpAfterThreeFailuresThenPlays() {
        Robolectric.buildActivity(PActivity.class).setup();
        final List<Boolean> results = new ArrayList<>();
        MobileAds.noFill = true;
        // Building the manager starts its preloads; draining the looper runs all three failed
        // attempts.
        RewardedAdManager manager = new RewardedAdManager();
        manager.callback = results::add;
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, manager.failCount);
        // Nothing waited for those preloads.
        assertTrue(results.isEmpty());

        // Past the limit, one more failure answers at once.
        manager.showRewardedAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(false), results);

        MobileAds.noFill = false;
        // With fills back on, the next show succeeds and answers true.
        manager.showRewardedAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(false, true), results);
    }
}
