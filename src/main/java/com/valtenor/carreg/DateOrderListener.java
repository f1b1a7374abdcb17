/*
 * Sets the editor's dayFirst flag from the checked radio id: the day-first button sets it true,
 * the month-first button sets it false, and any other id leaves it unchanged.
 */
package com.valtenor.carreg;

import android.widget.RadioGroup;

import com.mojauto.R;

/**
 * Keeps DateMenuAct's dayFirst in step with the checked order button.
 */
class DateOrderListener implements RadioGroup.OnCheckedChangeListener {
    final DateMenuAct activity;

    DateOrderListener(DateMenuAct datemenu) {
        activity = datemenu;
    }

    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rbDayFirst)
            activity.dayFirst = true;
        else if (checkedId == R.id.rbMonthFirst)
            activity.dayFirst = false;
    }
}
