package com.valtenor.carreg;

import android.content.DialogInterface;

/**
 * Forwards the dialog's OK button press to the activity's deleteRecord.
 */
class BrakeEditOkListener implements DialogInterface.OnClickListener {
    final BrakeEditAct activity;

    BrakeEditOkListener(BrakeEditAct brakeedit) {
        activity = brakeedit;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.deleteRecord();
    }
}
