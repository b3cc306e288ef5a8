/*
 * Tests the collage editor in Robolectric, starting from a picker result and going through layout
 * choice, the slot menu, touch gestures and saving. Each test writes three small JPEGs into DCIM
 * and opens the editor. The editor asks for images as soon as it is created, so each test answers
 * that request with a chosen list and then idles to let posted work run. Saving is checked through
 * the files in DCIM and through the media store's recorded insert.
 */
package com.torrato.clover;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.promo.ads.InterstitialAdManager;
import app.trial.SettingsStore;
import com.donkingliang.imageselector.ImageSelectorActivity;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.torrato.clover.collage.EditCollageActivity;
import com.torrato.clover.widget.TouchImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lasque.tusdk.core.utils.sqllite.ImageSqlInfo;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import ui.dialog.LoadingDialogFragment;
import util.AppUtils;

/**
 * The collage editor, from the picker's result to the saved JPEG.
 */
@RunWith(RobolectricTestRunner.class)
public class CollageTest {

    /**
     * Both the test photos and the saved collages end up here, which is why the save tests count
     * its entries.
     */
    final File DCIM = new File(Environment.getExternalStorageDirectory(), "DCIM");
    static final int[] SLOTS = {R.id.item_photo_splicing_image_1, R.id.item_photo_splicing_image_2, R.id.item_photo_splicing_image_3};
    /**
     * Filled by setUp with the paths of p0.jpg, p1.jpg and p2.jpg, in that order.
     */
    ArrayList<String> paths = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Shared state is reset before any files are written, so flags set by an earlier test do
        // not carry over.
        TestSupport.reset();
        DCIM.mkdirs();
        for (int i = 0; i < 3; i++) {
            File f = new File(DCIM, "p" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(f)) {
                // Each photo is a 40×30 bitmap encoded as JPEG.
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            paths.add(f.getPath());
        }
    }

