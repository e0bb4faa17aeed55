/*
 * Callback run when the user confirms an OtpDialog.
 */
package com.telnono.lib.mpl.view.customView.listener;

public interface SubmitListener {
    void onSubmit();
}
