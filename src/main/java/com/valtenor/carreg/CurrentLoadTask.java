/*
 * Loads the newest transaction of type 28014 for the adapter's car off the UI thread and shows it
 * in section 0 (currentViews). onPreExecute sets sectionLoading[0] and shows the loading state.
 * doInBackground stores recordIds[0], sectionHasNotes[0] and typeCodes[0] in the adapter.
 * updateViews then copies three row fields into the views and marks section 0 loaded. Both
 * cancelling and finishing clear sectionLoading[0].
 */
package com.valtenor.carreg;

import android.os.AsyncTask;
import android.widget.TextView;

class CurrentLoadTask extends AsyncTask<Void, Void, String[]>
{
    final CarTransAdapter owner;

    CurrentLoadTask(CarTransAdapter adapter)
    {
        owner = adapter;
    }

    /**
     * runs on the UI thread
     */
    protected void onPreExecute()
    {
        owner.sectionLoading[0] = true;
        owner.setLoadingVisible(true, owner.currentViews);
    }

    /**
     * runs on a background thread
     */
    protected String[] doInBackground(Void... params)
    {
        owner.recordIds[0] = App.getInstance().getDbSession().getLastTransactionId(owner.activity.carId,
                28014);
        String rowData[] = App.getInstance().getDbSession().getTransactionDetails(owner.recordIds[0], true);
        owner.sectionHasNotes[0] = !rowData[4].isEmpty();
        // A type field of "-1" falls back to 28014, the code the record was looked up with. Any
        // other value must parse as an int, or the background work throws.
        if (rowData[1].equals("-1"))
            owner.typeCodes[0] = 28014;
        else
            owner.typeCodes[0] = Integer.parseInt(rowData[1]);
        return rowData;
    }

    /**
     * runs on the UI thread
     */
    protected void onCancelled()
    {
        super.onCancelled();
        owner.setLoadingVisible(false, owner.currentViews);
        owner.sectionLoading[0] = false;
    }

    /**
     * runs on the UI thread when doInBackground's work is finished
     */
    protected void onPostExecute(String[] rowData)
    {
        updateViews(rowData);
    }

    /**
     * runs on the UI thread
     */
    protected void updateViews(String[] rowData)
    {
        // With no views held by the adapter, nothing is drawn and section 0 is not marked loaded,
        // but its loading flag is still cleared below.
        if (owner.currentViews != null) {
            if (rowData != null) {
                ((TextView) owner.currentViews[2]).setText(rowData[3]);
                ((TextView) owner.currentViews[3]).setText(rowData[20]);
                ((TextView) owner.currentViews[4]).setText(rowData[21]);
            }
            owner.setLoadingVisible(false, owner.currentViews);
            owner.sectionLoaded[0] = true;
        }
        owner.sectionLoading[0] = false;
    }
}
