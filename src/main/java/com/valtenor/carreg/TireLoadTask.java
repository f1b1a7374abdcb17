/*
 * Loads the newest transaction of type 1595 for the adapter's car in the background and shows it
 * in section 5 (tireViews). onPreExecute sets sectionLoading[5] and shows the loading state.
 * doInBackground fills recordIds[5] and sectionHasNotes[5]. updateViews copies row fields into
 * text views and a progress bar, then marks section 5 loaded. Cancelling and finishing both clear
 * sectionLoading[5].
 */
package com.valtenor.carreg;

import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

class TireLoadTask extends AsyncTask<Void, Void, String[]>
{
    final CarTransAdapter owner;

    TireLoadTask(CarTransAdapter adapter)
    {
        owner = adapter;
    }

    /**
     * runs on the UI thread
     */
    protected void onPreExecute()
    {
        owner.sectionLoading[5] = true;
        owner.setLoadingVisible(true, owner.tireViews);
    }

    /**
     * runs on a background thread
     */
    protected String[] doInBackground(Void... params)
    {
        owner.recordIds[5] = App.getInstance().getDbSession().getLastTransactionId(owner.activity.carId,
                1595);
        String rowData[] = App.getInstance().getDbSession().getTransactionDetails(owner.recordIds[5], true);
        owner.sectionHasNotes[5] = !rowData[4]
                .isEmpty();
        return rowData;
    }

    /**
     * runs on the UI thread
     */
    protected void onCancelled()
    {
        super.onCancelled();
        owner.setLoadingVisible(false, owner.tireViews);
        owner.sectionLoading[5] = false;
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
    protected void updateViews(String rowData[])
    {
        if (owner.tireViews != null) {
            if (rowData != null) {
                // During a refresh the adapter is told this step is done, only when a row came
                // back, and before any view changes.
                if (owner.refreshing) owner.onLoadStepDone();
                // Field 11 is parsed as an int percentage that sets the bar and the colour of view
                // 10. A non-numeric value throws here on the UI thread. Field 20 goes to both
                // views 6 and 8.
                int percentLeft = Integer.parseInt(rowData[11]);
                ((TextView) owner.tireViews[2])
                        .setText(rowData[21]);
                ((TextView) owner.tireViews[3])
                        .setText(rowData[6]);
                ((TextView) owner.tireViews[4])
                        .setText(rowData[7]);
                ((TextView) owner.tireViews[5])
                        .setText(rowData[3]);
                ((TextView) owner.tireViews[7])
                        .setText(rowData[9]);
                ((TextView) owner.tireViews[6])
                        .setText(rowData[20]);
                ((TextView) owner.tireViews[8])
                        .setText(rowData[20]);
                ((TextView) owner.tireViews[10])
                        .setText(rowData[22]);
                // Above 90 the text is red, otherwise black: 95 gives red and 90 gives black. Both
                // branches set the colour, so a later value of 90 or below clears an earlier red.
                if (percentLeft > 90) {
                    ((TextView) owner.tireViews[10])
                            .setTextColor(owner.redColor);
                } else {
                    ((TextView) owner.tireViews[10])
                            .setTextColor(owner.blackColor);
                }
                ((ProgressBar) owner.tireViews[9])
                        .setProgress(percentLeft);
            }
            // When the views exist, the loading state is hidden and the section marked loaded even
            // for a null row.
            owner.setLoadingVisible(false, owner.tireViews);
            owner.sectionLoaded[5] = true;
        }
        owner.sectionLoading[5] = false;
    }
}
