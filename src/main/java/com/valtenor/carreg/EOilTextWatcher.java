package com.valtenor.carreg;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Marks the EOilEditAct form as changed when a watched text field changes.
 */
class EOilTextWatcher implements TextWatcher {
    final EOilEditAct activity;

    EOilTextWatcher(EOilEditAct editor) {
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
