/*
 * Reformats an amount field after each edit by stripping its commas and inserting them again from
 * the right, writing the result back into the same EditText it watches.
 */
package com.telnono.lib.mpl.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Groups the typed amount in threes with commas, e.g. "1234567" becomes "1,234,567". The listener
 * is detached around setText so the rewrite does not re-enter, and the caret is put at the end.
 */
public final class AmountWatcher implements TextWatcher {

    private EditText amountInput;

    public AmountWatcher(EditText amountInput) {
        this.amountInput = amountInput;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        amountInput.removeTextChangedListener(this);
        String text = s.toString().replace(",", "");
        // Walking from the right means each comma goes in to the right of every index still to
        // visit, so those indices do not shift. For example, "123456" gets one comma at 3 and the
        // loop stops at 0, so no leading comma appears.
        for (int i = text.length() - 3; i > 0; i -= 3) {
            text = text.substring(0, i) + "," + text.substring(i);
        }
        amountInput.setText(text);
        amountInput.setSelection(amountInput.getText().length());
        amountInput.addTextChangedListener(this);
    }
}
