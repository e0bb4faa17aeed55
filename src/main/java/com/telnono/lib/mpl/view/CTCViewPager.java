/*
 * A ViewPager that ignores touch input, takes the height of its tallest child and animates page
 * changes over 350 ms. Both constructors swap ViewPager's internal scroller for FixedSpeedScroller
 * through reflection, so pages move only when code selects them and at that fixed pace.
 */
package com.telnono.lib.mpl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class CTCViewPager extends ViewPager {

	public CTCViewPager(Context context) {
		super(context);
		injectFixedScroller();
	}

	public CTCViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		injectFixedScroller();
	}

	/**
	 * Returning false from both touch hooks means swipes never page; the pager does not intercept
	 * touches meant for its children.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxHeight = 0;

		// Each child is measured with unbounded height to get its natural size; children 120 and
		// 300 px tall give a 300 px EXACTLY spec.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(widthMeasureSpec,
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int childHeight = child.getMeasuredHeight();
			if (childHeight > maxHeight) {
				maxHeight = childHeight;
			}
		}

		// No children, or only zero-height ones, keeps the caller's height spec.
		if (maxHeight != 0) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight,
					MeasureSpec.EXACTLY);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	// Replaces ViewPager's private scroller so page changes use a fixed duration.
	private void injectFixedScroller() {
		try {
			Field declaredField = ViewPager.class.getDeclaredField("mScroller");
			declaredField.setAccessible(true);
			declaredField.set(this, new FixedSpeedScroller(getContext()));
		} catch (Exception e) {
			// Keeps the default scroller.
		}
	}

	public final class FixedSpeedScroller extends Scroller {

		public FixedSpeedScroller(Context context) {
			super(context, new DecelerateInterpolator());
		}

		@Override
		public final void startScroll(int startX, int startY, int dX, int dY,
				int duration) {
			// The requested duration is ignored in favour of 350 ms.
			super.startScroll(startX, startY, dX, dY, 350);
		}
	}
}
