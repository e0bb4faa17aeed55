package com.telnono.lib.mpl.view.customView.listener;

/**
 * Receives the gateway's message and status code after CaptchaDialog closes.
 */
public interface ResultListener {
    void onResult(String response,int statusCode);
}