    /**
     * Builds the picker's result: the chosen paths under select_result, marked as not coming from
     * the camera.
     */
    static Intent picked(String... p) {
        return new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(p)))
                .putExtra("is_camera_image", false);
    }

    /** The editor, laid out on screen, with n images picked. */
    EditCollageActivity open(int n) {
        // Paths cycle through the three files, so n = 4 picks p0, p1, p2 and then p0 again.
        String[] p = new String[n];
        for (int i = 0; i < n; i++) {
            p[i] = paths.get(i % 3);
        }
        EditCollageActivity a = Robolectric.buildActivity(EditCollageActivity.class).setup().visible().get();
        // Answers the picker request that the editor started while being set up.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked(p));
        TestSupport.idle();
        return a;
    }

    static TouchImageView slot(EditCollageActivity a, int i) {
        return a.resultLayout.findViewById(SLOTS[i]);
    }

    static String shown(EditCollageActivity a, int i) {
        // A slot's tag holds an ImageSqlInfo, and its path is the image the slot currently shows.
        return ((ImageSqlInfo) slot(a, i).getTag()).path;
    }

    static View thumb(EditCollageActivity a, int position) {
        RecyclerView rv = a.findViewById(R.id.activity_photo_collage_recycler_view);
        // Returns null, and so throws here, if the position has no bound view holder.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static boolean locked(EditCollageActivity a, int position) {
        // A layout counts as locked while its thumbnail shows the ad icon.
        return thumb(a, position).findViewById(R.id.ad_icon).getVisibility() == View.VISIBLE;
    }

    static void touch(View v, int action, float... xy) {
        // xy holds one x,y pair per pointer, and pointer i gets id i.
        int n = xy.length / 2;
        PointerProperties[] props = new PointerProperties[n];
        PointerCoords[] coords = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new PointerProperties();
            props[i].id = i;
            coords[i] = new PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // For actions above 4, such as ACTION_POINTER_DOWN (5) and ACTION_POINTER_UP (6), the last
        // pointer's index is packed into bits 8 and up. For example, two pointers with
        // ACTION_POINTER_DOWN give 5 | 1 << 8 = 261. ACTION_MOVE (2) is passed unchanged.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action > 4 ? action | (n - 1) << 8 : action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    static void tap(View v) {
        touch(v, MotionEvent.ACTION_DOWN, 5, 5);
        touch(v, MotionEvent.ACTION_UP, 5, 5);
        // The click is posted rather than run at once, so the looper has to idle before the test
        // can check its effects.
        TestSupport.idle();
    }

    @Test
    public void pickedImagesFillTheFirstLayout() throws Exception {
        EditCollageActivity a = Robolectric.buildActivity(EditCollageActivity.class).setup().visible().get();
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        // The editor asks the picker for up to 9 images.
        assertEquals(9, started.getIntExtra("max_count", 0));
        ImageSelectorActivity picker = Robolectric.buildActivity(ImageSelectorActivity.class, started).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // Drives the real picker: three items in its list are tapped, and then the second child of
        // its root.
        ViewGroup list = (ViewGroup) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
        for (int i = 0; i < 3; i++) {
            list.getChildAt(i).performClick();
        }
        root.getChildAt(1).performClick();
        shadowOf(a).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestSupport.idle();

        assertTrue(thumb(a, 0).isSelected());
        // Thumbnail 1 holds a single child in its content area.
        assertEquals(1, ((ViewGroup) thumb(a, 1).findViewById(R.id.item_photo_splicing_content)).getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(paths.get(i), shown(a, i));
        }
        // Slot images load in the background, so this polls for up to 100 × 20 ms = 2 s.
        for (int i = 0; i < 100 && slot(a, 2).getDrawable() == null; i++) {
            Thread.sleep(20);
            TestSupport.idle();
        }
        assertNotNull(slot(a, 2).getDrawable());
        // The ad's call to action was registered before the ad was set, so its taps count.
        assertTrue(a.findViewById(R.id.ad_image).hasOnClickListeners());
    }

    @Test
    public void fewerThanTwoImagesClose() {
        EditCollageActivity one = open(1);
        // A single image is rejected with the collage_05 toast and the editor closes.
        assertEquals(one.getString(R.string.collage_05), ShadowToast.getTextOfLatestToast());
        assertTrue(one.isFinishing());

        ActivityController<EditCollageActivity> c = Robolectric.buildActivity(EditCollageActivity.class).setup().visible();
        c.pause();
        // A cancelled pick also closes the editor, once it resumes.
        shadowOf(c.get()).receiveResult(shadowOf(c.get()).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        c.resume();
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void thumbnailChoosesLayoutAndAnAdUnlocksALockedOne() {
        EditCollageActivity a = open(3);
        // Opens the slot menu first, so the test can check that switching layouts hides it.
        tap(slot(a, 0));
        thumb(a, 1).performClick();
        TestSupport.idle();
        assertSame(a.adapter.items.get(1), a.currentItem);
        assertFalse(a.adapter.items.get(0).enabled);
        // Layout 1's root is a vertical LinearLayout, and the three picked paths carry over into
        // its slots.
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) a.resultLayout.getChildAt(0)).getOrientation());
        assertEquals(View.GONE, a.menuLayout.getVisibility());
        for (int i = 0; i < 3; i++) {
            assertEquals(paths.get(i), shown(a, i));
            assertFalse(locked(a, i));
        }

        assertTrue(locked(a, 3));
        thumb(a, 3).performClick();
        // A locked layout is not applied as soon as it is tapped; it is applied only after the
        // rewarded ad ends and the looper idles.
        assertSame(a.adapter.items.get(1), a.currentItem);
        TestSupport.idle();
        // The unlock is stored under SettingsStore.key(3, 3), that is, three images at position 3.
        assertTrue(SettingsStore.contains("collage_3_3"));
        assertFalse(locked(a, 3));
        assertSame(a.adapter.items.get(3), a.currentItem);
        assertEquals(paths.get(2), shown(a, 2));
    }

    @Test
    public void slotMenuReplacesMirrorsRotatesAndFilters() {
        EditCollageActivity a = open(2);
        TouchImageView s = slot(a, 0);
        tap(s);
        assertEquals(View.VISIBLE, a.menuLayout.getVisibility());
        assertSame(s, a.menuLayout.getTag());
        assertTrue(s.isSelected());
        int[] at = new int[2];
        s.getLocationInWindow(at);
        int top = ((FrameLayout.LayoutParams) a.menuLayout.getLayoutParams()).topMargin;
        // The menu's top edge sits 10 dp below the slot's bottom edge, measured without the status
        // bar.
        assertEquals(at[1] + s.getHeight() - AppUtils.getStatusBarHeight() + AppUtils.dpToPx(10), top);

        a.findViewById(R.id.activity_photo_collage_menu_replace).performClick();
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ImageSelectorActivity.class.getName(), started.getComponent().getClassName());
        // Picking one path replaces only the slot the menu is open for.
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, picked(paths.get(2)));
        assertEquals(paths.get(2), shown(a, 0));

        a.findViewById(R.id.activity_photo_collage_menu_mirror).performClick();
        // Mirroring flips the slot view about its vertical axis.
        assertEquals(180f, s.getRotationY(), 0);
        a.findViewById(R.id.activity_photo_collage_menu_rotate).performClick();
        float[] m = new float[9];
        s.getImageMatrix().getValues(m);
        // A 90° rotation puts −sin 90° = −1 in MSKEW_X and sin 90° = 1 in MSKEW_Y.
        assertEquals(-1f, m[Matrix.MSKEW_X], 1e-6);
        assertEquals(1f, m[Matrix.MSKEW_Y], 1e-6);

        a.findViewById(R.id.activity_photo_collage_menu_filter).performClick();
        TestSupport.idle();
        String edited = shown(a, 0);
        // The filter writes the result to a new file, so the slot's path changes.
        assertNotEquals(paths.get(2), edited);
        assertTrue(new File(edited).isFile());
        // Another layout keeps the slot's replaced and filtered image.
        thumb(a, 1).performClick();
        TestSupport.idle();
        assertEquals(edited, shown(a, 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveWritesTheCollageAfterTheAdAndCloses() throws Exception {
        EditCollageActivity a = open(2);
        int before = DCIM.list().length;
        a.findViewById(R.id.activity_photo_collage_save).performClick();
        assertFalse(slot(a, 0).isDisplay);
        // Nothing is saved until the ad has closed.
        assertEquals(before, DCIM.list().length);
        a.getSupportFragmentManager().executePendingTransactions();
        assertTrue(a.getSupportFragmentManager().getFragments().get(0) instanceof LoadingDialogFragment);
        TestSupport.idle();

        assertTrue(a.getSupportFragmentManager().getFragments().isEmpty());
        String name = shadowOf(a.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString("_display_name");
        // The file name is four digits, a space, two two-digit pairs joined by a hyphen, a space,
        // then three such pairs, followed by .jpg.
        assertTrue(name.matches("\\d{4} \\d\\d-\\d\\d \\d\\d-\\d\\d-\\d\\d\\.jpg"));
        try (FileInputStream in = new FileInputStream(new File(DCIM, name))) {
            // Every JPEG starts with the bytes 0xFF 0xD8.
            assertEquals(0xFFD8, in.read() << 8 | in.read());
        }
        assertEquals(a.getString(R.string.lsq_save_saveToAlbum_succeed), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // The editor closes only after another 500 ms on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(a.isFinishing());

        // A second collage saved a moment later keeps the first.
        Thread.sleep(1000);
        open(2).findViewById(R.id.activity_photo_collage_save).performClick();
        TestSupport.idle();
        assertTrue(new File(DCIM, name).isFile());
        assertEquals(before + 2, DCIM.list().length);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void whenTheAdFailsAXiaomiSavesIntoCameraAndAFailedWriteShowsNoSuccess() {
        // With the brand set to Xiaomi, the collage is written into DCIM/Camera instead.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "Xiaomi");
        // With no DCIM/Camera folder the write fails, and no success is shown.
        open(2).findViewById(R.id.activity_photo_collage_save).performClick();
        TestSupport.idle();
        // With no DCIM/Camera folder the write fails, and no success toast appears.
        assertNull(ShadowToast.getLatestToast());

        new File(DCIM, "Camera").mkdirs();
        EditCollageActivity a = open(2);
        // With no ad available, the save goes ahead without waiting for one.
        MobileAds.noFill = true;
        InterstitialAdManager.instance.loadAd();
        TestSupport.idle();
        a.findViewById(R.id.activity_photo_collage_save).performClick();
        TestSupport.idle();
        assertTrue(a.getSupportFragmentManager().getFragments().isEmpty());
        assertTrue(new File(DCIM, "Camera").listFiles()[0].length() > 0);
        assertEquals(a.getString(R.string.lsq_save_saveToAlbum_succeed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void layoutLocksAreKeptPerImageCount() {
        // An empty value is enough, because only the key's presence is checked.
        SettingsStore.put("collage_3_3", "");
        EditCollageActivity four = open(4);
        // The unlock stored for three images does not unlock the same position for four.
        assertTrue(locked(four, 3));
        EditCollageActivity three = open(3);
        assertFalse(locked(three, 3));
        assertTrue(locked(three, 4));

        // With the reward skipped, the layout stays locked, no key is stored and the first layout
        // stays current.
        RewardedVideoAd.skipped = true;
        thumb(three, 4).performClick();
        TestSupport.idle();
        assertTrue(locked(three, 4));
        assertFalse(SettingsStore.contains("collage_3_4"));
        assertSame(three.adapter.items.get(0), three.currentItem);
    }

    @Test
    @Config(qualifiers = "w200dp")
    public void menuIsCentredUnderTheSlotAndKeptOnScreen() {
        EditCollageActivity a = open(3);
        int[] left = new int[3];
        for (int i = 0; i < 3; i++) {
            tap(slot(a, i));
            left[i] = ((FrameLayout.LayoutParams) a.menuLayout.getLayoutParams()).leftMargin;
        }
        int menu = a.menuLayout.getMeasuredWidth();
        int[] at = new int[2];
        slot(a, 1).getLocationInWindow(at);
        // The menu is centred under the middle slot: its left edge is the slot's x minus half of
        // the width the menu has beyond the slot.
        assertEquals(at[0] - (menu - slot(a, 1).getWidth()) / 2, left[1]);
        // The menus for the outer slots are held inside the screen, at 0 and at the screen width
        // minus the menu width.
        assertEquals(0, left[0]);
        assertEquals(AppUtils.getScreenWidth() - menu, left[2]);
        // Tapping each slot in turn deselects the one before it.
        assertFalse(slot(a, 0).isSelected());
    }

    @Test
    public void touchDragsAndPinchZooms() {
        EditCollageActivity a = open(2);
        TouchImageView s = slot(a, 0);
        float[] m = new float[9];
        touch(s, MotionEvent.ACTION_DOWN, 10, 10);
        // A drag from (10,10) to (40,30) moves the image by (30,20) and does not open the menu.
        touch(s, MotionEvent.ACTION_MOVE, 40, 30);
        touch(s, MotionEvent.ACTION_UP, 40, 30);
        TestSupport.idle();
        assertEquals(View.GONE, a.menuLayout.getVisibility());
        s.getImageMatrix().getValues(m);
        assertEquals(30f, m[Matrix.MTRANS_X], 0);
        assertEquals(20f, m[Matrix.MTRANS_Y], 0);

        touch(s, MotionEvent.ACTION_DOWN, 10, 10);
        touch(s, MotionEvent.ACTION_POINTER_DOWN, 10, 10, 110, 10);
        // Pointers 100 px apart end up 150 px apart, giving a scale of 1.5. That scale is applied
        // about their starting midpoint (60,10): 60 + 1.5 × (30 − 60) = 15 and 10 + 1.5 × (20 −
        // 10) = 25.
        touch(s, MotionEvent.ACTION_MOVE, 10, 10, 160, 10);
        touch(s, MotionEvent.ACTION_POINTER_UP, 10, 10, 160, 10);
        // After a finger lifts, the remaining finger's move leaves the matrix as the pinch left
        // it.
        touch(s, MotionEvent.ACTION_MOVE, 90, 90);
        touch(s, MotionEvent.ACTION_UP, 90, 90);
        s.getImageMatrix().getValues(m);
        assertEquals(1.5f, m[Matrix.MSCALE_X], 1e-5);
        assertEquals(15f, m[Matrix.MTRANS_X], 1e-4);
        assertEquals(25f, m[Matrix.MTRANS_Y], 1e-4);

        touch(s, MotionEvent.ACTION_DOWN, 10, 10);
        touch(s, MotionEvent.ACTION_POINTER_DOWN, 10, 10, 15, 10);
        // Pointers that start only 5 px apart do not zoom. The move shifts the image by the first
        // pointer's 10 px instead, taking x from 15 to 25.
        touch(s, MotionEvent.ACTION_MOVE, 20, 10, 40, 10);
        s.getImageMatrix().getValues(m);
        assertEquals(1.5f, m[Matrix.MSCALE_X], 1e-5);
        assertEquals(25f, m[Matrix.MTRANS_X], 1e-4);
    }
}
