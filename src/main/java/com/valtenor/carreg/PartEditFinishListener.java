package com.valtenor.carreg;

import android.content.DialogInterface;

class PartEditFinishListener
        implements DialogInterface.OnClickListener
{
    final PartEditAct owner;

    PartEditFinishListener(PartEditAct paramPartEditAct)
    {
        owner = paramPartEditAct;
    }

    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        // Any button of the dialog leads to finishEdit. Which button was pressed is ignored.
        owner.deletePart();
    }
}
