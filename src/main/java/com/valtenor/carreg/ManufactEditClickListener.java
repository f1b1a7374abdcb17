/*
 * On click, it sets the manufacturer picker's result to this row id with no name and the edit flag
 * true, then finishes the picker.
 */
package com.valtenor.carreg;

import android.view.View;

class ManufactEditClickListener implements View.OnClickListener {
    final ManufactViewBinder owner;
    private final int rowId;

    ManufactEditClickListener(ManufactViewBinder manufactviewbinder, int rowId) {
        owner = manufactviewbinder;
        this.rowId = rowId;
    }

    public void onClick(View view) {
        owner.owner.setPickResult(rowId, null, true);
        owner.owner.finish();
    }
}
