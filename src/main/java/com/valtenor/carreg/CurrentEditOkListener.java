/*
 * Passes the dialog's OK button press straight to the activity's onDialogOk, ignoring the dialog
 * and the button index.
 */
package com.valtenor.carreg;

import android.content.DialogInterface;

class CurrentEditOkListener implements DialogInterface.OnClickListener {
    final CurrentEditAct activity;

    CurrentEditOkListener(CurrentEditAct currentedit) {
        activity = currentedit;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.onDialogOk();
    }
}
