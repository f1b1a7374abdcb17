package com.valtenor.carreg;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Marks the BrakeEditAct form as changed when a watched text field changes.
 */
class BrakeTextWatcher implements TextWatcher {
    final BrakeEditAct activity;

    BrakeTextWatcher(BrakeEditAct editor) {
        activity = editor;
    }

    public void afterTextChanged(Editable s) {
        activity.isDirty = true;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
