/*
 * Moves work from the captcha's timer thread back to the UI thread. run executes on the Timer's
 * thread and posts a PaymentCallback to the dialog's Activity, which hides the captcha, shows the
 * loading bar and sends the dialog's request through PaymentService. When PaymentService answers,
 * the same object closes the dialog and passes the response and status code to the dialog's
 * ResultListener.
 */
package com.telnono.lib.mpl.view.customView;

import android.app.Activity;
import android.view.View;

import com.telnono.lib.mpl.payment.PaymentService;
import com.telnono.lib.mpl.callback.MessageCallback;

import java.util.TimerTask;

// Runs after a solved captcha: switches to the loading state on the UI thread and sends the request.
final class CaptchaDelayTask extends TimerTask{

    final CaptchaDialog dialog;

    CaptchaDelayTask(CaptchaDialog captchaDialog) {
        dialog=captchaDialog;
    }

    @Override
    public void run() {

        class PaymentCallback implements MessageCallback, Runnable {

            PaymentCallback(CaptchaDelayTask t){
                task=t;
            }

            private CaptchaDelayTask task;
            @Override
            public void run() {
                task.dialog.captchaLayout.setVisibility(View.GONE);
                task.dialog.loadingBar.setVisibility(View.VISIBLE);
                PaymentService.getInstance(task.dialog.context)
                        .requestPayment(task.dialog.request, this);
            }

            @Override
            public void onMessage(String response, int statusCode) {
                task.dialog.dismiss();
                task.dialog.callback.onResult(response,statusCode);
            }
        }
        ((Activity)dialog.context).runOnUiThread(new PaymentCallback(this));
    }
}
