package com.valtenor.carreg;

import android.content.DialogInterface;

/**
 * Forwards the dialog's confirm button press to the activity's deleteCar.
 */
class CarInfEditDeleteListener implements DialogInterface.OnClickListener{
    final CarInfEditAct activity;

    CarInfEditDeleteListener(CarInfEditAct carinfedit) {
        activity = carinfedit;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.deleteCar();
    }
}
