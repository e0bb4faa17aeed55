/*
 * Wraps the given ProgressListener in a StateListener for the shared card list base, turning each
 * reported index into a status code.
 */
package com.telnono.lib.mpl.view.adapter;

import android.content.Context;

import com.telnono.lib.mpl.callback.ProgressListener;
import com.telnono.lib.mpl.callback.StateListener;
import com.telnono.lib.mpl.data.model.CardInfo;

import java.util.List;

/**
 * The saved destination cards; a deleted row's index goes to the dialog as
 * onProgressChanged(0, index), a failed delete as onProgressChanged(-1, -1).
 */
public final class DestCardAdapter extends CardListAdapter {

    public DestCardAdapter(Context context, int resource, List<CardInfo> list, String token, final ProgressListener callback) {
        super(context, resource, list, token, new StateListener() {
            @Override
            public void onStateChanged(int index) {
                // Any negative index gives code -1 with the index passed through unchanged; zero
                // or more gives code 0.
                callback.onProgressChanged(index < 0 ? -1 : 0, index);
            }
        });
    }
}
