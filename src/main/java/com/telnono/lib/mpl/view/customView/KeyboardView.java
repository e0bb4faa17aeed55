/*
 * Inflates mpl_keyboard_view into itself as a vertical layout and exposes its inputs as public
 * fields, which callers read and change directly. The dynamic-password button keeps whatever
 * visibility the layout gives it until setKeyboardForCTC shows it.
 */
package com.telnono.lib.mpl.view.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnono.lib.mpl.R;

/**
 * The card page's secret fields: PIN2, CVV2 and expiry, with the dynamic-password button beside
 * the PIN2.
 */
public final class KeyboardView extends LinearLayout {

    public EditText pinInput;
    public EditText cvvInput;
    public EditText expireMonthInput;
    public EditText expireYearInput;
    public LinearLayout captchaButton;
    public TextView countdownText;

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The fields are looked up only after inflating, because findViewById finds nothing here
        // before the layout is attached.
        inflate(context, R.layout.mpl_keyboard_view, this);

        pinInput = findViewById(R.id.pin2);
        cvvInput = findViewById(R.id.cvv2);
        expireMonthInput = findViewById(R.id.exp_month);
        expireYearInput = findViewById(R.id.exp_year);
        captchaButton = findViewById(R.id.captcha_btn);
        countdownText = findViewById(R.id.countdown);
    }

    /**
     * Readies it for card to card: the dynamic-password button shows.
     */
    public void setKeyboardForCTC() {
        captchaButton.setVisibility(VISIBLE);
    }

    public void setMonthF(String month) {
        expireMonthInput.setText(month);
    }

    public void setYearF(String year) {
        expireYearInput.setText(year);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the four inputs follow the flag; captchaButton and countdownText keep their own
        // enabled state.
        super.setEnabled(enabled);
        pinInput.setEnabled(enabled);
        cvvInput.setEnabled(enabled);
        expireMonthInput.setEnabled(enabled);
        expireYearInput.setEnabled(enabled);
    }
}
