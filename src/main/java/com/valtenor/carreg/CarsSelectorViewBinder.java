/*
 * Binds car list rows from a cursor: a logo looked up by drawable name, a color swatch, and an
 * arrow shown only on the activity's current car. Returning false for any other view lets
 * SimpleCursorAdapter apply its default binding.
 */
package com.valtenor.carreg;

import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

import com.mojauto.R;

class CarsSelectorViewBinder implements SimpleCursorAdapter.ViewBinder {
    final CarsSelectorAct activity;

    CarsSelectorViewBinder(CarsSelectorAct carsselector) {
        activity = carsselector;
    }

    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        int id = view.getId();
        boolean success = true;

        if (id == R.id.carHead_ivLogo) {
            String sLogoName = cursor.getString(columnIndex);
            // getIdentifier returns 0 when no drawable has that name, so the fallback shape is
            // shown instead.
            int iResId = App.resources.getIdentifier(sLogoName, "drawable", activity.getPackageName());
            if (iResId > 0) {
                ((ImageView) view).setImageResource(iResId);
            } else {
                ((ImageView) view).setImageResource(R.drawable.shape_white_corner_bkg);
            }
        } else if (id == R.id.carHead_ivColorLable) {
            int iColor = cursor.getInt(columnIndex);
            view.setBackgroundColor(iColor);
        } else if (id == R.id.carHead_ivArrow) {
            int iCarId = cursor.getInt(columnIndex);
            // Only the row whose id matches currentCarId shows the arrow; GONE hides it on the
            // others without reserving space.
            if (activity.currentCarId == iCarId) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        } else {
            success = false;
        }

        return success;
    }
}
