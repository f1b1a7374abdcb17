package com.valtenor.carreg;

import android.content.DialogInterface;

class PartEditDiscardListener
        implements DialogInterface.OnClickListener
{
    final PartEditAct owner;

    PartEditDiscardListener(PartEditAct paramPartEditAct)
    {
        owner = paramPartEditAct;
    }

    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        // Marks the form unchanged before closing it, whichever button was pressed.
        owner.changed = false;
        owner.closeWithAnimation();
    }
}
