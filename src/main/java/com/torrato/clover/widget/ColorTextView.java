/*
 * Paints its text with a linear gradient shader set on the text paint. By default it runs between
 * two purple shades, from top-left to bottom-right when diagonal is true, or from top to bottom
 * otherwise. The shader depends on the view size, so onSizeChanged rebuilds it once a real width
 * is known.
 */
package com.torrato.clover.widget;

import androidx.appcompat.widget.AppCompatTextView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

public class ColorTextView extends AppCompatTextView {

    public LinearGradient gradient;
    public Paint paint;
    public Matrix matrix;

    public int[] colors;
    public float[] positions;
    /**
     * Picks the gradient direction. A change only takes effect the next time updateShader runs.
     */
    public boolean diagonal = true;

    public ColorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDefaults();
    }

    public ColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
    }

    public ColorTextView(Context context) {
        super(context);
        initDefaults();
    }

    private void setColors(int[] colors) {
        this.colors = colors;
        updateShader();
        postInvalidate();
    }

    public void initDefaults() {
        // positions must be assigned before setColors, because setColors builds the shader from
        // both arrays.
        positions = new float[]{0, 1};
        setColors(new int[]{0xffa990ff, 0xff906efa});
    }


    public final void updateShader() {
        paint = getPaint();
        if (diagonal) {
            // During construction the width and height are still 0, so the gradient endpoints
            // coincide until onSizeChanged rebuilds it.
            gradient = new LinearGradient(0, 0, getWidth(), getHeight(), colors, positions, Shader.TileMode.CLAMP);
        } else {
            gradient = new LinearGradient(0, 0, 0, getHeight(), colors, positions, Shader.TileMode.CLAMP);
        }
        paint.setShader(gradient);
        matrix = new Matrix();
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Skips rebuilding for zero-width layouts, and guards against calls that arrive before
        // initDefaults has filled the arrays.
        if (w > 0 && colors != null && positions != null) {
            updateShader();
            postInvalidate();
        }
    }


}
