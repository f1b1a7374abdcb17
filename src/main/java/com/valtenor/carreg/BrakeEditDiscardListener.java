package com.valtenor.carreg;

import android.content.DialogInterface;

class BrakeEditDiscardListener implements DialogInterface.OnClickListener{
    final BrakeEditAct activity;

    BrakeEditDiscardListener(BrakeEditAct brakeedit) {
        activity = brakeedit;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Cleared before closeEditor runs, so the discarded edits are flagged as not to save.
        activity.isDirty = false;
        activity.closeEditor();
    }
}
