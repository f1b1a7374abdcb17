package com.valtenor.carreg;

import android.content.DialogInterface;

class TireEditDeleteListener
        implements DialogInterface.OnClickListener
{
    final TireEditAct owner;

    TireEditDeleteListener(TireEditAct paramTireEditAct)
    {
        owner = paramTireEditAct;
    }

    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        // Any button of the dialog leads to deleteTire, whichever was pressed.
        owner.deleteTire();
    }
}
