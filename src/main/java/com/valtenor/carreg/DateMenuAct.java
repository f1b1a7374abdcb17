/*
 * Shows a two-option radio group preselected from the app's day-first setting. The two listeners
 * receive this activity; saveFormat writes the current dayFirst value back to App and finishes.
 */
package com.valtenor.carreg;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.mojauto.R;

public class DateMenuAct extends Activity {

	boolean dayFirst;
	private RadioGroup formatGroup;

	protected void saveFormat() {
		App.getInstance().setDayFirst(dayFirst);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dayFirst = App.getInstance().isDayFirst();
		setContentView(R.layout.dialog_date_format);
		formatGroup = (RadioGroup)findViewById(R.id.dMenu_rg);
		formatGroup.check((dayFirst) ? R.id.rbDayFirst : R.id.rbMonthFirst);
		formatGroup.setOnCheckedChangeListener(new DateOrderListener(this));
		findViewById(R.id.dialogB_llSet).setOnClickListener(new DateMenuClickListener(this));
	}
}
