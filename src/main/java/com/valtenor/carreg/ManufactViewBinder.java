/*
 * Custom binding for manufacturer list rows. For rows whose column 3 is 1, the name view gets a
 * listener that picks the row by id and name. The edit button is shown with a listener that picks
 * it with the edit flag. For other rows the name click is removed and the edit button hidden. The
 * logo is a drawable named by the column value, with a fallback shape. Returning false lets
 * SimpleCursorAdapter do its own binding.
 */
package com.valtenor.carreg;

import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.mojauto.R;

class ManufactViewBinder implements SimpleCursorAdapter.ViewBinder
{
    final ManufactsPickAct owner;

    ManufactViewBinder(ManufactsPickAct manufactspickact)
    {
        owner = manufactspickact;
    }

    public boolean setViewValue(View view, Cursor cursor, int columnIndex)
    {
        // column 3 (isUserMade) marks rows that can be picked by name and edited
        if (cursor.getInt(3) == 1)
        {
            if (view.getId() == R.id.rManuf_tvManufactName)
            {
                String name = cursor.getString(columnIndex);
                int rowId = cursor.getInt(0);
                view.setOnClickListener(new ManufactNameClickListener(this, rowId, name));
                ((TextView)view).setText(name);
                return true;
            }
            if (view.getId() == R.id.rManuf_ibEdit)
            {
                int rowId = cursor.getInt(0);
                view.setOnClickListener(new ManufactEditClickListener(this, rowId));
                view.setVisibility(View.VISIBLE);
                return true;
            }
        }
        // Other rows get the default binding for the name. A row view reused from a user-made
        // row loses its name click and its edit button.
        else if (view.getId() == R.id.rManuf_tvManufactName)
        {
            // There is no return here. Control falls through to the final false, so the adapter's
            // default binding still sets the name text.
            view.setOnClickListener(null);
            view.setClickable(false);
        }
        else if (view.getId() == R.id.rManuf_ibEdit)
        {
            view.setVisibility(View.GONE);
            return true;
        }
        if (view.getId() == R.id.rManuf_ivManufactLogo)
        {
            String logoName = cursor.getString(columnIndex);
            // getIdentifier gives 0 when no drawable has this name. So any positive id is shown,
            // and 0 shows the white corner shape.
            int identifier = App.resources.getIdentifier(logoName, "drawable", owner.getPackageName());
            if (identifier > 0)
                ((ImageView)view).setImageResource(identifier);
            else
                ((ImageView)view).setImageResource(R.drawable.shape_white_corner_bkg);
            return true;
        }
        return false;
    }
}
