package com.valtenor.carreg;

import android.content.DialogInterface;

class TireEditResetListener
        implements DialogInterface.OnClickListener
{
    final TireEditAct owner;

    TireEditResetListener(TireEditAct paramTireEditAct)
    {
        owner = paramTireEditAct;
    }

    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        // Marks the form unchanged before resetting it, whichever button was pressed.
        owner.dirty = false;
        owner.finishEditor();
    }
}
