package com.valtenor.carreg;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Marks the PartEditAct form as changed when a watched text field changes.
 */
class PartEditTextWatcher implements TextWatcher {
    final PartEditAct activity;

    PartEditTextWatcher(PartEditAct editor) {
        activity = editor;
    }

    public void afterTextChanged(Editable s) {
        activity.changed = true;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
