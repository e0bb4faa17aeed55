/*
 * Sets up a horizontal, non-reversed list and replaces its smooth scrolling with a
 * LinearSmoothScroller whose time per pixel comes from MILLISECONDS_PER_INCH and the screen
 * density.
 */
package com.telnono.lib.mpl.view;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Horizontal layout manager for the bank banner whose smooth scroll moves at a set, slow speed.
 */
public final class SpeedyLinearLayoutManager extends LinearLayoutManager {

    // Milliseconds a smooth scroll takes for one inch; RecyclerView's own default is 25.
    private static final float MILLISECONDS_PER_INCH = 200f;

    public SpeedyLinearLayoutManager(Context context) {
        super(context, HORIZONTAL, false);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // This is milliseconds per pixel: at 400 dpi it gives 0.5, so a 1000-pixel scroll
                // takes about 500 ms. The physical speed per inch is the same on every screen.
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
