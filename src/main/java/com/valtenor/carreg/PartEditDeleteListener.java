package com.valtenor.carreg;

import android.content.DialogInterface;

class PartEditDeleteListener
        implements DialogInterface.OnClickListener
{
    final PartEditAct owner;

    PartEditDeleteListener(PartEditAct paramPartEditAct)
    {
        owner = paramPartEditAct;
    }

    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        // Any button of the dialog leads to deletePart. Which button was pressed is ignored.
        owner.deletePart();
    }
}
