/*
 * Runs a photo-collage editor: the user picks several images, chooses one of the layouts offered
 * for that image count, adjusts each image in its slot, and saves the composed picture as a JPEG.
 * onCreate opens the image picker, and onActivityResult turns the picked paths into a result for
 * the pending pickCallback. That callback stores selectedImages, fills the thumbnail adapter from
 * layoutsByCount and calls select, which inflates the chosen layout into resultLayout and binds
 * image i to slot i. Tapping a slot can open menuLayout, whose tag holds the slot being edited and
 * drives the replace, mirror, rotate and filter actions in onClick. Dragging or pinching a slot
 * moves and scales its image through CollageTouchListener. Saving captures resultLayout's drawing
 * cache, shows an interstitial ad, and writes the file from the ad callback through saveBitmap.
 */
package com.torrato.clover.collage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.promo.ads.InterstitialAdManager;
import app.collage.CollageAdListener;
import app.collage.CollageClickListener;
import app.collage.CollageItemState;
import app.collage.NativeAdLoadedListener;
import ui.dialog.LoadingDialogFragment;
import app.trial.ResultCallback;
import app.trial.SettingsStore;
import app.lorvinia.StatusBarActivity;
import util.AppUtils;

import com.donkingliang.imageselector.ImageSelectorActivity;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.torrato.clover.R;
import com.torrato.clover.pay.PayContentActivity;
import com.torrato.clover.widget.TouchImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.lasque.tusdk.TuSdkGeeV1;
import org.lasque.tusdk.core.TuSdk;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.utils.sqllite.ImageSqlInfo;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.TuEditMultipleComponent;
import org.lasque.tusdk.impl.components.edit.TuEditMultipleOption;
import org.lasque.tusdk.modules.components.TuSdkComponent;
import org.lasque.tusdk.modules.components.TuSdkHelperComponent;
import org.lasque.tusdk.modules.components.edit.TuEditActionType;

/**
 * Every button registered in onCreate uses the activity itself as its click listener, and onClick
 * dispatches on the view id.
 */
public class EditCollageActivity extends StatusBarActivity {

    /**
     * Holds the picked images in slot order, so entry i is bound to the i-th slot id in select.
     * Replace and filter overwrite entries in place, so the size chosen at pick time, which
     * selects the layout set and the ad keys, stays the same afterwards.
     */
    public List<ImageSqlInfo> selectedImages;
    public CollageAdapter adapter;
    /**
     * Maps an image count to the layouts offered for it. onCreate fills keys 2 through 9.
     */
    public HashMap<Integer, List<CollageItemState>> layoutsByCount = new HashMap<>();
    /**
     * Holds the layout whose state is enabled; select disables the previous one before enabling
     * the new one.
     */
    public CollageItemState currentItem;
    /**
     * The first onResume comes before any pick can have returned, so the "nothing picked" exit in
     * onResume is skipped exactly once.
     */
    public boolean isFirstResume = true;
    /**
     * While the menu is open, its tag is the slot view being edited; a null tag means the menu is
     * closed, and select branches on that.
     */
    public LinearLayout menuLayout;
    /**
     * Holds exactly one inflated layout at a time; its drawing cache becomes the saved image.
     */
    public FrameLayout resultLayout;

    /**
     * Only one pick can be pending, because a second call overwrites pickCallback. The 9 passed to
     * the selector is the largest count that layoutsByCount and the slot-id arrays below can
     * handle.
     */
    public final void startImagePicker(final ResultCallback<TuSdkResult> callback){
        this.pickCallback = callback;
        ImageSelectorActivity.openActivity(this, REQUEST_IMAGE_SELECT,
                true,
                false,
                false,
                false,
                9,
                true,
                null);
    }
    /**
     * Lets onActivityResult tell this selector's result apart from other activity results.
     */
    private static final int REQUEST_IMAGE_SELECT = 1004;

