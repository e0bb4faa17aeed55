/*
 * Single-method listener delivering an inquiry result together with a status code and message.
 */
package com.telnono.lib.mpl.callback;

import com.telnono.lib.mpl.data.model.InquiryResult;

public interface DataLoadListener {
	void onDataLoaded(InquiryResult inquiryResult, int statusCode, String message);
}
