package com.valtenor.carreg;

import android.content.DialogInterface;

class TireEditFinishListener
        implements DialogInterface.OnClickListener
{
    final TireEditAct owner;

    TireEditFinishListener(TireEditAct paramTireEditAct)
    {
        owner = paramTireEditAct;
    }

    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        // Any button of the dialog leads to finishEdit, whichever was pressed.
        owner.deleteTire();
    }
}
