/*
 * Overlay that draws its content everywhere except a circle of the given radius centered on
 * anchor. updatePosition reads the anchor's window location, rebuilds the circular path and places
 * indicator with top and right margins at the anchor's center. It runs on every measure pass and
 * through requestUpdate, and does nothing until anchor is set. Once anchor is set, indicator must
 * also be set and have FrameLayout.LayoutParams.
 */
package ui.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.view.View;
import android.widget.FrameLayout;

import util.AppUtils;

/**
 * 在锚点视图中心挖出圆形镂空区域的遮罩视图，并将指示视图对齐到锚点。
 */
public class CutoutView extends View {

    public int radius;
    public View anchor;
    public View indicator;

    public Path holePath = new Path();

    public static void requestUpdate(CutoutView view) {
        view.updatePosition();
    }

    // Constructor
    public CutoutView(Context context) {
        super(context);

        // With an inverse fill, clipping to this path keeps the area outside the circle, leaving
        // the hole undrawn.
        holePath.setFillType(Path.FillType.INVERSE_EVEN_ODD); // inverse

        setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas canvas) {
        // Clips to the hole path before super.draw, so children and background never paint inside
        // the circle.
        if (this.holePath != null) {
            int restoreIndex = canvas.save();
            canvas.clipPath(this.holePath);
            super.draw(canvas);
            canvas.restoreToCount(restoreIndex);
        } else {
            super.draw(canvas);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updatePosition();
    }

    public final void updatePosition() {

        if (anchor == null)
            return;

        holePath.reset();

        int[] anchorPosition = new int[2];
        anchor.getLocationInWindow(anchorPosition);
        // The circle is built from window coordinates, so it lines up with the anchor only when
        // this view's origin is at the window origin.
        holePath.addCircle(anchorPosition[0] + anchor.getMeasuredWidth() * 0.5f, anchorPosition[1] + anchor.getMeasuredHeight() * 0.5f, radius, Path.Direction.CW);

        invalidate();

        FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) indicator.getLayoutParams();
        layout.topMargin = (int) (anchorPosition[1] + anchor.getMeasuredHeight() * 0.5f);
        // For example, a screen width of 1080 and an anchor at x 900 with width 100 gives a
        // rightMargin of 1080 - 900 - 50 = 130.
        layout.rightMargin = (int) (AppUtils.getScreenWidth() - anchorPosition[0] - anchor.getMeasuredWidth() * 0.5f);

        indicator.setVisibility(View.VISIBLE);
        indicator.requestLayout();

    }

}
