/*
 * Drives the paywall as a user reaches it. open() runs a cold SplashActivity launch, optionally
 * with a view link, and builds PayContentActivity from the intent that launch started. With frames
 * paused, animations and delayed posts move only when a test advances the main looper clock
 * through idleFor or settle. Purchase outcomes come from the billing store's static switches: with
 * grantPurchases false a subscribe fails, with it true a purchase is made, and a purchase held
 * beforehand marks the user paid. TestSupport.reset puts process-wide state back before each test,
 * and the calls list records the record callback's outcomes in order.
 */
package com.torrato.clover;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.dialog.VipRedeemDialog;
import app.trial.AttributionManager;
import app.trial.ResultCallback;
import b.a.a.a.BillingStore;
import com.torrato.clover.app.CloverApplication;
import com.torrato.clover.pay.PayContentActivity;
import com.torrato.clover.protocol.PActivity;
import java.time.Duration;
import java.util.*;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

/** The paywall, the documents its fine print links to, and the launch's referral channel. */
@RunWith(RobolectricTestRunner.class)
public class PaywallTest {
    /**
     * JUnit builds a new test instance for each test method, so this list starts empty in every
     * test.
     */
    final List<String> calls = new ArrayList<>();
    /**
     * Maps a success to "ok" and an error to "error <code>", so a test can compare the whole
     * sequence of outcomes with one list.
     */
    final ResultCallback<Object> record = new ResultCallback<Object>() {
        public void onSuccess(Object r) { calls.add("ok"); }
        public void onError(int code, Exception e) { calls.add("error " + code); }
    };

    @Before
    public void setUp() {
        // Statics such as PayContentActivity.isPaid and the store's purchases outlive a test, so
        // they are reset before each one.
        TestSupport.reset();
        // Frames come only as the clock moves, else one idle runs the banner's endless scroll.
        ShadowChoreographer.setPaused(true);
    }

