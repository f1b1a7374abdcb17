package com.valtenor.carreg;

import android.content.DialogInterface;

class BatteryEditDiscardListener implements DialogInterface.OnClickListener{
    final BatteryEditAct activity;

    BatteryEditDiscardListener(BatteryEditAct batteryedit) {
        activity = batteryedit;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Cleared before closeEditor runs, so the discarded edits are flagged as not to save.
        activity.isDirty = false;
        activity.closeEditor();
    }
}
