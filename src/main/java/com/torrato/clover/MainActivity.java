/*
 * Home screen that gates each editing feature behind purchases, stored unlock keys or a rewarded
 * ad, and shows lock icons for features still locked. On first run it shows HomeGuideLayout, and
 * its completion callback saves a marker and turns on the lock icons. A banner ViewPager
 * auto-scrolls, with dots that track the page; onPause stops the scrolling and onResume restarts
 * it. The photo buttons open an image picker, and its result (request code 1001) feeds the TuSdk
 * multi-edit component. The camera button asks for camera permission, and openCamera configures
 * and presents the TuSdk camera. Unless the user has paid, pressing back shows a redeem dialog and
 * closes the screen when it is dismissed.
 */
package com.torrato.clover;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import app.promo.PayComponentDelegate;
import app.promo.UnlockDialog;
import app.lorvinia.StatusBarActivity;
import app.promo.ads.InterstitialAdManager;
import app.banner.AutoScrollTask;
import app.banner.HomePagerAdapter;
import app.dialog.AdDialog;
import app.dialog.VipRedeemDialog;
import ui.dialog.BaseDialogFragment;
import app.trial.AttributionManager;
import app.trial.PermissionHelper;
import app.trial.SettingsStore;

import com.donkingliang.imageselector.ClipImageActivity;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.torrato.clover.collage.EditCollageActivity;
import com.torrato.clover.pay.PayContentActivity;

import java.util.ArrayList;

import org.lasque.tusdk.TuSdkGeeV1;
import org.lasque.tusdk.core.TuSdk;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.seles.tusdk.FilterManager;
import org.lasque.tusdk.core.utils.hardware.CameraHelper;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.TuEditMultipleComponent;
import org.lasque.tusdk.impl.components.camera.TuCameraFragment;
import org.lasque.tusdk.impl.components.camera.TuCameraOption;
import org.lasque.tusdk.impl.components.edit.TuEditMultipleOption;
import org.lasque.tusdk.modules.components.TuSdkHelperComponent;
import org.lasque.tusdk.modules.components.edit.TuEditActionType;

/**
 * 首页
 */
public class MainActivity extends StatusBarActivity {
    public HomePagerAdapter pageAutoPlayer;
    /**
     * Passed to TuSdk.checkFilterManager; its callback does nothing beyond receiving the loaded
     * manager.
     */
    public FilterManager.FilterManagerDelegate filterManagerDelegate = new FilterManager.FilterManagerDelegate() {
        @Override
        public void onFilterManagerInited(FilterManager manager) {
//           滤镜加载完成
        }
    };

    /**
     * One lock badge per feature; updateLockVisibility sets each one from its SettingsStore key
     * and the subscribed flag.
     */
    public ImageView lockPhotoIcon, lockCollageIcon, lockPortraitIcon, lockCameraIcon;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        TuSdk.checkFilterManager(filterManagerDelegate);
        findViewById(R.id.beauty).setOnClickListener(this);
        findViewById(R.id.beauty_1).setOnClickListener(this);
        findViewById(R.id.camera).setOnClickListener(this);
        findViewById(R.id.collage).setOnClickListener(this);
        lockPhotoIcon = findViewById(R.id.lock_photo);
        lockCollageIcon = findViewById(R.id.lock_collage);
        lockPortraitIcon = findViewById(R.id.lock_portrait);
        lockCameraIcon = findViewById(R.id.lock_camera);

        ViewPager viewPager = findViewById(R.id.myViewPager);
        // Holds the handler, the paused flag and the AutoScrollTask that onPause and onResume
        // manage.
        pageAutoPlayer = new HomePagerAdapter(false, viewPager);

        //        指标加载
        final LinearLayout pointGroup = findViewById(R.id.activity_home_points);
        // The first dot starts selected to match page 0, and the listener's selected field starts
        // on that same dot.
        pointGroup.getChildAt(0).setSelected(true);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public View selected = pointGroup.getChildAt(0);

