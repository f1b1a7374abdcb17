/*
 * Loads a vehicle's details for the car manager screen and shows them as read-only text.
 * loadCarDetails runs on the background thread and reads the record for activity.carId into the
 * activity's fields, or resets them when there is none. showCarDetails then runs on the UI thread
 * and writes each field into its text view. hasCarData, set during the load, later decides whether
 * the edit and note buttons are enabled. The progress indicator is shown in onPreExecute and
 * hidden on finish or cancel, and detailsTask is cleared in both paths.
 */
package com.valtenor.carreg;

import android.os.AsyncTask;
import android.os.Bundle;

import com.mojauto.R;

class CarManagerDetailsTask extends AsyncTask {
    final CarManagerAct activity;

    CarManagerDetailsTask(CarManagerAct carmanager) {
        activity = carmanager;
    }

    /**
     * Runs off the UI thread; the fields it writes are read by showCarDetails once the task
     * finishes.
     */
    protected Void loadCarDetails(Void[] params) {

        Bundle bundle = App.getInstance().getDbSession().getVehicleBundle(activity.carId);

        if (bundle != null) {
            activity.hasCarData = true;
            activity.carName = bundle.getString("carName_key");
            activity.carModel = bundle.getString("carModel_key");
            // These two reads have no default, so a missing key gives 0; a mileageUnit of 0 later
            // shows the km symbol.
            activity.manufactYear = bundle.getInt("manufactYear_key");
            activity.mileageUnit = bundle.getInt("mileageUnit_key");
            activity.plateCode = bundle.getString("plateCode_key");
            activity.plateState = bundle.getString("plateState_key");
            activity.plateCountry = bundle.getString("plateCountry_key");
            activity.registDay = bundle.getInt("registDay_key", -1);
            activity.registMonth = bundle.getInt("registMonth_key", -1);
            activity.insuranceDay = bundle.getInt("insuranceDay_key", -1);
            activity.insuranceMonth = bundle.getInt("insuranceMonth_key", -1);
            activity.registNumber = bundle.getString("registNumber_key");
            activity.carVin = bundle.getString("carVIN_key");
            activity.mnfName = bundle.getString("mnfName_key");
            activity.colorName = bundle.getString("colorName_key");
            activity.note = bundle.getString("note_key");

            // plateRegion joins what is known of state and country. State "CA" with country "USA"
            // gives "CA - USA", either one alone gives just that one, and neither leaves null.
            activity.plateRegion = null;
            if (activity.plateState != null) {                                   // plate state known
                activity.plateRegion = activity.plateState;
                if (activity.plateCountry != null) {                             // plate country known
                    activity.plateRegion = activity.plateRegion.concat(" - ").concat(activity.plateCountry);       // concat carState and carCountry
                }
            } else {
                if (activity.plateCountry != null) {                             // plate country known
                    activity.plateRegion = activity.plateCountry;                // set carPlateCntry only
                }
            }
        } else {
            // With no record every shown value is reset, so a previous car's data is not left on
            // screen. The -1 sends the year, date and unit checks in showCarDetails to their blank
            // branches.
            activity.hasCarData = false;
            activity.carName = activity.carModel = activity.mnfName = activity.colorName = activity.plateCode
                    = activity.plateState = activity.plateCountry = activity.registNumber = activity.carVin
                    = activity.plateRegion = null;
            activity.manufactYear = activity.mileageUnit = activity.registDay = activity.registMonth
                    = activity.insuranceDay = activity.insuranceMonth = -1;
        }

        return null;    // fake return.
    }

