package com.valtenor.carreg;

import android.content.DialogInterface;

class PartEditDiscardListener
        implements DialogInterface.OnClickListener
{
    final PartEditAct owner;

    PartEditDiscardListener(PartEditAct activity)
    {
        owner = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        // Marks the form unchanged before closing it, whichever button was pressed.
        owner.changed = false;
        owner.closeWithAnimation();
    }
}
