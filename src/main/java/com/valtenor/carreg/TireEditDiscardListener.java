package com.valtenor.carreg;

import android.content.DialogInterface;

class TireEditDiscardListener
        implements DialogInterface.OnClickListener
{
    final TireEditAct owner;

    TireEditDiscardListener(TireEditAct paramTireEditAct)
    {
        owner = paramTireEditAct;
    }

    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        // Marks the form unchanged before closing it, whichever button was pressed.
        owner.dirty = false;
        owner.finishEditor();
    }
}
