package com.telnono.lib.mpl.callback;

/**
 * Called before each retry with the attempt count and the limit.
 */
public interface RetryCallback {
	void onRetry(int currentRetry, int maxRetries);
}
