/*
 * On click, it gives the picker the row id and name captured when the row was bound, with the edit
 * flag false, then finishes the picker.
 */
package com.valtenor.carreg;

import android.view.View;

class ManufactNameClickListener implements View.OnClickListener {
    final ManufactViewBinder owner;
    private final int rowId;
    private final String name;

    ManufactNameClickListener(ManufactViewBinder manufactviewbinder, int rowId,
                              String name) {
        owner = manufactviewbinder;
        this.rowId = rowId;
        this.name = name;
    }

    public void onClick(View view) {
        owner.owner.setPickResult(rowId, name, false);
        owner.owner.finish();
    }
}
