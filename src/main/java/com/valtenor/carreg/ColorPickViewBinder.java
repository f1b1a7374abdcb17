package com.valtenor.carreg;

import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

import com.mojauto.R;

/**
 * Paints each color swatch from a color string column.
 */
class ColorPickViewBinder implements SimpleCursorAdapter.ViewBinder {
    final ColorPickAct activity;

    ColorPickViewBinder(ColorPickAct colorpick) {
        activity = colorpick;
    }

    public boolean setViewValue(View view, Cursor cursor, int i) {
        int id = view.getId();
        boolean success = true;
        String sColor;
        int iColor;

        if (id == R.id.rcolor_ivColor) {
            sColor = cursor.getString(i);
            // Throws IllegalArgumentException when the string is not a format Color.parseColor
            // accepts, such as "#RRGGBB".
            iColor = Color.parseColor(sColor);
            ((ImageView) view).setBackgroundColor(iColor);
        } else {
            // Other views get the adapter's default binding.
            success = false;
        }

        return success;
    }
}