            @Override
            public void onPageSelected(int position) {
                selected.setSelected(false);
                // The modulo lets the pager have more pages than dots: with 3 dots, page 4 selects
                // dot 1.
                selected = pointGroup.getChildAt(position % pointGroup.getChildCount());
                selected.setSelected(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
        SettingsStore.contains("showedSubscript");
        final HomeGuideLayout guideLayout = findViewById(R.id.guide_layout);
        // The guide counts as finished once this key exists. While it is false,
        // updateLockVisibility hides every lock icon.
        subscribed = SettingsStore.contains("showedGuideSubscribe");
        if (!subscribed) {
            // The guide's cutout and hand are aimed at the guide_icon view on this screen.
            guideLayout.setGuideHollowView(findViewById(R.id.guide_icon));
            guideLayout.setVisibility(View.VISIBLE);
            guideLayout.setOnGuideCompleteListener(new MainActivityGuideCallback() {
                                                       public void onGuideComplete() {
                                                           // Only the presence of the key is checked later, so
                                                           // the stored value does not matter. Setting the flag
                                                           // and refreshing makes the lock icons appear for
                                                           // features not yet unlocked.
                                                           SettingsStore.put("showedGuideSubscribe", "");
                                                           subscribed = true;
                                                           refreshLocks(MainActivity.this);
                                                       }
                                                   }
            );
        } else {
            guideLayout.setVisibility(View.GONE);
        }
        // Runs after subscribed is set above, so the first-run guide starts with every lock
        // hidden.
        updateLockVisibility();
        // Each listener callback only prints the event to standard output.
        UnityAds.initialize(this, "YOUR_UNITY_GAME_ID", new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(final String zoneId) {
                System.out.println("onUnityAdsReady " + zoneId);
            }

            @Override
            public void onUnityAdsStart(String zoneId) {
                System.out.println("onUnityAdsStart " + zoneId);
            }

            @Override
            public void onUnityAdsFinish(String zoneId, UnityAds.FinishState result) {
                System.out.println("onUnityAdsFinish " + zoneId);
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
                System.out.println("onUnityAdsError " + message);
            }
        }, false);
    }


    @Override
    public void onBackPressed() {
        // A paid user gets the normal back behavior with no dialog.
        if (PayContentActivity.isPaid) {
            super.onBackPressed();
            return;
        }
        BaseDialogFragment dialogFragment = new VipRedeemDialog();
        // Any dismissal of the redeem dialog closes the home screen, whatever the user chose in
        // it.
        dialogFragment.addOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialogFragment.showInCurrentActivity();
    }

    /**
     * Read by updateLockVisibility and set to true by the guide callback; it starts false until
     * onCreate reads the stored marker.
     */
    public boolean subscribed;

