package com.valtenor.carreg;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.mojauto.R;

class FileChooserListener
        implements DialogInterface.OnClickListener
{
    final MainAct owner;

    FileChooserListener(MainAct activity)
    {
        owner = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        // Asks any app handling GET_CONTENT for a file of any type (a backup has no type of its
        // own). The result comes back to the owner under this request code.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        try
        {
            owner.startActivityForResult(intent, 27062015);
        }
        catch (Exception e)
        {
            // No app can take the intent, so a long toast is shown instead.
            Toast.makeText(owner, R.string.error_no_files_manager_app, Toast.LENGTH_LONG).show();
        }
        // The dialog is dismissed whether or not a chooser opened.
        owner.addCarDialog.dismiss();
        owner.addCarDialog = null;
    }
}