    protected void showCarDetails(Void aVoid) {
        // Dropping the reference tells the activity that no details load is running.
        activity.detailsTask = null;

        // A missing value is written as a single space rather than skipped, so every view is
        // overwritten on each run.
        if (activity.carName != null) {
            activity.carNameText.setText(activity.carName);
        } else {
            activity.carNameText.setText(" ");
        }

        if (activity.mnfName != null) {
            activity.mnfNameText.setText(activity.mnfName);
        } else {
            activity.mnfNameText.setText(" ");
        }

        if (activity.carModel != null) {
            activity.carModelText.setText(activity.carModel);
        } else {
            activity.carModelText.setText(" ");
        }

        if (activity.manufactYear != -1) {
            activity.manufactYearText.setText(String.valueOf(activity.manufactYear));
        } else {
            activity.manufactYearText.setText(" ");
        }

        if (activity.colorName != null) {
            activity.colorNameText.setText(activity.colorName);
        } else {
            activity.colorNameText.setText(" ");
        }

        if (activity.plateCode != null) {
            activity.plateCodeText.setText(activity.plateCode);
        } else {
            activity.plateCodeText.setText(" ");
        }

        if (activity.plateRegion != null) {
            activity.plateRegionText.setText(activity.plateRegion);
        } else {
            activity.plateRegionText.setText(" ");
        }

        if (activity.registNumber != null) {
            activity.registNumberText.setText(activity.registNumber);
        } else {
            activity.registNumberText.setText(" ");
        }

        if (activity.carVin != null) {
            activity.carVinText.setText(activity.carVin);
        } else {
            activity.carVinText.setText(" ");
        }

        boolean dayFirst = App.getInstance().isDayFirst();
        // A date is shown only when both parts are positive, so the -1 default blanks it. dayFirst
        // picks the order: day 5 and month 3 give "5/3", or else "3/5".
        if ((activity.registMonth > 0) && (activity.registDay > 0)) {
            if (dayFirst) {
                activity.registDateText.setText(String.valueOf(activity.registDay) + "/" + String.valueOf(activity.registMonth));
            } else {
                activity.registDateText.setText(String.valueOf(activity.registMonth) + "/" + String.valueOf(activity.registDay));
            }
        } else {
            activity.registDateText.setText(" ");
        }

        if ((activity.insuranceMonth > 0) && (activity.insuranceDay > 0)) {
            if (dayFirst) {
                activity.insuranceDateText.setText(String.valueOf(activity.insuranceDay) + "/" + String.valueOf(activity.insuranceMonth));
            } else {
                activity.insuranceDateText.setText(String.valueOf(activity.insuranceMonth) + "/" + String.valueOf(activity.insuranceDay));
            }
        } else {
            activity.insuranceDateText.setText(" ");
        }

        // 1 shows the mile symbol and 0 the km symbol; any other value, such as the -1 reset,
        // shows a blank.
        if (activity.mileageUnit == 1) {
            activity.mileageUnitText.setText(R.string.symb_mile);
        } else if (activity.mileageUnit == 0) {
            activity.mileageUnitText.setText(R.string.symb_km);
        } else {
            activity.mileageUnitText.setText(" ");
        }

        // enable or disable EDIT HEADER and NOTE HEADER buttons
        if (activity.hasCarData) {
            activity.editButton.setEnabled(true);
            activity.noteButton.setEnabled(true);
            // The note button's background marks whether a non-empty note exists, and isArabic
            // picks the right or left variant.
            if ((activity.note != null) && !activity.note.isEmpty()) {
                if (App.getInstance().isArabic()) {
                    activity.noteButton.setBackgroundResource(R.drawable.selector_note_asterix_right);
                } else {
                    activity.noteButton.setBackgroundResource(R.drawable.selector_note_asterix_left);
                }
            } else {
                if (App.getInstance().isArabic()) {
                    activity.noteButton.setBackgroundResource(R.drawable.selector_button_note_right);
                } else {
                    activity.noteButton.setBackgroundResource(R.drawable.selector_button_note_left);
                }
            }
        } else {
            // Without data only the buttons are disabled; the note button's background is left as
            // it was.
            activity.editButton.setEnabled(false);
            activity.noteButton.setEnabled(false);
        }

        // Hides the indicator that onPreExecute showed.
        activity.showProgress(false);

    }

    protected Object doInBackground(Object[] params) {
        return loadCarDetails((Void[]) params);
    }

    protected void onCancelled() {
        activity.detailsTask = null;
        activity.showProgress(false);
        super.onCancelled();
    }

    protected void onPostExecute(Object aVoid) {
        showCarDetails((Void) aVoid);
    }

    protected void onPreExecute() {
        activity.showProgress(true);
    }
}
