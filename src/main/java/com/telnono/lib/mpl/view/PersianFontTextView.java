/*
 * Text view whose three constructors each load the IRANSansMobile.ttf asset and set it as the
 * typeface after super construction, replacing any typeface applied there.
 */
package com.telnono.lib.mpl.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class PersianFontTextView extends AppCompatTextView {

	public PersianFontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// A new Typeface is built from assets for each instance; a missing asset makes
		// createFromAsset throw during construction.
		Typeface myFont = Typeface.createFromAsset(context.getAssets(), "IRANSansMobile.ttf");
		setTypeface(myFont);
	}

	public PersianFontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		Typeface myFont = Typeface.createFromAsset(context.getAssets(), "IRANSansMobile.ttf");
		setTypeface(myFont);
	}

	public PersianFontTextView(Context context) {
		super(context);

		Typeface myFont = Typeface.createFromAsset(context.getAssets(), "IRANSansMobile.ttf");
		setTypeface(myFont);
	}

}
