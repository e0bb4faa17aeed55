/*
 * Moves focus to the next field once the source field holds four characters, chaining fixed-width
 * inputs. Only afterTextChanged acts; beforeTextChanged stores a snapshot for edits from index 4
 * on.
 */
package com.telnono.lib.mpl.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class QuadFocusWatcher implements TextWatcher {

    private String previousText;
    private EditText sourceField;
    private EditText nextField;


    public QuadFocusWatcher(EditText sourceField,EditText nextField){
        this.sourceField = sourceField;
        this.nextField = nextField;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (start>= 4) {
            previousText = s.toString();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {


    }

    @Override
    public void afterTextChanged(Editable s) {

        // At four or more characters, every later edit here sends focus on again, including a
        // deletion that leaves exactly four.
        if(sourceField.getText().length() >= 4){
            nextField.requestFocus();
        }

    }
}
