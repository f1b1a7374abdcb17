package com.valtenor.carreg;

import android.content.DialogInterface;

class MainExitListener
        implements DialogInterface.OnClickListener
{
    final MainAct owner;

    MainExitListener(MainAct activity)
    {
        owner = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        // The app is left first, then the dialog is dismissed and its reference dropped.
        owner.exitApp();
        owner.addCarDialog.dismiss();
        owner.addCarDialog = null;
    }
}
