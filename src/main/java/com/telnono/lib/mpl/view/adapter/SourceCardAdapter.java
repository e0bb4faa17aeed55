/*
 * Wraps the given RetryCallback in a StateListener for the shared card list base, turning each
 * reported index into a status code.
 */
package com.telnono.lib.mpl.view.adapter;

import android.content.Context;

import com.telnono.lib.mpl.callback.RetryCallback;
import com.telnono.lib.mpl.callback.StateListener;
import com.telnono.lib.mpl.data.model.CardInfo;

import java.util.List;

/**
 * The saved source cards; a deleted row's index goes to the dialog as onRetry(0, index), a failed
 * delete as onRetry(-1, -1).
 */
public final class SourceCardAdapter extends CardListAdapter {

    public SourceCardAdapter(Context context, int resource, List<CardInfo> list, String token, final RetryCallback callback) {
        super(context, resource, list, token, new StateListener() {
            @Override
            public void onStateChanged(int index) {
                // Any negative index gives code -1 with the index passed through unchanged; zero
                // or more gives code 0.
                callback.onRetry(index < 0 ? -1 : 0, index);
            }
        });
    }
}
