package com.valtenor.carreg;

import android.content.DialogInterface;

class TireEditDiscardListener
        implements DialogInterface.OnClickListener
{
    final TireEditAct owner;

    TireEditDiscardListener(TireEditAct activity)
    {
        owner = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        // Marks the form unchanged before closing it, whichever button was pressed.
        owner.dirty = false;
        owner.finishEditor();
    }
}
