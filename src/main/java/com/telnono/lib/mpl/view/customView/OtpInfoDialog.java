/*
 * Shows the mpl_otpinfo_view layout as a title-less dialog over a transparent window background.
 * Tapping its dismissBtn view closes it through onClick, which calls dismiss.
 */
package com.telnono.lib.mpl.view.customView;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.telnono.lib.mpl.R;

public final class OtpInfoDialog extends Dialog implements View.OnClickListener {

    public OtpInfoDialog(@NonNull Context context) {
        super(context);
        // Clearing the default window background leaves only what the layout itself draws visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mpl_otpinfo_view);


        RelativeLayout dismissBtn = findViewById(R.id.dismissBtn);

        dismissBtn.setOnClickListener(this);



    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
