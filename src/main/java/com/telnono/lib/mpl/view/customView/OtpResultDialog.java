/*
 * Shows one message passed to the constructor in a dialog with a transparent window background;
 * onCreate puts the message into resultTxt, and the dismiss button closes the dialog.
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

public final class OtpResultDialog extends Dialog implements View.OnClickListener {

    private String message;

    public OtpResultDialog(@NonNull Context context,String msg) {
        super(context);
        this.message=msg;
        // Clears the default dialog background so only the inflated layout is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mpl_otpresult_view);
        RelativeLayout dismiss = findViewById(R.id.dismissBtn);
        TextView textView =findViewById(R.id.resultTxt);
        textView.setText(message);

        // The dialog itself is the listener, and its onClick closes it.
        dismiss.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
