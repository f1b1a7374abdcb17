package com.valtenor.carreg;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.mojauto.R;

class FileChooserListener
        implements DialogInterface.OnClickListener
{
    final MainAct owner;

    FileChooserListener(MainAct paramMainAct)
    {
        owner = paramMainAct;
    }

    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        // Asks any app handling GET_CONTENT for a file of any type (a backup has no type of its
        // own). The result comes back to the owner under this request code.
        Intent localIntent = new Intent("android.intent.action.GET_CONTENT");
        localIntent.setType("*/*");
        try
        {
            owner.startActivityForResult(localIntent, 27062015);
        }
        catch (Exception localException)
        {
            // No app can take the intent, so a long toast is shown instead.
            Toast.makeText(owner, R.string.error_no_files_manager_app, 1).show();
        }
        // The dialog is dismissed whether or not a chooser opened.
        owner.addCarDialog.dismiss();
        owner.addCarDialog = null;
    }
}
