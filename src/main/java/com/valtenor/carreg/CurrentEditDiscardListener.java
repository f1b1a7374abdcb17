/*
 * Handles the dialog's discard choice: it clears needSave and then calls finishEditing, so the
 * abandoned edits are flagged as not to save.
 */
package com.valtenor.carreg;

import android.content.DialogInterface;

class CurrentEditDiscardListener implements DialogInterface.OnClickListener {
    final CurrentEditAct activity;

    CurrentEditDiscardListener(CurrentEditAct currentedit) {
        activity = currentedit;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.needSave = false;
        activity.finishEditing();
    }
}
