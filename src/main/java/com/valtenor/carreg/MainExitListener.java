package com.valtenor.carreg;

import android.content.DialogInterface;

class MainExitListener
        implements DialogInterface.OnClickListener
{
    final MainAct owner;

    MainExitListener(MainAct paramMainAct)
    {
        owner = paramMainAct;
    }

    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        // The app is left first, then the dialog is dismissed and its reference dropped.
        owner.exitApp();
        owner.addCarDialog.dismiss();
        owner.addCarDialog = null;
    }
}
