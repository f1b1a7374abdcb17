package com.valtenor.carreg;

import android.content.DialogInterface;

class TireEditDeleteListener
        implements DialogInterface.OnClickListener
{
    final TireEditAct owner;

    TireEditDeleteListener(TireEditAct activity)
    {
        owner = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        // Any button of the dialog leads to deleteTire, whichever was pressed.
        owner.deleteTire();
    }
}
