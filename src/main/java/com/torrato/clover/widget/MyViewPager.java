/*
 * A ViewPager that replaces its private scroller by reflection with SpeedScroller, so each page
 * scroll takes a fixed duration, 650 ms from the constructor, with a linear-out-slow-in curve. On
 * attach it sets ViewPager's private mFirstLayout to false. With autoLoop on, it also nudges the
 * current page forward and back. Reflection failures are only logged.
 */
package com.torrato.clover.widget;

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class MyViewPager extends ViewPager {

    public MyViewPager(Context context) {
        // Chains to the two-argument constructor so setSpeed also runs here.
        this(context, null);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSpeed(650);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {

            // A missing field throws into the catch below and is only logged.
            Field field = ViewPager.class.getDeclaredField("mFirstLayout");
            field.setAccessible(true);
            field.set(this, false);

            if (autoLoop && getAdapter() != null) {
                getAdapter().notifyDataSetChanged();
                int item = getCurrentItem();
                // Moves to the next page, or to page 0 from the last page, then back again. With 3
                // pages and item 2 it goes 2, 0, 2; with 1 page both calls stay on 0.
                setCurrentItem((item + 1) < getAdapter().getCount() ? (item + 1) : 0);
                setCurrentItem(item);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public SpeedScroller speedScroller;
    public boolean autoLoop = true;  //自动循环

    public void setAutoLoop(boolean autoLoop) {
        this.autoLoop = autoLoop;
    }

    public void setSpeed(int speed) {
        // Returns early when the requested duration is already installed.
        if (speedScroller != null && speedScroller.duration == speed) {
            return;
        }
        try {
            if (speedScroller == null) {
                // 用自定义 Scroller 替换 ViewPager 的 mScroller
                Field fieldMScroller = Class.forName("androidx.viewpager.widget.ViewPager").getDeclaredField("mScroller");
                speedScroller = new SpeedScroller(getContext(), new LinearOutSlowInInterpolator());
                speedScroller.duration = speed;
                fieldMScroller.setAccessible(true);
                fieldMScroller.set(this, speedScroller);
            } else {
                // Later calls only change the duration on the scroller already installed.
                speedScroller.duration = speed;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public class SpeedScroller extends Scroller {
        public int duration = 600;  //滚动时长，忽略调用方传入的时长

        public SpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Routes the four-argument form through the five-argument one, so both use the fixed
            // duration.
            startScroll(startX, startY, dx, dy, duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Ignores the caller's duration and always uses this.duration.
            super.startScroll(startX, startY, dx, dy, this.duration);
        }
    }

}
