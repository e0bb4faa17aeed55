/*
 * Holds the four values of a dynamic-password request, fixed at construction, and separately
 * offers a static root check that reads only the build tags and the file system.
 */
package com.telnono.lib.mpl.payment.model;

import android.os.Build;

import java.io.File;

/**
 * The dynamic-password request that CaptchaDialog sends once solved: whether a saved card was
 * chosen, the card (its gateway id when saved, else its number), the session token and the amount
 * (null when there is none).
 */
public final class CaptchaRequest {
	private static final String[] SU_PATHS = {"/system/app/Superuser.apk", "/system/bin/su",
			"/system/xbin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su",
			"/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su"};

	private final boolean savedCardChosen;
	private final String pan;
	private final String token;
	private final String amount;

	public CaptchaRequest(boolean savedCardChosen, String pan, String token, String amount) {
		this.savedCardChosen = savedCardChosen;
		this.pan = pan;
		this.token = token;
		this.amount = amount;
	}

	public boolean isSavedCardChosen() {
		return savedCardChosen;
	}

	public String getPan() {
		return pan;
	}

	public String getToken() {
		return token;
	}

	public String getAmount() {
		return amount;
	}

	/**
	 * True on a build signed with test keys, or where an su binary stands at one of Android's
	 * usual paths.
	 */
	public static boolean isRooted() {
		// Build.TAGS can be null, so it is tested before contains; a test-keys build returns at
		// once without touching the disk.
		if (Build.TAGS != null && Build.TAGS.contains("test-keys"))
			return true;
		for (String path : SU_PATHS) {
			// Only existence is checked, so an su file that cannot run still counts, and the first
			// hit ends the scan.
			if (new File(path).exists())
				return true;
		}
		return false;
	}
}
