/*
 * Loads one vehicle's record for the car edit screen off the UI thread and hands it to the
 * activity. doInBackground runs loadCarData, which reads the vehicle named by activity.vehicleId
 * and copies each value into the activity's fields. onPostExecute then runs onCarLoaded on the UI
 * thread to fill the form. The task shares state only through the activity: setLoading is raised
 * in onPreExecute and lowered after a finish or a cancel, and loadTask is cleared in both paths so
 * the activity can tell that no load is running.
 */
package com.valtenor.carreg;

import android.os.AsyncTask;

class CarInfLoadTask extends AsyncTask {
    final CarInfEditAct activity;

    CarInfLoadTask(CarInfEditAct carinfedit) {
        activity = carinfedit;
    }

    /**
     * Runs on the background thread, so the fields written here are only read by the UI after
     * onPostExecute.
     */
    protected Void loadCarData(Void[] params) {

        activity.carBundle = App.getInstance().getDbSession().getVehicleBundle(activity.vehicleId);

        // A null bundle leaves every field with its previous value. Keys read with a default of -1
        // use it to mean "not set". The other getInt calls fall back to Bundle's 0 and getString
        // to null when a key is absent.
        if (activity.carBundle != null) {
            activity.carName = activity.carBundle.getString("carName_key");                    // carName
            activity.manufactId = activity.carBundle.getInt("manufact_id", -1);                // manufact_id
            activity.carModel = activity.carBundle.getString("carModel_key");                  // carModel
            activity.manufactYear = activity.carBundle.getInt("manufactYear_key");             // manufactYear_id
            activity.colorId = activity.carBundle.getInt("color_id");                          // color_id
            activity.mileageUnit = activity.carBundle.getInt("mileageUnit_key");               // mileageUnit
            activity.plateCode = activity.carBundle.getString("plateCode_key");                // plateCode
            activity.plateState = activity.carBundle.getString("plateState_key");              // plateState
            activity.plateCountry = activity.carBundle.getString("plateCountry_key");          // plateCountry
            activity.regDay = activity.carBundle.getInt("registDay_key", -1);               // registDay_id
            activity.regMonth = activity.carBundle.getInt("registMonth_key", -1);           // registMonth_id
            activity.insuDay = activity.carBundle.getInt("insuranceDay_key", -1);         // insuranceDay_id
            activity.insuMonth = activity.carBundle.getInt("insuranceMonth_key", -1);     // insuranceMonth_id
            activity.regNumber = activity.carBundle.getString("registNumber_key");          // registNumber
            activity.vin = activity.carBundle.getString("carVIN_key");                      // carVIN
            activity.manufactName = activity.carBundle.getString("mnfName_key");                    // mnfName
            activity.colorName = activity.carBundle.getString("colorName_key");                // colorName
            activity.savedNote = activity.carBundle.getString("note_key");                          // note
        }

        // The result is ignored, because onCarLoaded reads the activity fields instead.
        return null;    // fake return.
    }

    protected void onCarLoaded(Void aVoid) {
        activity.loadTask = null;
        activity.fillViews();
        activity.updateNoteIcon(activity.savedNote);
        // Cleared after fillViews, so the freshly loaded form starts unchanged even if listeners
        // fired while it was being filled.
        activity.changed = false;
        activity.setLoading(false);
    }

    protected Object doInBackground(Object[] params) {
        return loadCarData((Void[])params);
    }

    protected void onCancelled() {
        activity.loadTask = null;
        activity.setLoading(false);
        super.onCancelled();
    }

    protected void onPostExecute(Object result) {
        onCarLoaded((Void)result);
    }

    protected void onPreExecute() {
        activity.setLoading(true);
    }
}
