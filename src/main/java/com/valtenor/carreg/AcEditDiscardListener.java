package com.valtenor.carreg;

import android.content.DialogInterface;

class AcEditDiscardListener
        implements DialogInterface.OnClickListener
{
    final AcEditAct owner;

    AcEditDiscardListener(AcEditAct paramAcEditAct)
    {
        owner = paramAcEditAct;
    }

    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        // Marks the form unchanged before closing it.
        owner.changed = false;
        owner.closeScreen();
    }
}
