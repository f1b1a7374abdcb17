package com.valtenor.carreg;

import android.content.DialogInterface;

/**
 * Forwards the dialog's OK button press to the activity's checkDeleteCar.
 */
class CarInfEditOkListener implements DialogInterface.OnClickListener{
    final CarInfEditAct activity;

    CarInfEditOkListener(CarInfEditAct carinfedit) {
        activity = carinfedit;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.checkDeleteCar();
    }
}
