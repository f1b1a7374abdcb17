package com.valtenor.carreg;

import android.content.DialogInterface;

class PartEditResetListener
        implements DialogInterface.OnClickListener
{
    final PartEditAct owner;

    PartEditResetListener(PartEditAct paramPartEditAct)
    {
        owner = paramPartEditAct;
    }

    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        // Marks the form unchanged before resetting it, whichever button was pressed.
        owner.changed = false;
        owner.closeWithAnimation();
    }
}
