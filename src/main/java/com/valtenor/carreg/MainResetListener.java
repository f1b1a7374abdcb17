package com.valtenor.carreg;

import android.content.DialogInterface;

class MainResetListener
        implements DialogInterface.OnClickListener
{
    final MainAct owner;

    MainResetListener(MainAct paramMainAct)
    {
        owner = paramMainAct;
    }

    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        // The new car is reset first, then the dialog is dismissed and its reference dropped.
        owner.resetNewCar();
        owner.addCarDialog.dismiss();
        owner.addCarDialog = null;
    }
}
