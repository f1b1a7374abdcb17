/*
 * Binds filter list rows for a SimpleAdapter. For the include checkbox, the icon and the name view
 * it casts the row value to an Integer, sets the view itself and returns true. For any other view
 * it returns false, so the adapter falls back to its own binding.
 */
package com.valtenor.carreg;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mojauto.R;

class FilterViewBinder implements SimpleAdapter.ViewBinder {
	
	final FilterAct activity;
	
	FilterViewBinder(FilterAct act) {
		activity = act;
	}

	@Override
	public boolean setViewValue(View view, Object data, String textRepresentation) {
		boolean mod = true;
		
		switch (view.getId()) {
			case R.id.filter_cbInclude:
				// The include value works as a flag: only 1 checks the box, and any other number
				// leaves it unchecked.
				int iVal = (Integer) data;
				((CheckBox) view).setChecked(iVal == 1);
				break;
				
			case R.id.filter_ivIcon:
				iVal = (Integer) data;
				((ImageView) view).setImageResource(iVal);
				break;
				
			case R.id.filter_tvName:
				// Here the integer is a transaction code, shown through the name
				// App.getTransactionName returns for it.
				iVal = (Integer) data;
				((TextView) view).setText(App.getTransactionName(iVal));
				break;
			default:
				mod = false;
		}
		
		return mod;
	}
}
