/*
 * Moves focus from a short input to a submit button and hides the soft keyboard once the input
 * holds two characters. Only afterTextChanged acts, and onTextChanged does nothing.
 * beforeTextChanged keeps a snapshot of the text for edits starting at index 2 or later.
 */
package com.telnono.lib.mpl.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

public final class FocusAndHideWatcher  implements TextWatcher {

    private String previousText;
    private EditText sourceField;
    private Activity host;
    private Button submitButton;


    public FocusAndHideWatcher(EditText sourceField,Button submitButton,Activity host){
        this.sourceField = sourceField;
        this.submitButton = submitButton;
        this.host = host;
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

        // Reads the field itself rather than s, and fires again on every later edit while the
        // field stays at two or more characters.
        if(sourceField.getText().length() >= 2){
            submitButton.requestFocus();
            InputMethodManager imm = (InputMethodManager)host.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // The token comes from the source field, so the keyboard attached to that field's
            // window is the one closed.
            imm.hideSoftInputFromWindow(sourceField.getWindowToken(), 0);
        }

    }
}
