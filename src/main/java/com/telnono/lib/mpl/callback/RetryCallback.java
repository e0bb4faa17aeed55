package com.telnono.lib.mpl.callback;

/**
 * Receives the outcome of deleting a saved source card: code 0 with the deleted row's index, or
 * code -1 when the card was not deleted.
 */
public interface RetryCallback {
	void onRetry(int code, int index);
}
