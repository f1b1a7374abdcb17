/*
 * Loads the newest transaction of type 7015 for the adapter's car off the UI thread and shows it
 * in section 4 (gbViews). onPreExecute sets sectionLoading[4] and shows the loading state.
 * doInBackground stores recordIds[4] and sectionHasNotes[4]. updateViews writes row fields 21, 3,
 * 20 and 17 into views 2 to 5 and marks section 4 loaded. Cancelling and finishing both clear
 * sectionLoading[4].
 */
package com.valtenor.carreg;

import android.os.AsyncTask;
import android.widget.TextView;

class GBLoadTask extends AsyncTask<Void, Void, String[]>
{
    final CarTransAdapter owner;

    GBLoadTask(CarTransAdapter adapter)
    {
        owner = adapter;
    }

    /**
     * runs on the UI thread
     */
    protected void onPreExecute()
    {
        owner.sectionLoading[4] = true;
        owner.setLoadingVisible(true, owner.gbViews);
    }

    /**
     * runs on a background thread
     */
    protected String[] doInBackground(Void... params)
    {
        owner.recordIds[4] = App.getInstance().getDbSession().getLastTransactionId(owner.activity.carId,
                7015);
        String rowData[] = App.getInstance().getDbSession().getTransactionDetails(owner.recordIds[4], true);
        owner.sectionHasNotes[4] = !rowData[4]
                .isEmpty();
        return rowData;
    }

    /**
     * runs on the UI thread
     */
    protected void onCancelled()
    {
        super.onCancelled();
        owner.setLoadingVisible(false, owner.gbViews);
        owner.sectionLoading[4] = false;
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
        // Without views nothing is drawn and section 4 stays not loaded, but its loading flag is
        // still cleared.
        if (owner.gbViews != null) {
            if (rowData != null) {
                ((TextView) owner.gbViews[2])
                        .setText(rowData[21]);
                ((TextView) owner.gbViews[3])
                        .setText(rowData[3]);
                ((TextView) owner.gbViews[4])
                        .setText(rowData[20]);
                ((TextView) owner.gbViews[5])
                        .setText(rowData[17]);
            }
            owner.setLoadingVisible(false, owner.gbViews);
            owner.sectionLoaded[4] = true;
        }
        owner.sectionLoading[4] = false;
    }
}
