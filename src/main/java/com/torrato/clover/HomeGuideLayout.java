/*
 * Full-screen first-run guide stacked over the home screen in three layers: an inflated guide
 * layout that starts hidden, a dimming CutoutView mask, and a hand icon in the top-right corner.
 * setGuideHollowView aims the mask's cutout at a target view and shows the mask and hand. Tapping
 * the mask swaps them for the guide layout. Tapping the check or next view hides this whole layout
 * and opens the subscribe dialog, whose dismissal goes to GuideDismissListener. Every constructor
 * runs initViews, so all view fields are set before any other method is called.
 */
package com.torrato.clover;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.promo.GuideDismissListener;
import app.dialog.SubscribeDialog;
import ui.dialog.BaseDialogFragment;
import ui.dialog.CutoutLayoutTask;
import ui.dialog.CutoutView;

public class HomeGuideLayout extends FrameLayout {
    public ConstraintLayout guideView;
    public CutoutView maskView;
    public ImageView handIcon;
    public ImageView leftHandIcon;
    public ImageView checkIcon;
    public TextView nextButton;
    /**
     * Only stored here and never called by this class; OnGuideCompleteListener declares no
     * methods, so a caller passes a subtype that adds one.
     */
    public OnGuideCompleteListener completeListener;

    public void setOnGuideCompleteListener(OnGuideCompleteListener listener) {
        this.completeListener = listener;
    }

    public interface OnGuideCompleteListener {
//        付費引導
    }

    public final void initViews(Context context) {
        // Inflated with a null root so it is attached only through the addView below, filling this
        // layout.
        guideView = (ConstraintLayout) inflate(context, R.layout.layout_guide, null);
        this.addView(guideView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        guideView.setVisibility(View.GONE);

        // Added after guideView, so it draws above it and gets taps first; 0xAA000000 is black
        // with alpha 0xAA, about 67% opaque.
        maskView = new CutoutView(context);
        maskView.setBackgroundColor(0xAA000000);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(maskView, params);

        // Added last, so the hand draws above both the guide layout and the mask.
        handIcon = new ImageView(context);
        // The hand keeps its drawable size in the top-right corner.
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        handIcon.setImageResource(R.drawable.guide_hand_1);
        params.gravity = Gravity.RIGHT|Gravity.TOP;

        this.addView(handIcon, params);

        // These ids are looked up among the views added above; if one is missing, findViewById
        // returns null and the listener setup below throws.
        leftHandIcon = findViewById(R.id.left_hand);
        nextButton = findViewById(R.id.next);
        checkIcon = findViewById(R.id.check);

        // The next button starts hidden, and this class never makes it visible again.
        nextButton.setVisibility(GONE);

        // Swallows touches so the views below the guide cannot be used
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // First step of the guide: the tap removes the dim mask and hand and reveals the guide
        // content beneath them.
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handIcon.setVisibility(View.GONE);
                maskView.setVisibility(View.GONE);
                guideView.setVisibility(View.VISIBLE);
            }
        });
        // Shows the checked image and hides the pointing hand before leaving the guide for the
        // subscribe dialog.
        checkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkIcon.setImageResource(R.drawable.guide_checked_selected);
                leftHandIcon.setVisibility(View.GONE);
                showSubscribeDialog(HomeGuideLayout.this);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubscribeDialog(HomeGuideLayout.this);
            }
        });
    }

    /**
     * The target must be non-null. Its width is read inside a posted Runnable, later than this
     * call, so the view has a chance to be measured first.
     */
    public void setGuideHollowView(final View target) {
        this.post(new Runnable() {
            @Override
            public void run() {
                handIcon.setVisibility(View.VISIBLE);
                maskView.setVisibility(View.VISIBLE);
                // The radius is half the measured width: a 120 px wide target gives 60. A target
                // not yet measured gives 0.
                int radius = (int) (target.getMeasuredWidth() * .5f);
                maskView.indicator = handIcon;
                maskView.anchor = target;
                maskView.radius = radius;
                // indicator is handIcon, so the hand set visible above is hidden again until
                // the delayed task runs 500 ms later.
                maskView.indicator.setVisibility(View.GONE);
                // By the time CutoutLayoutTask runs on the mask, 500 ms later, the anchor, radius
                // and indicator have all been set above.
                maskView.postDelayed(new CutoutLayoutTask(maskView), 500L);
            }
        });
    }

    public HomeGuideLayout(Context context) {
        super(context);
        initViews(context);
    }

    public HomeGuideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
         initViews(context);
    }

    public HomeGuideLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
         initViews(context);
    }

    public HomeGuideLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
         initViews(context);
    }

    /**
     * Static so the check and next listeners can share it. The layout is hidden before the dialog
     * opens, and GuideDismissListener is given the layout for when the dialog is dismissed.
     */
    public static void showSubscribeDialog(HomeGuideLayout layout) {
        layout.setVisibility(View.GONE);
        BaseDialogFragment payContentDialog = new SubscribeDialog();
        payContentDialog.addOnDismissListener(new GuideDismissListener(layout));
        payContentDialog.showInCurrentActivity();
    }
}
