/*
 * Feeds a ViewPager with one page per layout ID, inflating each page on demand and handing the
 * view to the CardToCardDialog to wire up its controls. Position picks the setup method: 0
 * payment, 1 preview, 2 PAN, 3 result; pages past 3 are inflated but not set up. The page view
 * itself is the key object, which is why isViewFromObject compares by identity and destroyItem
 * removes that view.
 */
package com.telnono.lib.mpl.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.telnono.lib.mpl.view.CardToCardDialog;

public final class OnboardingPagerAdapter extends PagerAdapter {

    private CardToCardDialog pageListener;
    private Context context;
    private int[] layoutIds;
    private LayoutInflater inflater;
    private View currentView;

    public OnboardingPagerAdapter(Context context, int[] layoutIds, CardToCardDialog pageListener){
        this.context = context;
        this.layoutIds = layoutIds;
        this.pageListener = pageListener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int layoutId = layoutIds[position];
        View view = inflater.inflate(layoutId, container, false);
        container.addView(view);

        // Holds the most recently instantiated page, which need not be the page on screen, since
        // ViewPager also creates neighbouring pages ahead of time.
        currentView = view; // Store reference to the current page

        if (position==0)
            pageListener.setupPaymentPage(currentView);
        else if (position==1)
            pageListener.setupPreviewPage(currentView);
        else if (position==2)
            pageListener.setupPanPage(currentView);
        else if (position==3)
            pageListener.setupResultPage(currentView);

        return view;
    }

    @Override
    public int getCount() {
        return layoutIds.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
