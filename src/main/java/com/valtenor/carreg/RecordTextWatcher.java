package com.valtenor.carreg;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Marks the BatteryEditAct form as changed when a watched text field changes.
 */
class RecordTextWatcher implements TextWatcher {
    final BatteryEditAct activity;

    RecordTextWatcher(BatteryEditAct editor) {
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
