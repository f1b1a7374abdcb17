/*
 * Dialog handler that deletes the note's image file. It shows the given toast only when the delete
 * succeeded and refreshes the image buttons either way.
 */
package com.valtenor.carreg;

import android.content.DialogInterface;
import android.widget.Toast;

class NoteDeleteListener
        implements DialogInterface.OnClickListener
{
    final NoteEditAct owner;
    private final Toast toast;

    NoteDeleteListener(NoteEditAct activity, Toast toast)
    {
        owner = activity;
        this.toast = toast;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        if (owner.imageFile.delete()) {
            toast.show();
        }
        owner.updateImageButtons();
    }
}
