package com.valtenor.carreg;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Marks the TireEditAct form as changed when a watched text field changes.
 */
class TireTextWatcher implements TextWatcher {
    final TireEditAct activity;

    TireTextWatcher(TireEditAct editor) {
        activity = editor;
    }

    public void afterTextChanged(Editable s) {
        activity.dirty = true;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
