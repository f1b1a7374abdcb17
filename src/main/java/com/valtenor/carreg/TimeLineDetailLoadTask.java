package com.valtenor.carreg;

import android.os.AsyncTask;
import android.view.View;

class TimeLineDetailLoadTask
        extends AsyncTask<Integer, Void, String[]>
{
    final TimeLineAct owner;

    TimeLineDetailLoadTask(TimeLineAct activity)
    {
        owner = activity;
    }

    /**
     * runs on the UI thread
     */
    protected void onPreExecute()
    {
        owner.loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * runs on a background thread
     */
    protected String[] doInBackground(Integer... recId)
    {
        // Only the first argument is used, as the id for getVehicleSummary. Calling execute without one
        // throws.
        return App.getInstance().getDbSession().getVehicleSummary(recId[0].intValue());
    }

    /**
     * runs on the UI thread
     */
    protected void onCancelled()
    {
        super.onCancelled();
        owner.loadingView.setVisibility(View.INVISIBLE);
    }

    /**
     * runs on the UI thread when doInBackground's work is finished
     */
    protected void onPostExecute(String[] rowData)
    {
        showDetails(rowData);
    }

    /**
     * runs on the UI thread
     */
    protected void showDetails(String[] rowData)
    {
        // The loading view hides first. A null row is passed on to owner.showCarHeader unchecked.
        owner.loadingView.setVisibility(View.INVISIBLE);
        owner.showCarHeader(rowData);
    }
}
