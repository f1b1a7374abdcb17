/*
 * Loads the newest transaction of type 1596 for the adapter's car off the UI thread and shows it
 * in section 7 (partViews). onPreExecute sets sectionLoading[7] and shows the loading state.
 * doInBackground stores recordIds[7] and sectionHasNotes[7]. updateViews writes row fields 21, 6,
 * 3, 20 and 23 into views 2 to 6 and marks section 7 loaded. Both cancelling and finishing clear
 * sectionLoading[7].
 */
package com.valtenor.carreg;

import android.os.AsyncTask;
import android.widget.TextView;

class PartLoadTask extends AsyncTask<Void, Void, String[]>
{
    final CarTransAdapter owner;

    PartLoadTask(CarTransAdapter adapter)
    {
        owner = adapter;
    }

    /**
     * runs on the UI thread
     */
    protected void onPreExecute()
    {
        owner.sectionLoading[7] = true;
        owner.setLoadingVisible(true, owner.partViews);
    }

    /**
     * runs on a background thread
     */
    protected String[] doInBackground(Void... params)
    {
        owner.recordIds[7] = App.getInstance().getDbSession().getLastTransactionId(owner.activity.carId,
                1596);
        String rowData[] = App.getInstance().getDbSession().getTransactionDetails(owner.recordIds[7], true);
        owner.sectionHasNotes[7] = !rowData[4].isEmpty();
        return rowData;
    }

    /**
     * runs on the UI thread
     */
    protected void onCancelled()
    {
        super.onCancelled();
        owner.setLoadingVisible(false, owner.partViews);
        owner.sectionLoading[7] = false;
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
        // If the adapter holds no views, nothing is drawn and section 7 is not marked loaded. Its
        // loading flag is still cleared afterwards.
        if (owner.partViews != null) {
            if (rowData != null) {
                ((TextView) owner.partViews[2])
                        .setText(rowData[21]);
                ((TextView) owner.partViews[3])
                        .setText(rowData[6]);
                ((TextView) owner.partViews[4])
                        .setText(rowData[3]);
                ((TextView) owner.partViews[5])
                        .setText(rowData[20]);
                ((TextView) owner.partViews[6])
                        .setText(rowData[23]);
            }
            owner.setLoadingVisible(false, owner.partViews);
            owner.sectionLoaded[7] = true;
        }
        owner.sectionLoading[7] = false;
    }
}
