package com.telnono.lib.mpl.callback;

/**
 * Receives the outcome of deleting a saved destination card: code 0 with the deleted row's index,
 * or code -1 when the card was not deleted.
 */
public interface ProgressListener {
	void onProgressChanged(int code, int index);
}
