package com.valtenor.carreg;

import android.content.DialogInterface;

/**
 * Forwards the dialog's cancel button press to the activity's onDialogCancel.
 */
class CarInfEditCancelListener implements DialogInterface.OnClickListener{
    final CarInfEditAct activity;

    CarInfEditCancelListener(CarInfEditAct carinfedit) {
        activity = carinfedit;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.onDialogCancel();
    }
}
