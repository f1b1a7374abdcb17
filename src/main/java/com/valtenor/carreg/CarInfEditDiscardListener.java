package com.valtenor.carreg;

import android.content.DialogInterface;

class CarInfEditDiscardListener implements DialogInterface.OnClickListener {
    final CarInfEditAct activity;

    CarInfEditDiscardListener(CarInfEditAct carinfedit) {
        activity = carinfedit;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Cleared before closeScreen runs, so the discarded edits are flagged as not to save.
        activity.changed = false;
        activity.closeScreen();
    }
}
