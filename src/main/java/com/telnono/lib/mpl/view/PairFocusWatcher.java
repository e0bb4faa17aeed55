/*
 * Moves focus to the next field once the source field holds two characters, chaining short inputs.
 * Only afterTextChanged acts; beforeTextChanged stores a snapshot for edits from index 2 on.
 */
package com.telnono.lib.mpl.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class PairFocusWatcher implements TextWatcher {

    private String previousText;
    private EditText sourceField;
    private EditText nextField;


    public PairFocusWatcher(EditText sourceField,EditText nextField){
        this.sourceField = sourceField;
        this.nextField = nextField;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (start>= 2) {
            previousText = s.toString();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {


    }

    @Override
    public void afterTextChanged(Editable s) {

        // Because the test is at least two, every further edit in a filled field sends focus
        // forward again, including a deletion that leaves two.
        if(sourceField.getText().length() >= 2){
            nextField.requestFocus();
        }

    }
}
