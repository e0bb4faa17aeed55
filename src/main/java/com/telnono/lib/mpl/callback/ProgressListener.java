package com.telnono.lib.mpl.callback;

/**
 * Reports progress as a current count out of a total count.
 */
public interface ProgressListener {
	void onProgressChanged(int current, int total);
}
