/*
 * Confirmation dialog with submit and dismiss buttons: submit calls the SubmitListener's onSubmit
 * and then closes, while dismiss only closes. With showGiftCard set, onCreate rewrites it into a
 * one-button notice. It replaces the submit text and the content, hides the dismiss button, and
 * swaps the submit listener for one that only closes, so onSubmit is not called in that mode.
 */
package com.telnono.lib.mpl.view.customView;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.telnono.lib.mpl.R;

import com.telnono.lib.mpl.view.customView.listener.SubmitListener;

public final class OtpDialog extends Dialog implements View.OnClickListener {

    private boolean showGiftCard;
    private Context context;
    private SubmitListener callback;

    public OtpDialog(@NonNull Context context,boolean showGiftCard, SubmitListener callback) {
        super(context);
        this.context=context;
        this.callback=callback;
        this.showGiftCard=showGiftCard;
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mpl_preotp_view);

        RelativeLayout dismiss = findViewById(R.id.dismissBtn);
        RelativeLayout submit = findViewById(R.id.submitBtn);
        dismiss.setOnClickListener(this);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onSubmit runs before dismiss, so the listener is called while the dialog is
                // still open.
                callback.onSubmit();
                dismiss();
            }
        });

        if (showGiftCard){
            TextView submitTxt=findViewById(R.id.submitTxt);
            TextView content=findViewById(R.id.dialog_content);
            submitTxt.setText("\u062e\u064f\u0628");
            // LayoutParams width is in pixels, not dp.
            submit.getLayoutParams().width=280;
            // Replaces the listener set above, so in this mode submit never reaches the callback.
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            dismiss.setVisibility(View.GONE);
            content.setText(R.string.harimGiftCard);
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
