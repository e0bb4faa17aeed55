/*
 * View that reveals a centred error-mark bitmap from left to right. startAnimation resets progress
 * and posts 10 ms frames on a Handler; each frame invalidates and adds progressIncrement until
 * progress reaches 1, and then any stored completion callback is posted. onDraw draws the bitmap
 * and whites out the area right of progress times the width.
 */
package com.telnono.lib.mpl.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.telnono.lib.mpl.R;

public class ErrorMarkView extends View {
	/**
	 * Revealed fraction of the width; it runs from 0 until it is at least 1, when frames stop.
	 */
	private float progress = 0;
	private float progressIncrement = 0;
	private Bitmap bitmap;
	private Paint paint;
	private Runnable completionCallback;
	private Handler handler = new Handler();

	public ErrorMarkView(Context context) {
		super(context);
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_error_pec);
		paint = new Paint();
	}

	public ErrorMarkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_error_pec);
		paint = new Paint();
	}

	public ErrorMarkView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_error_pec);
		paint = new Paint();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int x = (canvas.getWidth() - bitmap.getWidth()) / 2;
		int y = (canvas.getHeight() - bitmap.getHeight()) / 2;

		canvas.drawBitmap(bitmap, x, y, paint);

		// Covers the not yet revealed part of the mark.
		paint.setColor(Color.WHITE);
		canvas.drawRect((int) (progress * canvas.getWidth()), 0,
				canvas.getWidth(), canvas.getHeight(), paint);
	}

	public final void startAnimation() {
		progress = 0;
		float density = Resources.getSystem().getDisplayMetrics().density;
		float widthInDp = getWidth() / density;
		// Steps are 5 dp wide: a 200 dp view gives 5/200, so about 40 frames. A zero width before
		// layout makes the float step infinite, so the first frame ends the animation.
		progressIncrement = 5f / (int) (widthInDp);
		scheduleFrame();
	}

	public final void startAnimationWithCallback(Runnable callback) {
		// Saved first so the last frame can post it after the 500 ms delayed start.
		this.completionCallback = callback;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startAnimation();
			}
		}, 500);
	}

	private void scheduleFrame() {
		// Reaching 1 ends the frame chain; with no callback set nothing further runs.
		if (progress >= 1.0f) {
			if (completionCallback != null) {
				handler.post(completionCallback);
			}
		} else {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					invalidate();
					progress += progressIncrement;
					scheduleFrame();
				}
			}, 10);
		}
	}

}
