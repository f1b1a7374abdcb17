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

    public void onItemSelected(AdapterView adapterview, View view, int i, long l) {
        // A null view is ignored, and selections reported for other views leave dataChanged as it
        // is.
        if ((view != null)
                && ((view.getId() == R.id.speManufactYear) || (view.getId() == R.id.speMileageUnit))) {
            activity.changed = true;
        }
    }

    public void onNothingSelected(AdapterView adapterview) {
    }
}
