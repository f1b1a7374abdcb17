package com.valtenor.carreg;

import android.content.DialogInterface;

class PartEditDeleteListener
        implements DialogInterface.OnClickListener
{
    final PartEditAct owner;

    PartEditDeleteListener(PartEditAct activity)
    {
        owner = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        // Any button of the dialog leads to deletePart. Which button was pressed is ignored.
        owner.deletePart();
    }
}
