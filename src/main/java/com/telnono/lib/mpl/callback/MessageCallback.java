/*
 * Single-method callback delivering a text message together with an integer status code.
 */
package com.telnono.lib.mpl.callback;

public interface MessageCallback {
	void onMessage(String message, int statusCode);
}