    /**
     * Is cleared after a single delivery, so a later result with no pending request is dropped.
     */
    public ResultCallback<TuSdkResult> pickCallback;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_IMAGE_SELECT && data != null) {
            // 获取选择的图片
            ArrayList<String> images = data.getStringArrayListExtra("select_result");

            if (images == null || images.size() <= 0)
                return;

            TuSdkResult result = new TuSdkResult();
            result.images = new ArrayList<>();

            // Each picked path becomes an ImageSqlInfo with only `path` set. The first one is also
            // the result's imageSqlInfo, which the replace action reads.
            for (int i = 0; i < images.size(); i ++) {
                ImageSqlInfo imageSqlInfo = new ImageSqlInfo();
                imageSqlInfo.path = images.get(i);
                result.images.add(imageSqlInfo);
            }
            result.imageSqlInfo = result.images.get(0);

            // Clearing the callback after use keeps a replace pick from reaching the callback of
            // the first pick.
            if(pickCallback!=null){
                pickCallback.onSuccess(result);
                pickCallback = null;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_photo_collage_back:
                finish();
                break;
            case R.id.activity_photo_collage_save:
                // Slot ids in fill order, the same array select uses to bind images, so index i
                // here is the slot holding selectedImages[i].
                int[] imageItems = new int[]{R.id.item_photo_splicing_image_1, R.id.item_photo_splicing_image_2, R.id.item_photo_splicing_image_3,
                        R.id.item_photo_splicing_image_4, R.id.item_photo_splicing_image_5, R.id.item_photo_splicing_image_6, R.id.item_photo_splicing_image_7
                        , R.id.item_photo_splicing_image_8, R.id.item_photo_splicing_image_9};
                for (int i = 0; i < (this.selectedImages == null ? 0 : this.selectedImages.size()); i++) {
                    TouchImageView touchImageView = resultLayout.findViewById(imageItems[i]);
                    if(touchImageView!=null) {
                        // Turns each bound slot's display flag off before the capture; select
                        // turns it back on when it next binds the images.
                        touchImageView.setIsDisplay(false);
                    }
                }

                // The drawing cache records the preview as currently drawn, including each slot's
                // matrix transform. The bitmap is kept in a final local so the ad callback can
                // save it later.
                resultLayout.setDrawingCacheEnabled(true);
                resultLayout.buildDrawingCache();
                final Bitmap bitmap = resultLayout.getDrawingCache();


                // The loading dialog stays up until the ad manager reports back in onResult below.
                LoadingDialogFragment loadFragment = new LoadingDialogFragment();
                loadFragment.showInCurrentActivity();

                // The ad manager is a shared singleton, and its callback field is what triggers
                // the save.
                InterstitialAdManager.instance.showAd();

                // The save runs only from this callback, whatever `success` is. The callback clears
                // itself so it runs once.
                InterstitialAdManager.instance.callback = new InterstitialAdManager.InterstitialCallback() {
                    @Override
                    public void onResult(boolean success) {
                        // The dialog is dismissed only while it is still attached.
                        if (!loadFragment.isDetached()) {
                            loadFragment.dismiss();
                        }

                        // Names are the time to the second, with dashes for colons (which shared
                        // storage rejects) and a .jpg extension. A second save in the same second
                        // reuses the path, and saveBitmap deletes the older file first.
                        InterstitialAdManager.instance.callback = null;
                        //时间转换器
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy MM-dd HH-mm-ss");
                        //时间戳转标准时间
                        String format = formatter.format(System.currentTimeMillis());


                        // The activity finishes 500 ms after saveBitmap returns, posted through a
                        // new Handler on the current thread's looper rather than called directly.
                        saveBitmap(bitmap, format + ".jpg");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 500);
                    }
                };
                break;
            // Replace reopens the picker for the slot under the menu. Only result.imageSqlInfo,
            // the first picked path, is used, even when several images are picked.
            case R.id.activity_photo_collage_menu_replace: {
                TouchImageView toEdit = (TouchImageView) menuLayout.getTag();
                startImagePicker(new ResultCallback<TuSdkResult>() {
                    @Override
                    public void onSuccess(TuSdkResult result) {
                        // ImageLoader expects a URI, so the raw path is wrapped in the file
                        // scheme.
                        ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(result.imageSqlInfo.path), toEdit);
                        // The slot's image in the list too, so another layout keeps it.
                        selectedImages.set(selectedImages.indexOf(toEdit.getTag()), result.imageSqlInfo);
                        // The tag is updated only after the list: indexOf looks for the old tag,
                        // and if the order were reversed it would search for the new info, which
                        // is not in the list yet, and get -1.
                        toEdit.setTag(result.imageSqlInfo);
                    }

                    @Override
                    public void onError(int errorCode, Exception e) {

                    }
                });
            }
            break;
            case R.id.activity_photo_collage_menu_mirror: {
                TouchImageView toEdit = (TouchImageView) menuLayout.getTag();
                // Mirroring changes only this view; selectedImages is not touched, and select
                // replaces the slot views when it rebuilds the preview.
                toEdit.flip();
            }
            break;
            case R.id.activity_photo_collage_menu_rotate: {
                TouchImageView toEdit = (TouchImageView) menuLayout.getTag();
                // Rotation is also applied to the view alone, leaving the stored image info
                // unchanged.
                toEdit.rotate90();
            }
            break;
            // Filter opens the multi-edit editor on the slot's current image. A result that
            // finishes without error replaces the list entry and the tag, in the same order as
            // replace, and is then displayed.
            case R.id.activity_photo_collage_menu_filter: {
                final TouchImageView toEdit = (TouchImageView) menuLayout.getTag();
                // The helper component is used here only to supply the activity that hosts the
                // editor.
                TuSdkComponent component = new TuSdkHelperComponent(this);
                    TuSdkComponent.TuSdkComponentDelegate componentDelegate = new TuSdkComponent.TuSdkComponentDelegate() {

                        @Override
                        public void onComponentFinished(final TuSdkResult result, Error error, final TuFragment lastFragment) {
                            if (error == null) {
                                // The list entry is replaced before the tag changes, for the same
                                // indexOf reason as in replace.
                                selectedImages.set(selectedImages.indexOf(toEdit.getTag()), result.imageSqlInfo);
                                toEdit.setTag(result.imageSqlInfo);
                                ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(result.imageSqlInfo.path), toEdit);
                            }

                        }

                    };
                    TuEditMultipleComponent tuEditMultipleComponent = TuSdkGeeV1.editMultipleCommponent(component.activity(), componentDelegate);

                    TuEditMultipleOption option = tuEditMultipleComponent.componentOption().editMultipleOption();

                    // These seven modules are removed from the editor, so only the remaining edit
                    // tools are offered.
                    option.disableModule(TuEditActionType.TypeSmudge);
                    option.disableModule(TuEditActionType.TypeVignette);
                    option.disableModule(TuEditActionType.TypeHolyLight);
                    option.disableModule(TuEditActionType.TypeHDR);
                    option.disableModule(TuEditActionType.TypeSharpness);
                    option.disableModule(TuEditActionType.TypeWipeFilter);
                    option.disableModule(TuEditActionType.TypeAperture);



                    // The editor starts from the ImageSqlInfo stored as the slot's tag and closes
                    // itself once editing completes.
                    tuEditMultipleComponent.setImageSqlInfo((ImageSqlInfo)toEdit.getTag())
                            .setAutoDismissWhenCompleted(true)
                            .showComponent();
            }
            break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_activity_photo_edit_collage);

        // The root is padded down by the status bar height, and showMenuAt subtracts the same
        // height when it places the menu.
        findViewById(R.id.activity_photo_collage_root).setPadding(0, AppUtils.getStatusBarHeight(), 0, 0);

        this.menuLayout = findViewById(R.id.activity_photo_collage_menu);
        this.resultLayout = findViewById(R.id.activity_photo_collage_result);
        RecyclerView recyclerView = findViewById(R.id.activity_photo_collage_recycler_view);
        // The layout thumbnails scroll horizontally.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adapter = new CollageAdapter();
        recyclerView.setAdapter(adapter);
        // Adds a 4 dp gap to the right of every thumbnail, including the last one.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            public int offset = AppUtils.dpToPx(4);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.right = this.offset;
            }
        });

        findViewById(R.id.activity_photo_collage_save).setOnClickListener(this);
        findViewById(R.id.activity_photo_collage_back).setOnClickListener(this);
        findViewById(R.id.activity_photo_collage_menu_replace).setOnClickListener(this);
        findViewById(R.id.activity_photo_collage_menu_mirror).setOnClickListener(this);
        findViewById(R.id.activity_photo_collage_menu_rotate).setOnClickListener(this);
        findViewById(R.id.activity_photo_collage_menu_filter).setOnClickListener(this);

        // Each CollageItemState wraps one layout resource, which is inflated both as a thumbnail
        // and as the preview. The counts offered are 2→5, 3→7, 4→6, 5→7, 6→7, 7→6, 8→7 and 9→6
        // layouts.
        List<CollageItemState> items2 = new ArrayList<>();
        items2.add(new CollageItemState(R.layout.item_photo_collage_2_1));
        items2.add(new CollageItemState(R.layout.item_photo_collage_2_2));
        items2.add(new CollageItemState(R.layout.item_photo_collage_2_3));
        items2.add(new CollageItemState(R.layout.item_photo_collage_2_4));
        items2.add(new CollageItemState(R.layout.item_photo_collage_2_5));
        layoutsByCount.put(2, items2);

        List<CollageItemState> items3 = new ArrayList<>();
        items3.add(new CollageItemState(R.layout.item_photo_collage_3_1));
        items3.add(new CollageItemState(R.layout.item_photo_collage_3_2));
        items3.add(new CollageItemState(R.layout.item_photo_collage_3_3));
        items3.add(new CollageItemState(R.layout.item_photo_collage_3_4));
        items3.add(new CollageItemState(R.layout.item_photo_collage_3_5));
        items3.add(new CollageItemState(R.layout.item_photo_collage_3_6));
        items3.add(new CollageItemState(R.layout.item_photo_collage_3_7));
        layoutsByCount.put(3, items3);

        List<CollageItemState> items4 = new ArrayList<>();
        items4.add(new CollageItemState(R.layout.item_photo_collage_4_1));
        items4.add(new CollageItemState(R.layout.item_photo_collage_4_2));
        items4.add(new CollageItemState(R.layout.item_photo_collage_4_3));
        items4.add(new CollageItemState(R.layout.item_photo_collage_4_4));
        items4.add(new CollageItemState(R.layout.item_photo_collage_4_5));
        items4.add(new CollageItemState(R.layout.item_photo_collage_4_6));
        layoutsByCount.put(4, items4);

        List<CollageItemState> items5 = new ArrayList<>();
        items5.add(new CollageItemState(R.layout.item_photo_collage_5_1));
        items5.add(new CollageItemState(R.layout.item_photo_collage_5_2));
        items5.add(new CollageItemState(R.layout.item_photo_collage_5_3));
        items5.add(new CollageItemState(R.layout.item_photo_collage_5_4));
        items5.add(new CollageItemState(R.layout.item_photo_collage_5_5));
        items5.add(new CollageItemState(R.layout.item_photo_collage_5_6));
        items5.add(new CollageItemState(R.layout.item_photo_collage_5_7));
        layoutsByCount.put(5, items5);


        List<CollageItemState> items6 = new ArrayList<>();
        items6.add(new CollageItemState(R.layout.item_photo_collage_6_1));
        items6.add(new CollageItemState(R.layout.item_photo_collage_6_2));
        items6.add(new CollageItemState(R.layout.item_photo_collage_6_3));
        items6.add(new CollageItemState(R.layout.item_photo_collage_6_4));
        items6.add(new CollageItemState(R.layout.item_photo_collage_6_5));
        items6.add(new CollageItemState(R.layout.item_photo_collage_6_6));
        items6.add(new CollageItemState(R.layout.item_photo_collage_6_7));
        layoutsByCount.put(6, items6);

        List<CollageItemState> items7 = new ArrayList<>();
        items7.add(new CollageItemState(R.layout.item_photo_collage_7_1));
        items7.add(new CollageItemState(R.layout.item_photo_collage_7_2));
        items7.add(new CollageItemState(R.layout.item_photo_collage_7_3));
        items7.add(new CollageItemState(R.layout.item_photo_collage_7_4));
        items7.add(new CollageItemState(R.layout.item_photo_collage_7_5));
        items7.add(new CollageItemState(R.layout.item_photo_collage_7_6));
        layoutsByCount.put(7, items7);


        List<CollageItemState> items8 = new ArrayList<>();
        items8.add(new CollageItemState(R.layout.item_photo_collage_8_1));
        items8.add(new CollageItemState(R.layout.item_photo_collage_8_2));
        items8.add(new CollageItemState(R.layout.item_photo_collage_8_3));
        items8.add(new CollageItemState(R.layout.item_photo_collage_8_4));
        items8.add(new CollageItemState(R.layout.item_photo_collage_8_5));
        items8.add(new CollageItemState(R.layout.item_photo_collage_8_6));
        items8.add(new CollageItemState(R.layout.item_photo_collage_8_7));
        layoutsByCount.put(8, items8);


        List<CollageItemState> items9 = new ArrayList<>();
        items9.add(new CollageItemState(R.layout.item_photo_collage_9_1));
        items9.add(new CollageItemState(R.layout.item_photo_collage_9_2));
        items9.add(new CollageItemState(R.layout.item_photo_collage_9_3));
        items9.add(new CollageItemState(R.layout.item_photo_collage_9_4));
        items9.add(new CollageItemState(R.layout.item_photo_collage_9_5));
        items9.add(new CollageItemState(R.layout.item_photo_collage_9_6));
        layoutsByCount.put(9, items9);


        startImagePicker(new ResultCallback<TuSdkResult>() {
            @Override
            public void onSuccess(TuSdkResult result) {
                // The pick can return after the activity has been destroyed, and nothing is bound
                // in that case.
                if (isDestroyed()) {
                    return;
                }
                // A collage needs at least two images. A single pick shows a message and closes
                // the screen.
                if (result.images.size() <= 1) {
                    Toast.makeText(EditCollageActivity.this, R.string.collage_05, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                selectedImages = result.images;


                // Example: 3 picked images load the seven 3-image layouts into the adapter, and
                // the first of them is shown.
                List<CollageItemState> items = layoutsByCount.get(selectedImages.size());
                adapter.items = items;
                adapter.notifyDataSetChanged();


                // currentItem is assigned before select runs, so select disables and then
                // re-enables this same item, leaving it the only enabled one.
                currentItem = items.get(0);
                select(EditCollageActivity.this, currentItem);

            }

            @Override
            public void onError(int errorCode, Exception e) {

            }
        });



        // Users who have not paid get one native ad request (count 1), with its listeners bound to
        // this activity.
        if (!PayContentActivity.isPaid) {
            AdLoader adLoader = new AdLoader.Builder(this, "ca-app-pub-0000000000000000/0000000000")
                    .forUnifiedNativeAd(new NativeAdLoadedListener(this))
                    .withAdListener(new CollageAdListener(this))
                    .withNativeAdOptions(new NativeAdOptions.Builder().build())
                    .build();
            adLoader.loadAds(new AdRequest.Builder().build(), 1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After the first resume, leave if no images were picked
        if (!isFirstResume && (this.selectedImages == null || this.selectedImages.size() == 0)) {
            finish();
        }
        isFirstResume = false;
    }

    /**
     * The previous layout is disabled and the new one enabled. The adapter is then rebound so the
     * thumbnail highlight moves, and the preview is rebuilt from the layout resource returned by
     * getLayoutRes().
     */
    public static void select(EditCollageActivity activity, CollageItemState item) {
        if (activity.currentItem != null) {
            activity.currentItem.setEnabled(false);
        }

        activity.currentItem = item;
        activity.currentItem.setEnabled(true);

        activity.adapter.notifyDataSetChanged();
        activity.resultLayout.removeAllViews();
        View.inflate(activity, item.getLayoutRes(), activity.resultLayout);


        // With the menu closed, the picked images are bound to slot ids 1..n in order. For
        // example, 4 images fill slots 1–4, and a slot id missing from the layout is skipped.
        if (activity.menuLayout.getTag() == null) {
            int[] imageItems = new int[]{R.id.item_photo_splicing_image_1, R.id.item_photo_splicing_image_2, R.id.item_photo_splicing_image_3,
                    R.id.item_photo_splicing_image_4, R.id.item_photo_splicing_image_5, R.id.item_photo_splicing_image_6, R.id.item_photo_splicing_image_7
                    , R.id.item_photo_splicing_image_8, R.id.item_photo_splicing_image_9};

            for (int i = 0; i < (activity.selectedImages == null ? 0 : activity.selectedImages.size()); i++) {
                TouchImageView touchImageView = activity.resultLayout.findViewById(imageItems[i]);
                if (touchImageView == null) {
                    continue;
                }
                ImageSqlInfo src = activity.selectedImages.get(i);
                // The tag is the ImageSqlInfo that replace and filter later find with indexOf.
                touchImageView.setTag(src);
                // Each new slot gets a new touch listener with an identity starting point for its
                // matrix, and single taps go to a CollageClickListener built on the activity.
                touchImageView.setOnTouchListener(activity.new CollageTouchListener(touchImageView, new CollageClickListener(activity)));
                touchImageView.setSelected(false);
                touchImageView.setIsDisplay(true);
                ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(src.path), touchImageView);
            }
            return;
        }

        // With the menu open, its tag points to a slot in the layout that was just removed.
        // Clearing it lets the recursive call below take the binding branch, so the recursion goes
        // only one level deep.
        activity.menuLayout.setTag(null);
        activity.menuLayout.setVisibility(View.GONE);
        // The menu's slot is gone with the old layout: bind the images now that the menu is closed.
        select(activity, item);
    }


    /**
     * Each row shows a layout thumbnail and is marked selected when its layout is enabled. Rows
     * from position 3 onward show an ad icon until a rewarded ad has been completed for that image
     * count and position.
     */
    public class CollageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * onCreate's pick callback replaces this list as a whole.
         */
        public List<CollageItemState> items = new ArrayList<CollageItemState>();

        @Override

        public int getItemCount() {
            return this.items == null ? 0 : this.items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CollageViewHolder collageViewHolder = (CollageViewHolder) holder;
            collageViewHolder.position = position;

            // Example: with 5 images, positions 0–2 are always free, and position 4 shows the icon
            // unless SettingsStore contains key(5, 4).
            boolean showAd = position >= 3 && !SettingsStore.contains(SettingsStore.key(selectedImages.size(), collageViewHolder.position));
            collageViewHolder.adIcon.setVisibility(showAd ? View.VISIBLE : View.GONE);

            // Recycled holders still contain the previous thumbnail, so it is removed before the
            // new one is inflated.
            collageViewHolder.contentLayout.removeAllViews();
            CollageItemState item = this.items.get(position);
            View.inflate(collageViewHolder.contentLayout.getContext(), item.getLayoutRes(), collageViewHolder.contentLayout);
            // select calls notifyDataSetChanged after switching items, so only the current
            // layout's row stays selected.
            collageViewHolder.itemView.setSelected(item.enabled);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CollageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_collage, parent, false));
        }

        public class CollageViewHolder extends RecyclerView.ViewHolder {
            public ViewGroup contentLayout;
            public ImageView adIcon;
            /**
             * Set on every bind and read by the click listener to find the row's layout.
             */
            public int position;

            public CollageViewHolder(View itemView) {
                super(itemView);
                this.contentLayout = itemView.findViewById(R.id.item_photo_splicing_content);
                this.adIcon = itemView.findViewById(R.id.ad_icon);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // A click while the icon is visible shows a rewarded ad first. On success
                        // the icon is hidden, the unlock is recorded, and onClick runs again,
                        // which now selects the layout. An error leaves the layout unselected.
                        if (adIcon.getVisibility() == View.VISIBLE) {
                            //广告图标被点击
                            AppUtils.showRewardedAd(new ResultCallback<Void>() {


                                @Override
                                public void onSuccess(Void data) {
                                    adIcon.setVisibility(View.GONE);
                                    // An empty value is enough, because onBindViewHolder checks
                                    // only contains.
                                    SettingsStore.put(SettingsStore.key(selectedImages.size(), position), "");
                                    onClick(v);
                                }

                                @Override
                                public void onError(int errorCode, Exception e) {

                                }
                            });
                            return;
                        }

                        CollageItemState item = CollageAdapter.this.items.get(position);
                        // Makes this row's layout the current one and rebuilds the preview.
                        select(EditCollageActivity.this, item);
                    }
                });
            }
        }
    }

    /**
     * Marks the slot selected and places the menu 10 dp below it, centred on it horizontally and
     * kept within the screen width. The slot is stored as the menu's tag for the edit actions.
     */
    public final void showMenuAt(View touchImageView) {

        touchImageView.setSelected(true);

        int[] itemLocation = new int[2];
        touchImageView.getLocationInWindow(itemLocation);


        // A menu that has never been laid out has measured width 0, so it is measured here (up to
        // 10000 px each way) to get its size before centring.
        if (menuLayout.getMeasuredWidth() == 0) {
            int widthSpec = View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST);
            menuLayout.measure(widthSpec, heightSpec);
        }

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) menuLayout.getLayoutParams();
        // Window coordinates start at the window top, so the status bar height that padded the
        // root in onCreate is subtracted.
        layoutParams.topMargin = itemLocation[1] + touchImageView.getHeight() - AppUtils.getStatusBarHeight() + AppUtils.dpToPx(10);
        // Example: a slot at x=100 with width 200 and a 300 px menu gives 100 − (300 − 200)/2 =
        // 50. The same slot at x=0 would give −50, which is clamped to 0.
        layoutParams.leftMargin = itemLocation[0] - (menuLayout.getMeasuredWidth() - touchImageView.getWidth()) / 2;
        if (layoutParams.leftMargin < 0) {
            layoutParams.leftMargin = 0;
        } else if (layoutParams.leftMargin > AppUtils.getScreenWidth() - menuLayout.getMeasuredWidth()) {
            layoutParams.leftMargin = AppUtils.getScreenWidth() - menuLayout.getMeasuredWidth();
        }
        menuLayout.setLayoutParams(layoutParams);
        menuLayout.setVisibility(View.VISIBLE);
        menuLayout.setTag(touchImageView);
    }

    /**
     * Each slot gets its own instance. It moves and pinch-scales the slot's image through its
     * image matrix and forwards single taps through a GestureDetector.
     */
    public class CollageTouchListener implements View.OnTouchListener {


        /**
         * The mode goes NONE→DRAG on the first finger, DRAG→ZOOM on a second finger set more than
         * 10 px apart, and back to NONE when any finger lifts.
         */
        public int mode = NONE;

        // These matrices will be used to move and zoom image
        public Matrix matrix = new Matrix();
        /**
         * The snapshot taken at the start of each gesture. Every move rebuilds from it, so the
         * offsets and scales of successive events don't compound.
         */
        public Matrix savedMatrix = new Matrix();

        // We can be in one of these 3 states
        private final static int NONE = 0;
        private final static int DRAG = 1;
        private final static int ZOOM = 2;

        // Remember some things for zooming
        public PointF startPoint = new PointF();
        public PointF midPoint = new PointF();
        /**
         * The finger spread when the second finger lands. For example, a spread growing from 100
         * to 150 px gives scale 1.5 around midPoint.
         */
        public float oldDistance = 1f;
        public float scale;
        public GestureDetector gestureDetector;

        /**
         * Returns the straight-line distance between pointers 0 and 1 and is called only for
         * two-pointer events. For example, dx 30 and dy 40 give 50.
         */
        public final float spacing(MotionEvent event) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        }

        /**
         * The detector only reports single taps to clickListener with the slot view. Every
         * callback returns false, and onTouch ignores the detector's return value anyway.
         */
        public CollageTouchListener(final View view, final View.OnClickListener clickListener) {
            this.gestureDetector = new GestureDetector(EditCollageActivity.this, new GestureDetector.OnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent e) {

                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    if (clickListener != null) {
                        clickListener.onClick(view);
                    }
                    return false;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {

                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    return false;
                }
            });
        }


        @Override
        public boolean onTouch(View touchView, MotionEvent event) {
            // Every event reaches the detector before the matrix logic runs. Returning true keeps
            // the rest of the gesture coming to this listener.
            gestureDetector.onTouchEvent(event);

            ImageView view = (ImageView) touchView;

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:   //第一个手指按下事件
                    // Starts from the matrix the view currently draws with, so a new drag
                    // continues from what is on screen.
                    matrix.set(view.getImageMatrix());
                    savedMatrix.set(matrix);
                    startPoint.set(event.getX(), event.getY());
                    mode = DRAG;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN://多点触摸
                    oldDistance = spacing(event);
                    // Fingers 10 px or less apart don't start a zoom, and the mode stays DRAG.
                    if (oldDistance > 10f) {
                        savedMatrix.set(matrix);
                        // The pivot is the midpoint of the two fingers at the moment the second
                        // one lands.
                        midPoint = new PointF((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                        mode = ZOOM;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mode == DRAG) { // 单个手指拖动
                        matrix.set(savedMatrix);
                        // Example: down at (100,100) and a move to (130,90) translate the saved
                        // matrix by (30,−10).
                        matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);// 得到拖动平移距离
                    } else if (mode == ZOOM) {// 多个手指缩放
                        float newDistance = spacing(event);
                        // The scale is applied only while the fingers stay more than 10 px apart,
                        // which keeps the ratio away from tiny spreads.
                        if (newDistance > 10f) {
                            matrix.set(savedMatrix);
                            scale = newDistance / oldDistance;
                            matrix.postScale(scale, scale, midPoint.x, midPoint.y);// 得到缩放倍数进行缩放
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    // Once a finger lifts after a pinch, the finger still down moves nothing until
                    // a new first-finger down.
                    mode = NONE;
            }
            // The matrix is pushed to the view after every event, including up events.
            view.setImageMatrix(matrix); // display the transformation on screen
            return true;
        }
    }


    /**
     * Writes the bitmap as a JPEG to shared storage, replacing any file already at that path. It
     * then asks the media scanner to index the path and shows a success message only when the
     * write succeeded.
     */
    public void saveBitmap(Bitmap bitmap, String name) {
        File file;
        String imagePath;
        // For one device brand, matched in lowercase, the file goes in DCIM/Camera on external
        // storage; every other brand gets DCIM directly.
        if (Build.BRAND.toLowerCase().equals("xiaomi")) {   //小米
            imagePath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + name;

        } else {    //默认
            imagePath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + name;
        }

        file = new File(imagePath);
        if (file.exists()) {
            file.delete();
        }
        boolean saved = false;
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90. The file is added to MediaStore only when compress reports
            // success; the stream is closed either way.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                out.flush();
                out.close();
                saved = true;
                MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), name, null);

            }
        } catch (Exception e) {
            // Any write failure is printed and not rethrown, and no success is shown.
            e.printStackTrace();
        }

        // 最后通知图库更新
        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + imagePath)));
        // The scan broadcast above is sent whether or not the write succeeded, but the success
        // message depends on saved.
        if (saved) {
            TuSdk.messageHub().showSuccess(this, R.string.lsq_save_saveToAlbum_succeed);
        }
    }
}
