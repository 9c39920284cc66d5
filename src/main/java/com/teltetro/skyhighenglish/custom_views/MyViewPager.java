/*
 * Switches off ViewPager's own touch handling in both of its hooks, interception and onTouchEvent,
 * so a drag anywhere on it never moves between pages.
 */
package com.teltetro.skyhighenglish.custom_views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager the user cannot swipe. Pages change only through setCurrentItem, so the screen's
 * buttons decide which page is shown.
 */
public class MyViewPager extends ViewPager {

    public MyViewPager(@NonNull Context context) {
        super(context);
    }

    public MyViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Touches go to the page's own views, never to paging.
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves any touch that reaches the pager itself unconsumed, so it goes
        // back to the parent.
        return false;
    }
}
