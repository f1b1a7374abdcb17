package com.valtenor.carreg;

import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

/**
 * Loads the car's transaction cursor off the UI thread, filtered by the flags passed to execute.
 */
class TransCursorLoadTask
        extends AsyncTask<boolean[], Void, Cursor>
{
    final TimeLineAct owner;

    TransCursorLoadTask(TimeLineAct activity)
    {
        owner = activity;
    }

    /**
     * runs on the UI thread
     */
    protected void onPreExecute()
    {
        owner.setLoading(true);
    }

    /**
     * runs on a background thread
     */
    protected Cursor doInBackground(boolean[]... filterFlags)
    {
        boolean[] flags = null;
        try {
            // With no argument, indexing throws, the error is logged and null flags are passed on.
            flags = filterFlags[0];  //filters
        } catch (Exception e) {
            Log.e("CarTimeLine", "transSelect doInBackground Exception : " + e.toString());
        }
        return App.getInstance().getDbSession().queryTransactions(owner.carId, flags);
    }

    /**
     * runs on the UI thread; a cursor the query already gave is closed
     */
    protected void onCancelled(Cursor cursor)
    {
        if (cursor != null)
            cursor.close();
        super.onCancelled(cursor);
        owner.setLoading(false);
    }

    /**
     * runs on the UI thread when doInBackground's work is finished
     */
    protected void onPostExecute(Cursor cursor)
    {
        showCursor(cursor);
    }

    /**
     * runs on the UI thread
     */
    protected void showCursor(Cursor cursor)
    {
        owner.cursor = cursor;
        // Only the first cursor after pending was set is handed to startManagingCursor. The
        // flag is cleared first.
        if (owner.pending)
        {
            owner.pending = false;
            owner.startManagingCursor(owner.cursor);
        }
        // The adapter is bound before the loading indicator turns off.
        owner.setupAdapter();
        owner.setLoading(false);
    }
}
