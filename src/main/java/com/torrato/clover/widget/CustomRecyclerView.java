/*
 * A RecyclerView that refuses touch input. dispatchTouchEvent returns false without calling super,
 * so neither the list nor its children handle touches. onTouchEvent forwards only while touchable
 * is set.
 */
package com.torrato.clover.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class CustomRecyclerView extends RecyclerView {
    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Defaults to false; setTouchable changes it.
     */
    public boolean touchable = false;

    // 不分发任何触摸事件
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Reporting the event as unhandled means that, after a refused down event, the rest of the
        // gesture is not sent here.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!touchable)
            return false;
        return super.onTouchEvent(e);
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }
}
