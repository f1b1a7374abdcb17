/*
 * Binds a color list row by painting its swatch view from a color string in the cursor; any other
 * view returns false, so SimpleCursorAdapter binds it itself.
 */
package com.valtenor.carreg;

import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.SimpleCursorAdapter;

import com.mojauto.R;

class ColorPickViewBinder implements SimpleCursorAdapter.ViewBinder {
    final ColorPickAct activity;

    ColorPickViewBinder(ColorPickAct colorpick) {
        activity = colorpick;
    }

    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        int id = view.getId();
        boolean success = true;
        String sColor;
        int iColor;

        if (id == R.id.rcolor_ivColor) {
            sColor = cursor.getString(columnIndex);
            // parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException on a string it can't read.
            iColor = Color.parseColor(sColor);
            view.setBackgroundColor(iColor);
        } else {
            success = false;
        }

        return success;
    }
}
