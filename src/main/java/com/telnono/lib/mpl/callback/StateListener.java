/*
 * Single-method listener that receives an integer state value.
 */
package com.telnono.lib.mpl.callback;

public interface StateListener {
	void onStateChanged(int state);
}
