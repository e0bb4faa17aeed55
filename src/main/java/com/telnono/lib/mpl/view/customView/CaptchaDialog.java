/*
 * Shows a picture captcha of five option images in which four show one picture and one shows
 * another, and the user must tap the odd one. A correct tap shows the success layout and schedules
 * CaptchaDelayTask 500 ms later to send the request and report through the ResultListener. A wrong
 * tap shows the fail layout, plays the wrong_field animation and reveals a refresh button that
 * draws a new puzzle. The package-private fields are read by CaptchaDelayTask, so their names and
 * visibility are shared with it.
 */
package com.telnono.lib.mpl.view.customView;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.telnono.lib.mpl.R;
import com.telnono.lib.mpl.payment.model.CaptchaRequest;
import com.telnono.lib.mpl.view.customView.listener.ResultListener;

import java.util.Random;
import java.util.Timer;

public final class CaptchaDialog extends Dialog implements View.OnClickListener{

    private RelativeLayout successLayout;
    private RelativeLayout failLayout;
    private ImageView refreshButton;
    private RelativeLayout animationLayout;
    /**
     * Swapped in by CaptchaDelayTask while the payment request is running.
     */
    ProgressBar loadingBar;
    LinearLayout captchaLayout;

    private ImageView[] optionViews;
    private int answerPosition;

    /**
     * Must be an Activity, since CaptchaDelayTask casts it to post work to the UI thread.
     */
    Context context;
    CaptchaRequest request;
    ResultListener callback;

    public CaptchaDialog(@NonNull Context context, CaptchaRequest request,
                         ResultListener callback) {
        super(context);
        this.context=context;
        this.request=request;
        this.callback=callback;

        // Clears the default dialog background so the window around the inflated layout is
        // transparent.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mpl_captcha_view);
        // The back key and taps outside the window do not close the dialog; CaptchaDelayTask
        // dismisses it when the payment answer arrives.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        successLayout = findViewById(R.id.successCaptcha);
        failLayout = findViewById(R.id.failCaptcha);
        refreshButton = findViewById(R.id.refreshCaptcha);
        animationLayout = findViewById(R.id.layoutForAnimation);
        loadingBar = findViewById(R.id.loading);
        captchaLayout = findViewById(R.id.captcha);

        // The index in this array is the position each option's listener compares with
        // answerPosition.
        optionViews = new ImageView[]{
                findViewById(R.id.c1), findViewById(R.id.c2), findViewById(R.id.c3),
                findViewById(R.id.c4), findViewById(R.id.c5)
        };

        // Ten pictures to draw from; randomizeCaptcha reads both arrays, so both are filled before
        // its first call.
        imageResIds = new int[]{
                R.drawable.mplc1, R.drawable.mplc2, R.drawable.mplc3, R.drawable.mplc4, R.drawable.mplc5,
                R.drawable.mplc6, R.drawable.mplc7, R.drawable.mplc8, R.drawable.mplc9, R.drawable.mplc10
        };

        randomizeCaptcha();

        // The empty onClick still makes the layout clickable, so taps on the success overlay are
        // consumed there.
        successLayout.setOnClickListener(this);

        // Same as the success overlay: an empty listener that only makes the fail layout consume
        // taps.
        failLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // The five option listeners differ only in the position they test. The success layout
        // stays visible for 500 ms until CaptchaDelayTask, started on the Timer's thread, switches
        // to the loading state.
        optionViews[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (answerPosition == 0) {
                    successLayout.setVisibility(View.VISIBLE);
                    Timer timer = new Timer();
                    timer.schedule(new CaptchaDelayTask(CaptchaDialog.this), 500);
                } else {
                    failLayout.setVisibility(View.VISIBLE);
                    refreshButton.setVisibility(View.VISIBLE);
                    animationLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.wrong_field));
                }
            }
        });

        optionViews[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (answerPosition == 1) {
                    successLayout.setVisibility(View.VISIBLE);
                    Timer timer = new Timer();
                    timer.schedule(new CaptchaDelayTask(CaptchaDialog.this), 500);
                } else {
                    failLayout.setVisibility(View.VISIBLE);
                    refreshButton.setVisibility(View.VISIBLE);
                    animationLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.wrong_field));
                }
            }
        });

        optionViews[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (answerPosition == 2) {
                    successLayout.setVisibility(View.VISIBLE);
                    Timer timer = new Timer();
                    timer.schedule(new CaptchaDelayTask(CaptchaDialog.this), 500);
                } else {
                    failLayout.setVisibility(View.VISIBLE);
                    refreshButton.setVisibility(View.VISIBLE);
                    animationLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.wrong_field));
                }
            }
        });

        optionViews[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (answerPosition == 3) {
                    successLayout.setVisibility(View.VISIBLE);
                    Timer timer = new Timer();
                    timer.schedule(new CaptchaDelayTask(CaptchaDialog.this), 500);
                } else {
                    failLayout.setVisibility(View.VISIBLE);
                    refreshButton.setVisibility(View.VISIBLE);
                    animationLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.wrong_field));
                }
            }
        });

        optionViews[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (answerPosition == 4) {
                    successLayout.setVisibility(View.VISIBLE);
                    Timer timer = new Timer();
                    timer.schedule(new CaptchaDelayTask(CaptchaDialog.this), 500);
                } else {
                    failLayout.setVisibility(View.VISIBLE);
                    refreshButton.setVisibility(View.VISIBLE);
                    animationLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.wrong_field));
                }
            }
        });

        // Draws a new puzzle and hides both overlays and the button itself, returning the dialog
        // to its starting look.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                randomizeCaptcha();
                failLayout.setVisibility(View.GONE);
                successLayout.setVisibility(View.GONE);
                refreshButton.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Filled in onCreate and null until then; randomizeCaptcha reads it.
     */
    private int[] imageResIds;
    /**
     * Index into imageResIds of the odd picture, and below it of the picture repeated on the other
     * four options.
     */
    private int correctIndex;
    private int wrongIndex;

    // One random position shows a different image from the other four; that position is the answer.
    private void randomizeCaptcha() {

        // Example: correctIndex 3, answerPosition 2 and wrongIndex 7 put imageResIds[3] on option
        // 2 and imageResIds[7] on options 0, 1, 3 and 4.
        Random random=new Random();
        correctIndex=random.nextInt(10);
        answerPosition=random.nextInt(5);

        // Draws again until the two pictures differ, so the odd one is always a different image;
        // each draw repeats correctIndex with one chance in ten.
        do {
            wrongIndex=random.nextInt(10);
        }
        while (wrongIndex==correctIndex);

        for (int i=0;i<5;i++){
            if (i==answerPosition){
                optionViews[i].setImageResource(imageResIds[correctIndex]);
            }
            else {
                optionViews[i].setImageResource(imageResIds[wrongIndex]);
            }
        }
    }

    /**
     * Listener for successLayout; it does nothing beyond consuming the tap.
     */
    @Override
    public void onClick(View view) {}
}
