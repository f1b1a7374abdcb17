package com.valtenor.carreg;

import android.view.View;

/**
 * The Set button of DateMenuAct stores the chosen order.
 */
class DateMenuClickListener implements View.OnClickListener {
    final DateMenuAct activity;

    DateMenuClickListener(DateMenuAct datemenu) {
        activity = datemenu;
    }

    public void onClick(View view) {
        activity.saveFormat();
    }
}
