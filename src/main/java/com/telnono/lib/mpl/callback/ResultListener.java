/*
 * Single-method listener receiving the final enData string, response message and response code.
 */
package com.telnono.lib.mpl.callback;

public interface ResultListener {
	void onFinished(String enData, String respMessage, int respCode);
}
