package com.telnono.lib.mpl.view.customView.listener;

/**
 * Receives the payment response and its request code after CaptchaDialog closes.
 */
public interface ResultListener {
    void onResult(String response,int statusCode);
}
