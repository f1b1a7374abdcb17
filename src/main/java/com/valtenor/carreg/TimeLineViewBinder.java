/*
 * Binds timeline rows by view id. The date column is formatted from an int, and the colour label
 * takes its int as a background colour. The manufacturer logo is looked up as a drawable by name,
 * with a fallback shape. The transaction icon comes from App.getTransactionIcon, and mileage and
 * its unit follow their own display rules. Each handled view returns true so SimpleCursorAdapter
 * skips its own binding; any other view returns false and is left to the adapter.
 */
package com.valtenor.carreg;

import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.mojauto.R;

class TimeLineViewBinder implements SimpleCursorAdapter.ViewBinder {
    final TimeLineAct owner;

    TimeLineViewBinder(TimeLineAct timelineact) {
        owner = timelineact;
    }

    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        boolean flag;
        switch (view.getId()) {
            case R.id.tl_tvDate: {
                ((TextView) view).setText(DateEditAct.formatDate(cursor.getInt(columnIndex)));
                flag = true;
                break;
            }
            case R.id.tl_ivColorLable: {
                view.setBackgroundColor(cursor.getInt(columnIndex));
                flag = true;
                break;
            }
            case R.id.tl_ivMLogo: {
                String logoName = cursor.getString(columnIndex);
                // getIdentifier returns 0 when no drawable matches the name, so only a positive id
                // is used.
                int resId = App.resources.getIdentifier(logoName, "drawable", owner.getPackageName());
                if (resId > 0) {
                    ((ImageView) view).setImageResource(resId);
                } else {
                    ((ImageView) view).setImageResource(
                            R.drawable.shape_white_corner_bkg);
                }
                flag = true;
                break;
            }
            case R.id.tl_ivTransIcon:
                ((ImageView) view).setImageResource(App.getTransactionIcon(cursor.getInt(columnIndex)));
                flag = true;
                break;
            case R.id.tl_tvTransMi: {
                int mileage = cursor.getInt(columnIndex);
                // Zero or negative mileage shows dashes. Only positive values get the mileage
                // typeface; dashes get the row layout's bold one back on a reused row.
                if (mileage > 0) {
                    ((TextView) view).setText(MileageEditAct.formatMileage(mileage));
                    ((TextView) view).setTypeface(App.getInstance().getDigitalFont());
                } else {
                    ((TextView) view).setText(" ------ ");
                    ((TextView) view).setTypeface(Typeface.DEFAULT_BOLD);
                }
                flag = true;
                break;
            }
            case R.id.tl_tvMiUnit:
                // The unit is hidden when transKm_key is below 1. Otherwise 1 shows "mi" and any
                // other value "km".
                if (cursor.getInt(cursor.getColumnIndex("transKm_key")) < 1) {
                    view.setVisibility(View.INVISIBLE);
                } else if (cursor.getInt(columnIndex) == 1) {
                    // Each branch sets visibility itself, so a reused row whose unit was hidden
                    // shows it again.
                    view.setVisibility(View.VISIBLE);
                    ((TextView) view).setText("mi");
                } else {
                    view.setVisibility(View.VISIBLE);
                    ((TextView) view).setText("km");
                }
                flag = true;
                break;
            default:
                flag = false;
                break;
        }
        return flag;
    }
}
