/*
 * Loads a vehicle's summary off the UI thread and fills the car manager header with it.
 * loadCarHeader fetches a string array for activity.carId, and showCarHeader places its entries
 * into the header views. headerTask is cleared on both finish and cancel.
 */
package com.valtenor.carreg;

import android.os.AsyncTask;
import android.view.View;

class CarManagerHeaderTask extends AsyncTask {
    final CarManagerAct activity;

    CarManagerHeaderTask(CarManagerAct carmanager) {
        activity = carmanager;
    }

    protected void showCarHeader(String[] values) {
        activity.headerTask = null;

        // Index 0 is not used here. Entries 3 and 4 must be decimal integers, a drawable resource
        // id and a packed color, or parseInt throws NumberFormatException. A null array leaves the
        // header as it was.
        if (values != null) {
            activity.headerNameText.setText(values[1]);
            activity.headerModelText.setText(values[2]);
            activity.headerLogoImage.setImageResource(Integer.parseInt(values[3]));
            int color = Integer.parseInt(values[4]);
            activity.headerColorView.setBackgroundColor(color);
            activity.headerColorBar.setBackgroundColor(color);
            activity.headerPlateText.setText(values[5]);
            activity.headerExtraText.setText(values[6]);
        }

        activity.headerProgress.setVisibility(View.INVISIBLE);
    }

    protected String[] loadCarHeader(Void[] params) {
        return App.getInstance().getDbSession().getVehicleSummary(activity.carId);
    }

    protected Object doInBackground(Object[] params) {
        return loadCarHeader((Void[])params);
    }

    protected void onCancelled() {
        activity.headerTask = null;
        // INVISIBLE after a finish keeps the indicator's space in the layout, while GONE here
        // removes it.
        activity.headerProgress.setVisibility(View.GONE);
        super.onCancelled();
    }

    protected void onPostExecute(Object result) {
        showCarHeader((String[])result);
    }

    protected void onPreExecute() {
        activity.headerProgress.setVisibility(View.VISIBLE);
    }
}