    /** The paywall a cold start opens for a user with no purchase, from the given link. */
    ActivityController<PayContentActivity> open(Uri link) {
        // A null link gives a view intent with no data, which is the plain cold start.
        Intent launch = new Intent(Intent.ACTION_VIEW, link);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The splash's queued work must run before its started activities are read.
        settle();
        // getNextStartedActivity returns the latest start. StartTest shows a cold start opens the
        // home screen first and the paywall last, so this is the paywall's intent, link data
        // included.
        return Robolectric.buildActivity(PayContentActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
    }

    static void idleFor(long ms) {
        // Advances the paused main looper clock by ms, running every post and frame that falls due
        // in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Queued work, then a frame, so posts held behind a layout pass run too. */
    static void settle() {
        TestSupport.idle();
        // Twenty milliseconds is more than one frame interval of about 16.7 ms, so the paused
        // choreographer delivers at least one frame.
        idleFor(20);
        TestSupport.idle();
    }

    static VipRedeemDialog dialog(PayContentActivity pay) {
        // Gives null when the dialog has not been shown yet or has already been removed.
        for (Fragment f : pay.getSupportFragmentManager().getFragments()) {
            if (f instanceof VipRedeemDialog) return (VipRedeemDialog) f;
        }
        return null;
    }

    static String pref(String key) {
        // The null default keeps an unset key apart from an empty string: one test expects null,
        // another expects "".
        return PreferenceManager.getDefaultSharedPreferences(CloverApplication.instance).getString(key, null);
    }

    @Test
    public void paywallScrollsBannerPulsesAndAHeldPurchaseClosesIt() throws Exception {
        PayContentActivity pay = open(null).get();
        settle();
        assertFalse(pay.isFinishing());
        // Half a second in, the stroke is expected mid-pulse: enlarged past 1.05 and partly
        // transparent.
        idleFor(500);
        float scale = pay.strokeView.getScaleY();
        assertTrue(scale > 1.05f && pay.strokeView.getAlpha() < 1);
        idleFor(1000);
        // The same scale one second later, within 0.01, shows the pulse repeats on a cycle that
        // fits that second.
        assertEquals(scale, pay.strokeView.getScaleY(), 0.01f);
        RecyclerView banner = pay.findViewById(R.id.imageView2);
        Set<Integer> shown = new HashSet<>();
        // Up to 600 steps of 100 ms, or 60 s of clock time, stopping once four different image
        // resources have been seen in the banner.
        for (int i = 0; i < 600 && shown.size() < 4; i++) {
            idleFor(100);
            for (int c = 0; c < banner.getChildCount(); c++) {
                shown.add(shadowOf(((ImageView) banner.getChildAt(c)).getDrawable()).getCreatedFromResId());
            }
        }
        assertEquals(4, shown.size());
        // A first visible position above 0 shows the banner really scrolled rather than only
        // laying out its first items.
        assertTrue(((LinearLayoutManager) banner.getLayoutManager()).findFirstVisibleItemPosition() > 0);

        // 4990000 micros is a price of 4.99 USD; holding the purchase before a new paywall opens
        // makes that paywall close itself as paid.
        TestSupport.holdPurchase("com.clovercamera", 4990000, "USD");
        PayContentActivity paid = Robolectric.buildActivity(PayContentActivity.class, pay.getIntent()).setup().get();
        settle();
        assertTrue(paid.isFinishing() && PayContentActivity.isPaid);
    }

    @Test
    public void unpaidSubscribeGoesBackToTheRedeemDialogAndClosesWithIt() {
        PayContentActivity pay = open(null).get();
        settle();
        // With grantPurchases false the store answers this subscribe with a billing-unavailable
        // error.
        pay.findViewById(R.id.linearLayout).performClick();
        settle();
        // At 280 ms the redeem dialog is not up yet; by 380 ms it is, so it is shown after a delay
        // within that window.
        idleFor(280);
        assertNull(dialog(pay));
        idleFor(100);
        assertFalse(pay.isFinishing());
        // Closing the redeem dialog finishes the paywall too, and the user stays unpaid.
        dialog(pay).getView().findViewById(R.id.close).performClick();
        settle();
        assertTrue(pay.isFinishing());
        assertFalse(PayContentActivity.isPaid);
    }

    @Test
    public void purchaseMadeIsRecordedAndCloses() {
        // Lets the store's launchPurchase succeed and record the purchase.
        BillingStore.grantPurchases = true;
        PayContentActivity pay = open(null).get();
        settle();
        pay.findViewById(R.id.linearLayout).performClick();
        settle();
        assertTrue(pay.isFinishing() && PayContentActivity.isPaid);
        // Billing keeps the purchase it made: no refresh is needed to know of it.
        assertTrue(AttributionManager.getInstance().hasPurchases());
        // The first AppEvents line is the subscribe event, logged with value 0.0 and no
        // parameters.
        assertEquals("payment_button value=0.0 params=", ShadowLog.getLogsForTag("AppEvents").get(0).msg);
        idleFor(1000);
        // After a successful purchase no redeem dialog appears, even a second later.
        assertNull(dialog(pay));
    }

    @Test
    public void closeShowsTheRedeemDialogAndLeavingResetsShowedSubscript() {
        ActivityController<PayContentActivity> controller = open(null);
        PayContentActivity pay = controller.get();
        // Seeded with "1" so the test can see leaving the paywall clear it to an empty string
        // rather than remove it.
        PreferenceManager.getDefaultSharedPreferences(pay).edit().putString("showedSubscript", "1").apply();
        pay.findViewById(R.id.close).performClick();
        settle();
        dialog(pay).getView().findViewById(R.id.close).performClick();
        settle();
        assertTrue(pay.isFinishing());
        // The reset is checked only after the paywall has run through its whole teardown.
        controller.pause().stop().destroy();
        assertEquals("", pref("showedSubscript"));
    }

    /** Opens the document and waits, bounded, for its reading thread to post the text. */
    PActivity document(Intent intent) throws Exception {
        PActivity doc = Robolectric.buildActivity(PActivity.class, intent).setup().get();
        // The document is read on another thread, so a real 5 ms sleep gives that thread time and
        // the 20 ms step runs what it posted; the wait stops at 200 rounds, once text shows, or at
        // once when the intent has no path.
        for (int i = 0; i < 200 && doc.contentView.length() == 0 && intent.hasExtra("path"); i++) {
            Thread.sleep(5);
            idleFor(20);
        }
        return doc;
    }

    static String text(PActivity doc, int id) {
        return ((TextView) doc.findViewById(id)).getText().toString();
    }

    @Test
    public void finePrintLinksOpenTheDocuments() throws Exception {
        PayContentActivity pay = open(null).get();
        TextView finePrint = pay.findViewById(R.id.textView2);
        Spanned spanned = (Spanned) finePrint.getText();
        // Pairs each link label in the fine print with the asset file, less .txt, that its
        // document shows.
        for (String[] d : new String[][] {{"Terms of Use", "terms_of_use"}, {"Privacy Policy", "privacy_policy"}}) {
            int at = spanned.toString().indexOf(d[0]);
            // Clicks the span covering the label's first character, as a tap on that link would.
            spanned.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(finePrint);
            PActivity doc = document(shadowOf(pay).getNextStartedActivity());
            assertEquals(d[0], text(doc, R.id.ac_title));
            // The shown text must equal the whole asset file read as UTF-8.
            assertEquals(new String(pay.getAssets().open(d[1] + ".txt").readAllBytes(), "UTF-8"),
                    text(doc, R.id.ac_content));
            doc.findViewById(R.id.ac_back).performClick();
            assertTrue(doc.isFinishing());
        }
    }

    @Test
    public void documentExtras() throws Exception {
        Intent intent = new Intent(CloverApplication.instance, PActivity.class);
        // With no extras the document falls back to the "Clover" title and empty content.
        PActivity empty = document(intent);
        assertEquals("Clover", text(empty, R.id.ac_title));
        assertEquals("", text(empty, R.id.ac_content));
        // An empty title still gives "Clover", and given content wins over the path, so the wait
        // in document() ends at once.
        intent.putExtra("title", "").putExtra("content", "Given").putExtra("path", "file:///android_asset/terms_of_use.txt");
        PActivity given = document(intent);
        assertEquals("Clover", text(given, R.id.ac_title));
        assertEquals("Given", text(given, R.id.ac_content));
    }

    @Test
    public void linkChannelIsStoredAndTheChannelTokenCarriesIt() {
        BillingStore.grantPurchases = true;
        // The link's ~channel value is stored as adChannel during the launch.
        PayContentActivity pay = open(Uri.parse("https://clover.app.link/a?~channel=facebook")).get();
        assertEquals("facebook", pref("adChannel"));
        pay.findViewById(R.id.linearLayout).performClick();
        settle();
        // The store records the profile id the app passes with the purchase; the test expects this
        // token for the facebook channel.
        assertEquals("C:ZmFjZWJvb2s", BillingStore.purchases.get(0).data.optString("obfuscatedProfileId"));
    }

    @Test
    public void noLinkStoresNothingAndASessionErrorIsOnlyLogged() {
        open(null);
        assertNull(pref("adChannel"));
        // A mailto link makes the link session fail; the splash still finishes.
        Intent bad = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:someone"));
        assertTrue(Robolectric.buildActivity(SplashActivity.class, bad).setup().get().isFinishing());
        settle();
        assertNull(pref("adChannel"));
        // The failure is logged once under this tag and nothing is stored.
        assertEquals(1, ShadowLog.getLogsForTag("BRANCH SDK init fail").size());
    }

    @Test
    public void purchaseCheckOutcomesAndRelaunch() {
        // Some activity other than the paywall is running when the check starts.
        Robolectric.buildActivity(PActivity.class).setup();
        PayContentActivity.checkPayment(true, (ResultCallback) record);
        settle();
        // With no paywall open, a failed check starts PayContentActivity from the application
        // context.
        Intent relaunch = shadowOf(CloverApplication.instance).getNextStartedActivity();
        assertEquals(PayContentActivity.class.getName(), relaunch.getComponent().getClassName());
        Robolectric.buildActivity(PayContentActivity.class, relaunch).setup();
        // With the paywall open, the same check starts nothing more.
        PayContentActivity.checkPayment(true, (ResultCallback) record);
        settle();
        assertNull(shadowOf(CloverApplication.instance).getNextStartedActivity());
        assertFalse(PayContentActivity.isPaid);
        // Both checks report error -1 and the user stays unpaid.
        assertEquals(Arrays.asList("error -1", "error -1"), calls);
    }
}
