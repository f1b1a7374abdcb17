/*
 * Dialog button handler that opens the new-car screen, then dismisses the activity's addCarDialog
 * and clears the reference, whichever button was pressed.
 */
package com.valtenor.carreg;

import android.content.DialogInterface;

class MainNewCarListener
        implements DialogInterface.OnClickListener
{
    final MainAct owner;

    MainNewCarListener(MainAct activity)
    {
        owner = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        owner.openNewCar();
        owner.addCarDialog.dismiss();
        owner.addCarDialog = null;
    }
}