    @Override
    public void onPause() {
        super.onPause();
        // Sets the paused flag, drops the pending scroll and clears the task, so onResume knows it
        // has to build and post a new one.
        pageAutoPlayer.paused = true;
        pageAutoPlayer.handler.removeCallbacks(pageAutoPlayer.autoScrollTask);
        pageAutoPlayer.autoScrollTask = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scrolling restarts only if onPause stopped it. The first scroll comes 2800 ms after
        // resuming.
        if (pageAutoPlayer.paused) {
            pageAutoPlayer.paused = false;
            if (pageAutoPlayer.autoScrollTask == null) {
                pageAutoPlayer.autoScrollTask = new AutoScrollTask(pageAutoPlayer);
            }
            pageAutoPlayer.handler.postDelayed(pageAutoPlayer.autoScrollTask, 2800L);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The two photo buttons run the same picker, but each is gated by its own unlock key
            // and dialog text.
            case R.id.beauty:
                runIfUnlocked("lock_photo", R.string.home_007,
                        new Runnable() {
                            @Override
                            public void run() {
                                openPhotoPicker();
                            }
                        });

                break;
            case R.id.beauty_1:
                runIfUnlocked("lock_portrait", R.string.home_008,
                        new Runnable() {
                            @Override
                            public void run() {
                                openPhotoPicker();
                            }
                        });

                break;
            case R.id.camera:
                // The camera is not gated by runIfUnlocked; it only requests the permission, with
                // this activity wrapped in ActivityCallback.
                PermissionHelper.requestCameraPermission(new ActivityCallback(this));
                break;
            case R.id.collage:
                runIfUnlocked("lock_collage", R.string.home_003,
                        new Runnable() {
                            @Override
                            public void run() {
                                startActivity(new Intent(MainActivity.this, EditCollageActivity.class));
                            }
                        });
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request code openPhotoPicker passes to ClipImageActivity. A null data intent
        // is ignored without any message.
        if (requestCode == 1001) {
            if (data != null) {
                ArrayList<String> list = data.getStringArrayListExtra("select_result");
                boolean isCameraImage = data.getBooleanExtra("is_camera_image", false);
                Log.d("isCameraImage", "是否是拍照图片：" + isCameraImage);
                // Only the first selected path is edited. An empty or missing list shows a cancel
                // toast instead.
                if (list != null && list.size() > 0) {
                    String path = list.get(0);
                    TuEditMultipleComponent editMultipleComponent = TuSdkGeeV1
                            .editMultipleCommponent(MainActivity.this, new PayComponentDelegate(MainActivity.this));
                    TuEditMultipleOption editMultipleOption = editMultipleComponent.componentOption().editMultipleOption();
                    // Edited results are saved to the album, and seven edit modules are removed
                    // from the component before it opens.
                    editMultipleOption.setSaveToAlbum(true);
                    editMultipleOption.disableModule(TuEditActionType.TypeSmudge);
                    editMultipleOption.disableModule(TuEditActionType.TypeVignette);
                    editMultipleOption.disableModule(TuEditActionType.TypeHolyLight);
                    editMultipleOption.disableModule(TuEditActionType.TypeHDR);
                    editMultipleOption.disableModule(TuEditActionType.TypeSharpness);
                    editMultipleOption.disableModule(TuEditActionType.TypeWipeFilter);
                    editMultipleOption.disableModule(TuEditActionType.TypeAperture);
                    // The image is decoded straight from the file path. The component dismisses
                    // itself when editing completes.
                    editMultipleComponent.setImage(BitmapFactory.decodeFile(path))
                            .setAutoDismissWhenCompleted(true)
                            .showComponent();
                } else {
                    Toast.makeText(this, "取消设置", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public void openPhotoPicker() {
        ClipImageActivity.openActivity(this, 1001, true, true, null);
    }

    /**
     * The guide's completion listener; GuideDismissListener calls onGuideComplete when the guide's
     * dialog is dismissed.
     */
    public interface MainActivityGuideCallback extends HomeGuideLayout.OnGuideCompleteListener {
        void onGuideComplete();
    }

    /**
     * Holds the activity for the camera-permission flow; the class shown here adds no methods to
     * the listener interface.
     */
    public static class ActivityCallback implements PermissionHelper.CameraGrantListener {
        public final MainActivity activity;

        public ActivityCallback(MainActivity activity) {
            this.activity = activity;
        }

    }

    public void openCamera() {
        // Returns early when the helper reports the device cannot use the camera.
        if (CameraHelper.showAlertIfNotSupportCamera(this)) return;

        TuCameraOption cameraOption = new TuCameraOption();
        /** 是否保存到相册 */
        cameraOption.setSaveToAlbum(true);
        /** 是否在相机组件中显示滤镜窗口 */
        cameraOption.setEnableFilters(true);
        /** 是否显示组件标准默认滤镜 */
        cameraOption.setShowFilterDefault(true);
        /** 是否开启滤镜配置 */
        cameraOption.setEnableFilterConfig(true);
        /** 是否记住上一次选择的滤镜 */
        cameraOption.setSaveLastFilter(true);
        /** 是否自动选中滤镜分组中的默认滤镜 */
        cameraOption.setAutoSelectGroupDefaultFilter(true);
        /** 是否开启滤镜历史列表 */
        cameraOption.setEnableFiltersHistory(false);
        /** 是否允许用户使用在线滤镜 */
        cameraOption.setEnableOnlineFilter(true);
        /** 是否在滤镜选择栏目中显示滤镜标题 */
        cameraOption.setDisplayFiltersSubtitles(true);
        /** 是否启用音量按键拍摄 */
        cameraOption.setEnableCaptureWithVolumeKeys(true);
        /** 是否启用长按拍摄 */
        cameraOption.setEnableLongTouchCapture(true);
        /** 是否开启人脸检测 */
        cameraOption.enableFaceDetection = true;
        /** 是否开启预览 */
        cameraOption.setEnablePreview(true);

        // The fragment is built from the option set above, gets the capture delegate, and is shown
        // in a modal navigation activity.
        TuCameraFragment cameraFragment = cameraOption.fragment();
        cameraFragment.setDelegate(new TuCameraFragmentDelegateListener());

        TuSdkHelperComponent helper = new TuSdkHelperComponent(this);
        helper.presentModalNavigationActivity(cameraFragment, true);
    }

    private static class TuCameraFragmentDelegateListener implements TuCameraFragment.TuCameraFragmentDelegate {
        @Override
        public void onTuCameraFragmentCaptured(TuCameraFragment fragment, TuSdkResult result) {
            // Every capture by an unpaid user triggers the shared interstitial ad.
            if (!PayContentActivity.isPaid)
                InterstitialAdManager.instance.showAd();
        }

        @Override
        public boolean onTuCameraFragmentCapturedAsync(TuCameraFragment fragment, TuSdkResult result) {
            return false;
        }

        @Override
        public void onComponentError(TuFragment fragment, TuSdkResult result, Error error) {
        }

        @Override
        public void onTuAlbumDemand(TuCameraFragment fragment) {

        }
    }

    /**
     * Static entry point that refreshes the lock icons, as used by the guide and ad-dialog
     * callbacks.
     */
    public static void refreshLocks(MainActivity activity) {
        activity.updateLockVisibility();
    }

    /**
     * Static entry point to runIfUnlocked for code that holds only an activity reference.
     */
    public static void requestFeature(MainActivity activity, String feature, int textResId, Runnable runnable) {
        activity.runIfUnlocked(feature, textResId, runnable);
    }

    public final void runIfUnlocked(final String feature, int textResId, Runnable runnable) {
        //        付費和非付費情況
        AttributionManager manager = AttributionManager.getInstance();
        // A user with purchases runs the action at once, with no dialog.
        if (manager.hasPurchases()){
            runnable.run();
            return;
        }
        // The feature key is present once an ad reward was earned, so the action runs through
        // UnlockDialog as its dismissAction.
        if (SettingsStore.contains(feature)) {
            UnlockDialog dialog = new UnlockDialog();
            dialog.text = getString(textResId);
            dialog.dismissAction = runnable;
            dialog.showInCurrentActivity();
        } else {
            // No key yet: a rewarded ad is offered. If it was rewarded, the key is stored and the
            // locks refresh, but the action itself does not run; a second tap then takes the
            // UnlockDialog branch.
            final AdDialog adDialog = new AdDialog();
            adDialog.initAdController();
            adDialog.addOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (adDialog.rewarded) {
                        SettingsStore.put(feature, "");
                        refreshLocks(MainActivity.this);
                    }
                }
            });
            adDialog.showInCurrentActivity();
        }
    }

    public final void updateLockVisibility() {
        // Each icon shows only when its feature key is absent and the guide is finished. For
        // example, with subscribed true and no "lock_photo" key, the photo lock is visible.
        lockPhotoIcon.setVisibility(
                !SettingsStore.contains("lock_photo") && subscribed ? View.VISIBLE : View.GONE);
        lockCollageIcon.setVisibility(
                !SettingsStore.contains("lock_collage") && subscribed ? View.VISIBLE : View.GONE);
        lockPortraitIcon.setVisibility(
                !SettingsStore.contains("lock_portrait") && subscribed ? View.VISIBLE : View.GONE);
        lockCameraIcon.setVisibility(
                !SettingsStore.contains("lock_camera") && subscribed ? View.VISIBLE : View.GONE);
    }
}
