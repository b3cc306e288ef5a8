/*
 * An ImageView drawn through an image matrix. The image can be rotated 90° about the view centre
 * or flipped around its vertical axis by view rotation. When isDisplay is on, a scale icon is
 * drawn in the top-right corner, plus a border while the view is selected. Every constructor runs
 * initialize to set up the matrix scale type, the icon and the border paint.
 */
package com.torrato.clover.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.torrato.clover.R;

import util.AppUtils;

@SuppressLint("AppCompatCustomView")
public class TouchImageView extends ImageView {

    public Matrix matrix;

    public TouchImageView(Context context) {
        super(context);
        initialize(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }


    public TouchImageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initialize(context);
    }

    public Drawable scaleIcon;
    public Paint borderPaint;

    public final void initialize(Context context) {

        // MATRIX scale type is required for the setImageMatrix call in rotate90 to take effect.
        setScaleType(ScaleType.MATRIX);
        scaleIcon = getResources().getDrawable(R.drawable.collage_scale);

        // when the widget is set setSelected(true)
        borderPaint = new Paint();
        borderPaint.setDither(true);
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        // Sets the stroke to 3 dp rounded to whole pixels; at density 2.625 this gives 7.875 + 0.5
        // = 8.375, cast to 8 px.
        borderPaint.setStrokeWidth((int) (AppUtils.getDensity(context) * 3.0f + 0.5f));
        borderPaint.setColor(getResources().getColor(R.color.colorAccent));
        matrix = new Matrix();
        matrix.set(getImageMatrix());
    }

    /**
     * 旋转90
     */
    public void rotate90() {
        // Starts from the current image matrix so rotations accumulate; four calls bring the image
        // back to its start.
        matrix.set(getImageMatrix());
        // The pivot uses integer division, so an odd width of 101 pivots at 50.
        matrix.postRotate(90, getWidth() / 2, getHeight() / 2);
        setImageMatrix(matrix);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isDisplay) {
            if (isSelected()) {
                canvas.drawRect(0, 0, getWidth(), getHeight(), borderPaint);
            }
            int canvasPadding = AppUtils.dpToPx(6f);
            // Anchors the icon top-right with a 6 dp inset. For example, width 300, icon 48×48 and
            // inset 18 px give bounds 234, 18, 282, 66.
            scaleIcon.setBounds(getWidth() - scaleIcon.getIntrinsicWidth() - canvasPadding, canvasPadding, getWidth() - canvasPadding, scaleIcon.getIntrinsicHeight() + canvasPadding);
            scaleIcon.draw(canvas);
        }
    }

    public boolean isDisplay = false;

    public void setIsDisplay(boolean isDisplay) {
        this.isDisplay = isDisplay;
        // Invalidates so the overlay appears or disappears immediately.
        invalidate();
    }

    public void flip() {
        // Adds 180° modulo 360, so starting from 0 the Y rotation alternates between 0 and 180.
        float angle =(getRotationY()+180)%360;
        setRotationY(angle);
    }


}
