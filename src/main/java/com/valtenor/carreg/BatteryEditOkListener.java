package com.valtenor.carreg;

import android.content.DialogInterface;

/**
 * Forwards the dialog's OK button press to the activity's deleteRecord.
 */
class BatteryEditOkListener implements DialogInterface.OnClickListener {
    final BatteryEditAct activity;

    BatteryEditOkListener(BatteryEditAct batteryedit) {
        activity = batteryedit;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.deleteRecord();
    }
}
