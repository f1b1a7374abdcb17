/*
 * Reads the vehicle summary for the activity's current car off the UI thread and fills the main
 * screen's header with it. The loading view is shown before the query and hidden afterwards. The
 * activity's loadTask reference is cleared both on finish and on cancel. A non-null result is also
 * kept in the static MainAct.groupTitles.
 */
package com.valtenor.carreg;

import android.os.AsyncTask;
import android.view.View;

class MainHeaderLoadTask extends AsyncTask<Void, Void, String[]>
{
    final MainAct owner;

    MainHeaderLoadTask(MainAct activity)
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
    protected String[] doInBackground(Void... params)
    {
        return App.getInstance().getDbSession().getVehicleSummary(owner.carId);
    }

    /**
     * runs on the UI thread
     */
    protected void onCancelled()
    {
        owner.loadTask = null;
        owner.loadingView.setVisibility(View.GONE);
        super.onCancelled();
    }

    /**
     * runs on the UI thread when doInBackground's work is finished
     */
    protected void onPostExecute(String[] values)
    {
        updateHeader(values);
    }

    /**
     * runs on the UI thread
     */
    protected void updateHeader(String[] values)
    {
        owner.loadTask = null;
        if (values != null) {
            MainAct.groupTitles = values;
            owner.carNameText.setText(values[1]);
            owner.manufactText.setText(values[2]);
            // Fields 3 and 4 must be numeric strings. Field 3 is used as a drawable resource id
            // and field 4 as the colour of both colour views.
            owner.logoImage.setImageResource(Integer.parseInt(values[3]));
            int color = Integer.parseInt(values[4]);
            owner.colorLabelImage.setBackgroundColor(color);
            owner.carColorImage.setBackgroundColor(color);
            owner.modelText.setText(values[5]);
            owner.yearText.setText(values[6]);
        }
        // A finished load leaves the loading view INVISIBLE, while a cancelled one sets it GONE.
        owner.loadingView.setVisibility(View.INVISIBLE);
    }
}
