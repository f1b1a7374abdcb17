package com.valtenor.carreg;

import android.content.DialogInterface;

class AcEditResetListener
        implements DialogInterface.OnClickListener
{
    final AcEditAct owner;

    AcEditResetListener(AcEditAct paramAcEditAct)
    {
        owner = paramAcEditAct;
    }

    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        // Marks the form unchanged before resetting it.
        owner.changed = false;
        owner.closeScreen();
    }
}
