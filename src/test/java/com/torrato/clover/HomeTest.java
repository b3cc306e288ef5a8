/*
 * Robolectric tests of MainActivity's home screen, driven through its views, dialogs and results
 * handed back by hand. The helpers build the activity and drain pending work (home), store the
 * flags that skip the first-run guide (guideSeen) or make the user a payer (purchase), find a
 * showing DialogFragment (shown) and move the pager to a page (page). The tests check the pager's
 * auto-scroll, dots and ad page, the guide leading into the subscribe offer, feature gates
 * unlocked by a rewarded ad, and photo editing and camera capture counted by the files added to
 * DCIM. They also cover back-press handling for payers and non-payers, and the click hook that
 * wraps a tile's listener.
 */
package com.torrato.clover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.banner.HomePagerAdapter;
import app.dialog.AdDialog;
import app.dialog.SubscribeDialog;
import app.dialog.VipRedeemDialog;
import app.lorvinia.ActivityTracker;
import app.lorvinia.ClickListenerInstaller;
import app.promo.UnlockDialog;
import app.promo.ads.InterstitialAdManager;
import app.trial.AttributionManager;
import app.trial.SettingsStore;
import b.a.a.a.BillingStore;

import com.donkingliang.imageselector.ClipImageActivity;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.torrato.clover.collage.EditCollageActivity;
import com.torrato.clover.pay.PayContentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The home screen: pager, first-run guide, feature gates, photo editor, camera and leaving.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Drawables expected on pager positions 0 to 2, in order; position 3 is the ad page, or the
     * first guide again when ads are off.
     */
    private static final int[] GUIDES = {R.drawable.home_guide_1, R.drawable.home_guide_2, R.drawable.home_guide_3};

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    private static MainActivity home() {
        // setup() takes the activity through create, start and resume; the idle after it lets
        // async loads and dialogs settle before any assert.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        return activity;
    }

    private static void guideSeen() {
        // Only the presence of the key counts, since every check below uses
        // SettingsStore.contains.
        SettingsStore.put("showedGuideSubscribe", "");
    }

    private static void purchase() throws Exception {
        // 4990000 micros in USD; refreshPurchases records it, so tiles and back presses behave as
        // for a payer.
        TestSupport.holdPurchase("com.clovercamera", 4990000, "USD");
        AttributionManager.getInstance().refreshPurchases();
        TestSupport.idle();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The showing dialog of that type, or null. */
    private static <T extends DialogFragment> T shown(MainActivity activity, Class<T> type) {
        // Idles first so pending fragment transactions are committed; a dialog fragment that is
        // still attached but no longer showing counts as absent.
        TestSupport.idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && ((DialogFragment) f).getDialog().isShowing()) return type.cast(f);
        }
        return null;
    }

    private static void click(Fragment dialog, int id) {
        dialog.requireView().findViewById(id).performClick();
        TestSupport.idle();
    }

    /** Moves the pager to position and returns the page shown there. */
    private static View page(ViewPager pager, int position) {
        // Jumps without smooth scrolling; the pager keeps neighbouring pages as children too, so
        // the shown page is the one whose left edge equals scrollX.
        pager.setCurrentItem(position, false);
        TestSupport.idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        return null;
    }

    private static int guideOf(View page) {
        // Reads the resource id the page's ImageView drawable was created from, which is compared
        // with GUIDES.
        return shadowOf(((ImageView) page.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId();
    }

    /** The one selected dot. */
    private static int selectedDot(MainActivity activity) {
        LinearLayout dots = activity.findViewById(R.id.activity_home_points);
        int selected = -1;
        for (int i = 0; i < dots.getChildCount(); i++) {
            if (dots.getChildAt(i).isSelected()) {
                // Fails as soon as a second dot is selected, so the result is the only selected
                // index, or -1 if none is.
                assertEquals(-1, selected);
                selected = i;
            }
        }
        return selected;
    }

    private static String startedClass(Activity activity) {
        // Each call takes the next started intent off the queue, so repeated calls see successive
        // starts, or null once none is left.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static int dcimCount() {
        // list() gives null while DCIM does not exist yet, which counts as 0 files.
        String[] names = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM).list();
        return names == null ? 0 : names.length;
    }

    private static String text(Fragment dialog, int id) {
        return ((TextView) dialog.requireView().findViewById(id)).getText().toString();
    }

    @Test
    public void homePagerShowsGuidesAndAdWithDotsAndAutoScrollsWhileResumed() {
        // Without the stored flag the first-run guide would cover the tiles being checked.
        guideSeen();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TestSupport.idle();
        for (int id : new int[]{R.id.beauty, R.id.beauty_1, R.id.camera, R.id.collage}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        ViewPager pager = activity.findViewById(R.id.myViewPager);

        for (int step = 1; step <= 2; step++) {
            // The pager moves one page every 2800 ms: page 1 after the first wait, page 2 after
            // the second, each with its dot.
            idleFor(2800);
            assertEquals(step, pager.getCurrentItem());
            assertEquals(step, selectedDot(activity));
        }
        // The ad page, added last, takes taps on its image as ad clicks from its first load on.
        assertTrue(pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.ad_image).hasOnClickListeners());
        // Once paused, two more periods (5600 ms) pass with no move, so auto-scroll runs only
        // while resumed.
        controller.pause();
        idleFor(5600);
        assertEquals(2, pager.getCurrentItem());

        for (int p = 0; p < 3; p++) {
            View page = page(pager, p);
            assertEquals(GUIDES[p], guideOf(page));
            assertEquals(View.GONE, page.findViewById(R.id.ad).getVisibility());
            assertEquals(p, selectedDot(activity));
        }
        // Page 3 shows the native ad, with its body text copied into ad_desc.
        View adPage = page(pager, 3);
        UnifiedNativeAdView ad = adPage.findViewById(R.id.ad);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(ad.getNativeAd().getBody(), ((TextView) adPage.findViewById(R.id.ad_desc)).getText().toString());

        // The store answers unpaid, so the get button stays; once it grants, the purchase hides it.
        View get = adPage.findViewById(R.id.get);
        // The first click happens while the store answers unpaid, so the button stays; after
        // grantPurchases the second click buys, hides it and sets isPaid.
        get.performClick();
        TestSupport.idle();
        assertEquals(View.VISIBLE, get.getVisibility());
        BillingStore.grantPurchases = true;
        get.performClick();
        TestSupport.idle();
        assertEquals(View.GONE, get.getVisibility());
        assertTrue(PayContentActivity.isPaid);

        // With ads off the pager pages through the guides alone, with no get button.
        ViewPager plain = new ViewPager(activity);
        // Position 3 shows GUIDES[0], so with three guide pages the positions wrap around (3 mod 3
        // = 0).
        View page = (View) new HomePagerAdapter(true, plain).instantiateItem(plain, 3);
        assertEquals(GUIDES[0], guideOf(page));
        assertEquals(View.GONE, page.findViewById(R.id.ad).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.get).getVisibility());
    }

    @Test
    public void firstRunGuideEndsInTheSubscribeOfferAndThenShowsTheLocks() {
        // No guideSeen here, so the guide layout shows on the first start.
        MainActivity activity = home();
        HomeGuideLayout guide = activity.findViewById(R.id.guide_layout);
        assertEquals(View.VISIBLE, guide.getVisibility());
        // After 500 ms the mask's circle radius equals half the guide icon's width, which must be
        // above 0, while the photo lock is still hidden.
        idleFor(500);
        View icon = activity.findViewById(R.id.guide_icon);
        assertEquals(icon.getWidth() / 2, guide.maskView.radius);
        assertTrue(guide.maskView.radius > 0);
        assertEquals(View.VISIBLE, guide.handIcon.getVisibility());
        assertEquals(View.GONE, activity.lockPhotoIcon.getVisibility());

        // Tapping the mask swaps it for the guide view, and the check icon opens the subscribe
        // offer.
        guide.maskView.performClick();
        assertEquals(View.GONE, guide.maskView.getVisibility());
        assertEquals(View.VISIBLE, guide.guideView.getVisibility());
        guide.checkIcon.performClick();
        SubscribeDialog offer = shown(activity, SubscribeDialog.class);
        // The seen flag is written only once the offer closes, not when it opens.
        assertFalse(SettingsStore.contains("showedGuideSubscribe"));
        // Its button asks billing (which here grants) and closes the offer.
        BillingStore.grantPurchases = true;
        click(offer, R.id.button);
        assertTrue(PayContentActivity.isPaid);
        assertNull(shown(activity, SubscribeDialog.class));
        // Once the guide is over, the flag is stored and all four lock icons show.
        assertTrue(SettingsStore.contains("showedGuideSubscribe"));
        for (View lock : new View[]{activity.lockPhotoIcon, activity.lockPortraitIcon, activity.lockCameraIcon, activity.lockCollageIcon}) {
            assertEquals(View.VISIBLE, lock.getVisibility());
        }
        // A fresh home screen finds the stored flag and keeps the guide hidden.
        assertEquals(View.GONE, home().findViewById(R.id.guide_layout).getVisibility());
    }

    @Test
    public void featureGateUnlocksByRewardedAdThenItsDialogRunsTheTile() {
        guideSeen();
        MainActivity activity = home();
        // The collage tile has no lock_collage key, so it opens the ad dialog; closing it leaves
        // the feature locked.
        activity.findViewById(R.id.collage).performClick();
        click(shown(activity, AdDialog.class), R.id.close);
        assertNull(shown(activity, AdDialog.class));
        assertFalse(SettingsStore.contains("lock_collage"));

        activity.findViewById(R.id.beauty).performClick();
        AdDialog adDialog = shown(activity, AdDialog.class);
        // With ads filling, the button's rewarded ad completes: the key is stored and the lock
        // icon hides, but the tile's own action does not run yet.
        click(adDialog, R.id.button);
        assertTrue(adDialog.rewarded);
        assertNull(shown(activity, AdDialog.class));
        assertTrue(SettingsStore.contains("lock_photo"));
        assertEquals(View.GONE, activity.lockPhotoIcon.getVisibility());
        assertNull(startedClass(activity));

        // With lock_photo stored, the tile opens UnlockDialog labelled home_007 and carrying a
        // native ad; its func button closes it and starts the picker.
        activity.findViewById(R.id.beauty).performClick();
        UnlockDialog unlock = shown(activity, UnlockDialog.class);
        assertEquals(activity.getString(R.string.home_007), text(unlock, R.id.func));
        assertEquals(unlock.nativeAdView.getNativeAd().getBody(), unlock.adBody.getText().toString());
        assertTrue(unlock.ctaView.hasOnClickListeners());
        assertEquals(1, unlock.bannerContainer.getChildCount());
        click(unlock, R.id.func);
        assertNull(shown(activity, UnlockDialog.class));
        assertEquals(ClipImageActivity.class.getName(), startedClass(activity));

        // With no fill the native ad stays unset and the banner container ends with 2 children
        // instead of 1.
        MobileAds.noFill = true;
        activity.findViewById(R.id.beauty).performClick();
        unlock = shown(activity, UnlockDialog.class);
        assertNull(unlock.nativeAdView.getNativeAd());
        assertEquals(2, unlock.bannerContainer.getChildCount());
    }

    @Test
    public void pickedPhotoOpensTheEditorWhichSavesToTheAlbum() throws Exception {
        guideSeen();
        // A payer passes the gates, so beauty_1 starts the picker with no dialog.
        purchase();
        MainActivity activity = home();
        activity.findViewById(R.id.beauty_1).performClick();
        assertEquals(ClipImageActivity.class.getName(), startedClass(activity));
        File pictures = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // Writes an 8x8 PNG into Pictures so that the picker has one image to offer.
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "pick.png"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        activity.findViewById(R.id.beauty).performClick();
        // The beauty tile starts the picker for a result; that intent is rebuilt as the picker
        // activity itself.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        ClipImageActivity picker = Robolectric.buildActivity(ClipImageActivity.class, started).setup().get();
        // Taps the first image cell, nested in the root's first child, then the root's second
        // child, which sets the picker's result.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) ((ViewGroup) root.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
        root.getChildAt(1).performClick();
        int before = dcimCount();
        // Handing the picker's result back makes the editor save one new file to DCIM.
        shadowOf(activity).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestSupport.idle();
        assertEquals(before + 1, dcimCount());

        // An empty select_result list only shows a toast and saves nothing.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", new ArrayList<String>()));
        assertEquals("取消设置", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // A cancelled result neither shows a toast nor saves anything.
        shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null);
        TestSupport.idle();
        assertNull(ShadowToast.getLatestToast());
        assertEquals(before + 1, dcimCount());
    }

    @Test
    public void cameraTileAsksPermissionPassesItsGateAndCaptures() throws Exception {
        guideSeen();
        // A stored lock_camera key lets the camera tile skip the ad dialog.
        SettingsStore.put("lock_camera", "");
        MainActivity activity = home();
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        final boolean[] adShown = {false};
        // Records whether the interstitial shown after a capture succeeded.
        InterstitialAdManager.instance.callback = success -> adShown[0] = success;

        String[] camera = {Manifest.permission.CAMERA};
        activity.findViewById(R.id.camera).performClick();
        // The tile first asks for CAMERA with request code 10011; the grant is then delivered by
        // hand.
        assertEquals(10011, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(camera);
        activity.onRequestPermissionsResult(10011, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        // Waits 400 ms, the delay after which PermissionHelper hands a result to its request.
        idleFor(400);
        UnlockDialog unlock = shown(activity, UnlockDialog.class);
        assertEquals(activity.getString(R.string.home_006), text(unlock, R.id.func));
        int before = dcimCount();
        // func captures one file to DCIM, followed by an interstitial that reports success.
        click(unlock, R.id.func);
        assertEquals(before + 1, dcimCount());
        assertTrue(adShown[0]);

        // Without a camera the helper's alert shows and nothing is captured.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false);
        activity.findViewById(R.id.camera).performClick();
        click(shown(activity, UnlockDialog.class), R.id.func);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(before + 1, dcimCount());

        // Denied, the rationale shows.
        shadowOf(activity.getApplication()).denyPermissions(camera);
        activity.findViewById(R.id.camera).performClick();
        activity.onRequestPermissionsResult(10011, camera, new int[]{PackageManager.PERMISSION_DENIED});
        idleFor(400);
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        assertEquals(activity.getString(R.string.permission_001), ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        assertNull(shown(activity, UnlockDialog.class));

        // A purchaser, as the pager's payment check finds, captures with no interstitial.
        TestSupport.holdPurchase("com.clovercamera", 4990000, "USD");
        MainActivity paid = home();
        shadowOf(paid.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(paid.getApplication()).grantPermissions(camera);
        adShown[0] = false;
        paid.findViewById(R.id.camera).performClick();
        TestSupport.idle();
        assertEquals(before + 2, dcimCount());
        assertFalse(adShown[0]);
    }

    @Test
    public void backOffersRedeemToNonPayersAndLeavesAtOnceForPayers() throws Exception {
        guideSeen();
        MainActivity activity = home();
        // A non-payer gets the redeem offer and the activity stays open until the offer's close
        // button finishes it.
        activity.onBackPressed();
        VipRedeemDialog offer = shown(activity, VipRedeemDialog.class);
        assertFalse(activity.isFinishing());
        click(offer, R.id.close);
        assertTrue(activity.isFinishing());

        // The pager's payment check finds the held purchase.
        TestSupport.holdPurchase("com.clovercamera", 4990000, "USD");
        MainActivity paid = home();
        // A payer leaves at once with no offer.
        paid.onBackPressed();
        assertTrue(paid.isFinishing());
        assertNull(shown(paid, VipRedeemDialog.class));
    }

    @Test
    public void lockIconHidesOnlyForItsOwnStoredFeature() {
        guideSeen();
        // Only lock_camera is stored, so only the camera lock hides while the portrait lock still
        // shows.
        SettingsStore.put("lock_camera", "");
        MainActivity activity = home();
        assertEquals(View.GONE, activity.lockCameraIcon.getVisibility());
        assertEquals(View.VISIBLE, activity.lockPortraitIcon.getVisibility());
    }

    @Test
    public void skippedRewardLeavesTheFeatureLockedAndRunsNothing() {
        guideSeen();
        MainActivity activity = home();
        final int[] runs = {0};
        Runnable action = () -> runs[0]++;

        // skipped makes the rewarded video end without a reward: the dialog still closes, but the
        // key is not stored and the action never runs.
        RewardedVideoAd.skipped = true;
        MainActivity.requestFeature(activity, "lock_collage", R.string.home_003, action);
        AdDialog adDialog = shown(activity, AdDialog.class);
        click(adDialog, R.id.button);
        assertFalse(adDialog.rewarded);
        assertNull(shown(activity, AdDialog.class));
        assertFalse(SettingsStore.contains("lock_collage"));
        assertEquals(0, runs[0]);
    }

    @Test
    public void autoScrollWrapsFromTheLastPageBackToTheFirstPageAndItsDot() {
        guideSeen();
        MainActivity activity = home();
        ViewPager pager = activity.findViewById(R.id.myViewPager);
        // From position 119, the last page, one 2800 ms tick wraps the pager to 0 and selects the
        // first dot.
        pager.setCurrentItem(119, false);
        idleFor(2800);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0, selectedDot(activity));
    }

    @Test
    public void clickHookWrapsATileListenerOnceAndTheClickStillRuns() throws Exception {
        guideSeen();
        purchase();
        MainActivity activity = home();
        View tile = activity.findViewById(R.id.collage);
        // A layout pass followed by an idle lets the click hook go over the tile before its
        // listener is read.
        tile.requestLayout();
        TestSupport.idle();
        ClickListenerInstaller installer = ActivityTracker.instance.installer;
        // Reads the View's private click listener through the installer's reflective method and
        // field.
        Object listener = installer.clickListenerField.get(installer.getListenerInfoMethod.invoke(tile));
        assertTrue(listener instanceof ClickListenerInstaller.ClickHookHost.WrappedClickListener);
        // The wrapper's delegate is the activity, the tile's original listener, and it is wrapped
        // only once.
        assertSame(activity, ((ClickListenerInstaller.ClickHookHost.WrappedClickListener) listener).delegate);
        assertEquals(0, tile.getTag(R.id.click_params));
        // The wrapped click still runs the tile: a payer's collage tap starts EditCollageActivity.
        tile.performClick();
        assertEquals(EditCollageActivity.class.getName(), startedClass(activity));
    }
}
