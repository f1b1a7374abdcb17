/*
 * Discard-dialog button handler that clears its AcEditAct's changed flag and then calls its
 * closeScreen.
 */
package com.valtenor.carreg;

import android.content.DialogInterface;

class AcEditDiscardListener
        implements DialogInterface.OnClickListener
{
    final AcEditAct owner;

    AcEditDiscardListener(AcEditAct activity)
    {
        owner = activity;
    }

    /**
     * Both parameters are ignored, so any button wired to this listener discards.
     */
    public void onClick(DialogInterface dialog, int which)
    {
        // Marks the form unchanged before closing it.
        owner.changed = false;
        owner.closeScreen();
    }
}
