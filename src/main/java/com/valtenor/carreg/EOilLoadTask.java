/*
 * Loads the newest transaction of type 1591 for the adapter's car in the background and shows it
 * in section 1 (oilViews). onPreExecute sets sectionLoading[1] and shows the loading state.
 * doInBackground fills recordIds[1] and sectionHasNotes[1]. updateViews then copies row fields
 * into text views, a progress bar and a checkbox image, and marks section 1 loaded. Both
 * cancelling and finishing clear sectionLoading[1].
 */
package com.valtenor.carreg;

import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class EOilLoadTask extends AsyncTask<Void, Void, String[]>
{
    final CarTransAdapter owner;

    EOilLoadTask(CarTransAdapter adapter)
    {
        owner = adapter;
    }

    /**
     * runs on the UI thread
     */
    protected void onPreExecute()
    {
        owner.sectionLoading[1] = true;
        owner.setLoadingVisible(true, owner.oilViews);
    }

    /**
     * runs on a background thread
     */
    protected String[] doInBackground(Void... params)
    {
        owner.recordIds[1] = App.getInstance().getDbSession().getLastTransactionId(owner.activity.carId,
                1591);
        String rowData[] = App.getInstance().getDbSession().getTransactionDetails(owner.recordIds[1], true);
        owner.sectionHasNotes[1] = !rowData[4]
                .isEmpty();
        return rowData;
    }

    /**
     * runs on the UI thread
     */
    protected void onCancelled()
    {
        super.onCancelled();
        owner.sectionLoading[1] = false;
        owner.setLoadingVisible(false, owner.oilViews);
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
        if (owner.oilViews != null) {
            if (rowData != null) {
                // During a refresh the adapter is told this step is done, and only when a row came
                // back. This happens before any view is touched.
                if (owner.refreshing) owner.onLoadStepDone();
                // Field 11 is read as an int percentage that drives both the bar and the colour of
                // view 11. A non-numeric value throws here on the UI thread. Field 20 is written
                // to both views 6 and 8 below.
                int percentLeft = Integer.parseInt(rowData[11]);
                ((TextView) owner.oilViews[2])
                        .setText(rowData[21]);
                ((TextView) owner.oilViews[3])
                        .setText(rowData[6]);
                ((TextView) owner.oilViews[4])
                        .setText(rowData[7]);
                ((TextView) owner.oilViews[5])
                        .setText(rowData[3]);
                ((TextView) owner.oilViews[7])
                        .setText(rowData[9]);
                ((TextView) owner.oilViews[6])
                        .setText(rowData[20]);
                ((TextView) owner.oilViews[8])
                        .setText(rowData[20]);
                ((TextView) owner.oilViews[11])
                        .setText(rowData[22]);
                // Above 90 the text turns red, otherwise black: 91 gives red and 90 gives black.
                // Both branches set a colour, so a value that falls back to 90 or below undoes an
                // earlier red.
                if (percentLeft > 90) {
                    ((TextView) owner.oilViews[11])
                            .setTextColor(owner.redColor);
                } else {
                    ((TextView) owner.oilViews[11])
                            .setTextColor(owner.blackColor);
                }
                ((ProgressBar) owner.oilViews[9])
                        .setProgress(percentLeft);
                ((ImageView) owner.oilViews[10])
                        .setImageResource(CarTransAdapter.checkboxDrawable(
                                rowData[13]));
            }
            // As long as the views exist, the loading state is hidden and the section marked
            // loaded even when rowData is null.
            owner.setLoadingVisible(false, owner.oilViews);
            owner.sectionLoaded[1] = true;
        }
        owner.sectionLoading[1] = false;
    }
}
