package com.valtenor.carreg;

import android.view.View;
import android.widget.AdapterView;

import com.mojauto.R;

/**
 * Marks the car form as changed when the year or mileage unit selection changes.
 */
class CarInfEditSpinnerListener implements AdapterView.OnItemSelectedListener {
    final CarInfEditAct activity;

    CarInfEditSpinnerListener(CarInfEditAct carinfedit) {
        activity = carinfedit;
    }

    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        // The spinner is the adapter view; view is its selected row. A null view is ignored. Only a
        // selection that differs from the value the form holds counts, so the report the spinners
        // give after each layout or fill does not mark the form changed.
        if ((view != null)
                && (((parent.getId() == R.id.speManufactYear) && (position != activity.yearIndex(activity.manufactYear)))
                || ((parent.getId() == R.id.speMileageUnit) && (position != activity.mileageUnit)))) {
            activity.changed = true;
        }
    }

    public void onNothingSelected(AdapterView parent) {
    }
}
