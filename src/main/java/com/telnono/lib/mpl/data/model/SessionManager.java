/*
 * Creates one instance lazily on the first getInstance call and returns that same one afterwards;
 * setLastPan replaces whatever card was stored.
 */
package com.telnono.lib.mpl.data.model;

/**
 * Keeps what the session has to remember: the card of the last payment.
 */
public final class SessionManager {
	private static SessionManager instance;
	private String lastPan;

	public static SessionManager getInstance() {
		if (instance == null)
			instance = new SessionManager();
		return instance;
	}

	public void setLastPan(String lastPan) {
		this.lastPan = lastPan;
	}
}
