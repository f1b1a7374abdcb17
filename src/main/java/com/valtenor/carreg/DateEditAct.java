/*
 * Runs a date picker dialog for either a full day-month-year, returned as unix seconds, or, in
 * yearly mode, just a day and a month. onCreate reads the mode and the starting values from the
 * start intent and picks one of four layouts from the yearly flag and the day-first setting. It
 * then binds the three fields and six arrows and shows the starting date. Arrow taps step a field
 * with wrap-around; long presses post a DateRepeatTask, and onTouch clears the repeat state on
 * release. Set runs validateInput, which may also correct the fields, and returns a result only if
 * it passes.
 */
package com.valtenor.carreg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mojauto.R;

import java.util.Calendar;

public class DateEditAct extends Activity implements View.OnClickListener,
													 View.OnFocusChangeListener,
													 View.OnLongClickListener,
													 View.OnTouchListener {

    /**
     * Shared calendar that showDate uses to decode unix times; onCreate also reads currentYear
     * from it.
     */
    private Calendar calendar;
    private Intent menuIntent;
    private EditText dayEdit, monthEdit, yearEdit;
    private View dayUpArrow, monthUpArrow, yearUpArrow,
                 dayDownArrow, monthDownArrow, yearDownArrow,
                 formatView, setButton;
    private String dayText, monthText, yearText;
    /**
     * day, month and year hold whatever value the field helpers or onFocusChange last parsed or
     * stepped.
     */
    private int day, month, year, currentYear;
    private boolean isYearly, dayFirst;

    /**
     * Created in onCreate on the main thread, so posted DateRepeatTask runs happen there. The
     * repeat flags and counters are set by onLongClick and cleared by onTouch.
     */
    Handler handler;
    boolean upRepeating = false,
            downRepeating = false;
    int upCount = 0,
        downCount = 0;

    /**
     * Returns an empty string for non-positive times. It returns the today hint when the time lies
     * between today's normalized time and 86398 seconds later, and the yesterday hint when it lies
     * between 86398 seconds earlier and today's normalized time. Otherwise it returns the date in
     * the user's chosen order. Dates built by getEnteredUnixTime are normalized the same way, so a
     * date entered for today equals currentUnixTime and falls in the first range.
     */
    public static String formatDate(int unixTime) {
        String date = "";

        if (unixTime > 0) {
            int day = currentUnixTime();

            if (IntRangeInputFilter.isInRange(day, day + 86398, unixTime))
                date = App.resources.getString(R.string.hint_today);
            else if (IntRangeInputFilter.isInRange(day - 86398, day, unixTime))
                date =  App.resources.getString(R.string.hint_yesterday);
            else
                date = DateFormat.format(dateFormatPattern(App.getInstance().isDayFirst()),
                                         unixTime * 1000L).toString();
        }
        return date;
    }

    /**
     * With relative false the absolute date is always formatted, even for zero or negative times,
     * where formatDate would return an empty string. The seconds are widened to long before
     * multiplying by 1000, so values such as 1500000000 do not overflow int.
     */
    public static String formatDateRelative(int unixTime, boolean relative) {
        if (relative)
            return formatDate(unixTime);

        return DateFormat.format(dateFormatPattern(App.getInstance().isDayFirst()),
                                 unixTime * 1000L).toString();
    }

    private static String dateFormatPattern(boolean dayFirst) {
        // The spaced slashes are pattern literals, so day-first order gives, e.g., 05 / 03 / 2014.
        return dayFirst ? "dd / MM / yyyy" : "MM / dd / yyyy";
    }

    /**
     * Today's date with the time forced to 11:00 AM, so values built from it on the same day
     * compare equal.
     */
    public static Calendar currentCalendar() {
        Calendar calendar = Calendar.getInstance();
        normalizeCalendar(calendar);
        return calendar;
    }

    /**
     * In yearly mode the arguments are shown directly: values below 1 become 1 and the month is
     * padded to two digits, so (0, 3, x) shows day 1 and month 03. The year field is left
     * untouched. Otherwise unixTime below 1 means today, and the time is decoded through the
     * shared calendar. The month shown is Calendar.MONTH plus one, since that field counts from 0,
     * and it is not padded.
     */
    private void showDate(int dayInt, int monthInt, int unixTime) {
        if (isYearly) {
            if (monthInt < 1)
                monthInt = 1;
            String month = Integer.toString(monthInt);
            String day;
            if (dayInt >= 1)
                day = Integer.toString(dayInt);
            else
                day = Integer.toString(1);
            if (monthInt < 10)
                month = "0" + month;
            dayEdit.setText(day);
            monthEdit.setText(month);
        } else {
            if (unixTime < 1)
                unixTime = currentUnixTime();
            calendar.setTimeInMillis(unixTime * 1000L);
            dayEdit.setText(Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)));
            monthEdit.setText(Integer.toString(calendar.get(Calendar.MONTH) + 1));
            yearEdit.setText(Integer.toString(calendar.get(Calendar.YEAR)));
        }
    }

    /** Sets the time of day to 11:00 AM with zero minutes and seconds. */
    private static void normalizeCalendar(Calendar c) {
        // HOUR is the 12-hour field, so with AM it gives 11:00.
        c.set(Calendar.AM_PM, Calendar.AM);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.HOUR, 11);
    }

    public static int currentUnixTime() {
        // Integer division drops the milliseconds, which normalizeCalendar does not clear, so
        // every call on the same day returns the same value.
        return (int)(currentCalendar().getTimeInMillis() / 1000L); // Converting Milliseconds to Seconds
    }

    // 2625 = day, 2626 = month, 2627 = year
    final void incrementField(int fieldId) {
        // Each case reads its field, treats empty text as 1 (or currentYear), steps up with
        // wrap-around and writes the value back. The day runs 1..31 whatever the month, so 31
        // wraps to 1, and an empty day becomes 2. Month 12 wraps to 01, and months are padded to
        // two digits. The year climbs to currentYear and then wraps to 1971.
        switch (fieldId) {
            case 2625:
                dayText = dayEdit.getText().toString();
                if (dayText.isEmpty())
                    day = 1;
                else
                    day = Integer.parseInt(dayText);
                if (day < 31)
                    day++;
                else
                    day = 1;
                dayText = Integer.toString(day);
                dayEdit.setText(dayText);
                break;

            case 2626:
                monthText = monthEdit.getText().toString();
                if (monthText.isEmpty())
                    month = 1;
                else
                    month = Integer.parseInt(monthText);
                if (month < 12)
                    month++;
                else
                    month = 1;
                monthText = Integer.toString(month);
                if (month < 10)
                    monthText = "0" + monthText; // Important! Adding the leading 0 back in!
                monthEdit.setText(monthText);
                break;

            case 2627:
                yearText = yearEdit.getText().toString();
                if (yearText.isEmpty())
                    year = currentYear;
                else
                    year = Integer.parseInt(yearText);
                if (year < currentYear)
                    year++;
                else
                    year = 1971;
                yearText = Integer.toString(year);
                yearEdit.setText(yearText);
                break;
        }
    }

    private void bindViews() {
        dayUpArrow = findViewById(R.id.date_ivUpArrow1);
        monthUpArrow = findViewById(R.id.date_ivUpArrow2);
        yearUpArrow = findViewById(R.id.date_ivUpArrow3);
        dayDownArrow = findViewById(R.id.date_ivDownArrow1);
        monthDownArrow = findViewById(R.id.date_ivDownArrow2);
        yearDownArrow = findViewById(R.id.date_ivDownArrow3);
        formatView = findViewById(R.id.date_tvFormat);
        setButton = findViewById(R.id.dialogB_llSet);
        dayEdit = (EditText)findViewById(R.id.date_etDay);
        monthEdit = (EditText)findViewById(R.id.date_etMonth);
        yearEdit = (EditText)findViewById(R.id.date_etYear);

        // Clicks, long clicks and touches all come back to this activity, which tells the arrows
        // apart by view id.
        setButton.setOnClickListener(this);
        dayUpArrow.setOnClickListener(this);
        monthUpArrow.setOnClickListener(this);
        yearUpArrow.setOnClickListener(this);
        dayDownArrow.setOnClickListener(this);
        monthDownArrow.setOnClickListener(this);
        yearDownArrow.setOnClickListener(this);
        formatView.setOnClickListener(this);

        dayUpArrow.setOnLongClickListener(this);
        monthUpArrow.setOnLongClickListener(this);
        yearUpArrow.setOnLongClickListener(this);
        dayDownArrow.setOnLongClickListener(this);
        monthDownArrow.setOnLongClickListener(this);
        yearDownArrow.setOnLongClickListener(this);

        dayUpArrow.setOnTouchListener(this);
        monthUpArrow.setOnTouchListener(this);
        yearUpArrow.setOnTouchListener(this);
        dayDownArrow.setOnTouchListener(this);
        monthDownArrow.setOnTouchListener(this);
        yearDownArrow.setOnTouchListener(this);

        dayEdit.setOnFocusChangeListener(this);
        monthEdit.setOnFocusChangeListener(this);
        yearEdit.setOnFocusChangeListener(this);

        dayEdit.setSelectAllOnFocus(true);
        monthEdit.setSelectAllOnFocus(true);
        yearEdit.setSelectAllOnFocus(true);

        // The year filter starts at 1, so the 1971 minimum is enforced separately in onFocusChange
        // and validateInput.
        dayEdit.setFilters(new InputFilter[]{ new IntRangeInputFilter(1, 31) });
        monthEdit.setFilters(new InputFilter[]{ new IntRangeInputFilter(1, 12) });
        yearEdit.setFilters(new InputFilter[]{ new IntRangeInputFilter(1, 2035) });
    }

    /**
     * Mirrors incrementField downward: day 1 wraps to 31, month 1 to 12, and year 1971 to
     * currentYear. Empty input starts from 1 for the day, 12 for the month and 2015 for the year
     * before stepping. So an empty day becomes 31, an empty month 11 and an empty year 2014.
     */
    final void decrementField(int fieldId) {
        switch (fieldId) {
            case 2625:
                dayText = dayEdit.getText().toString();
                if (dayText.isEmpty())
                    day = 1;
                else
                    day = Integer.parseInt(dayText);
                if (day > 1)
                    day--;
                else
                    day = 31;
                dayText = Integer.toString(day);
                dayEdit.setText(dayText);
                break;

            case 2626:
                monthText = monthEdit.getText().toString();
                if (monthText.isEmpty())
                    month = 12;
                else
                    month = Integer.parseInt(monthText);
                if (month > 1)
                    month--;
                else
                    month = 12;
                monthText = Integer.toString(month);
                if (month < 10)
                    monthText = "0" + monthText; // Important! Adding the leading 0 back in!
                monthEdit.setText(monthText);
                break;

            case 2627:
                yearText = yearEdit.getText().toString();
                if (yearText.isEmpty())
                    year = 2015;
                else
                    year = Integer.parseInt(yearText);
                if (year > 1971)
                    year--;
                else
                    year = currentYear;
                yearText = Integer.toString(year);
                yearEdit.setText(yearText);
                break;
        }
    }

    private void openFormatMenu() {
        // Created once and reused. This activity finishes right after starting the menu without
        // calling setResult, so the caller gets the default canceled result.
        if (menuIntent == null)
            menuIntent = new Intent(this, DateMenuAct.class);
        startActivity(menuIntent);
        finish();
    }

    private boolean validateInput() {
        boolean valid = true;
        // Errors from an earlier attempt are cleared before checking again.
        dayEdit.setError(null);
        monthEdit.setError(null);
        yearEdit.setError(null);

        String s = App.resources.getString(R.string.error_empty);

        if (dayEdit.getText().length() == 0) {
            dayEdit.setError(s);
            valid = false;
        }
        // A filled month goes through validateDayMonth, which may rewrite the day and month before
        // returning false.
        if (monthEdit.getText().length() == 0) {
            monthEdit.setError(s);
            valid = false;
        } else if (!validateDayMonth()) {
            Toast.makeText(this, R.string.error_invalid_day_month, Toast.LENGTH_SHORT).show();
            valid = false;
        }
        // For full dates the year must be at least 1971. A date more than 86398 seconds past
        // today's normalized time resets the fields to today; this future check counts only when
        // nothing earlier failed.
        if (!isYearly) {
            if (yearEdit.getText().length() == 0) {
                yearEdit.setError(s);
                valid = false;
            } else if (Integer.parseInt(yearEdit.getText().toString()) < 1971) {
                yearEdit.setError(App.resources.getString(R.string.error_invalid_year));
                valid = false;
            } else if (getEnteredUnixTime() > (currentUnixTime() + 86398) && valid) {
                showDate(0, 0, currentUnixTime()); // reset
                Toast.makeText(this, R.string.error_future_date, Toast.LENGTH_SHORT).show();
                valid = false;
            }
        }
        return valid;
    }

    /**
     * Text that does not parse falls back to day 1 or month 1 after logging. A day past the end of
     * its month is rolled forward into the next month rather than rejected. False is still
     * returned, so the user sees the toast together with the corrected date.
     */
    private boolean validateDayMonth() {
        boolean valid = true;
        int mLength;
        int dayLength = 1;
        try { dayLength = Integer.parseInt(dayEdit.getText().toString()); } catch (Exception e) {
            Log.e("CarRegDate", " ! Exception While Integer.parseInt(date_etDay.getText().toString())" + e.toString());
        }
        int month = 1;
        try { month = Integer.parseInt(monthEdit.getText().toString()); } catch (Exception e) {
            Log.e("CarRegDate", " ! Exception While Integer.parseInt(date_etMonth.getText().toString()); " + e.toString());
        }

        if (isLeapYear()) {
            mLength = 29;
        } else {
            mLength = 28;
        }
        // Example: 30 February in a non-leap year gives mLength 28. The month steps to 03, the day
        // is set to 1 and then stepped 30 - 29 = 1 time, giving 2 March. The 31st of April, June,
        // September or November becomes the 1st of the next month.
        if (month == 2 && dayLength > mLength) {
            incrementField(2626);
            dayEdit.setText("1");
            dayLength -= mLength + 1;
            for (int i = dayLength; i > 0; i--) {
                incrementField(2625);
            }
            valid = false;
        } else if (dayLength == 31 && (month == 4 || month == 6 || month == 9 || month == 11)) {
            incrementField(2626);
            incrementField(2625);
            valid = false;
        }

        return valid;
    }

    private boolean isLeapYear() {
        // Yearly dates have no year, and an empty year is flagged by validateInput, so Feb 29 is
        // accepted for both.
        if (isYearly || yearEdit.getText().length() == 0)
            return true;
        // Divisibility by 4 decides the result, e.g. 2016 gives true and 2015 false.
        return (Integer.parseInt(yearEdit.getText().toString()) % 4) == 0;
    }

    /**
     * Collects the entered date and returns it as unix time in seconds.
     */
    private int getEnteredUnixTime() {
        // If any field fails to parse, all three take today's values from this calendar, so parsed
        // and default parts are never mixed.
        Calendar tempCalendar = Calendar.getInstance();
        int day, month, year;
        try {
            day = Integer.parseInt(dayEdit.getText().toString());
            month = Integer.parseInt(monthEdit.getText().toString());
            year = Integer.parseInt(yearEdit.getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            day = tempCalendar.get(Calendar.DAY_OF_MONTH);
            month = tempCalendar.get(Calendar.MONTH) + 1;
            year = tempCalendar.get(Calendar.YEAR);
        }
        // Calendar is lenient by default, so day 31 of month 4 rolls over to 1 May rather than
        // failing.
        tempCalendar.set(Calendar.DAY_OF_MONTH, day);
        tempCalendar.set(Calendar.MONTH, month - 1);
        tempCalendar.set(Calendar.YEAR, year);
        tempCalendar.set(Calendar.AM_PM, Calendar.AM);
        normalizeCalendar(tempCalendar);

        return (int) (tempCalendar.getTimeInMillis() / 1000);
    }

    /**
     * Full dates return a single unixTime_key extra. Yearly dates return dayInteger and
     * monthInteger, falling back to today's day and month if either fails to parse. The result is
     * RESULT_OK either way.
     */
    private void returnResult() {
        final Intent result = new Intent();
        if (!isYearly) {
            result.putExtra("unixTime_key", getEnteredUnixTime());
        } else {
            Calendar todaysDate = DateEditAct.currentCalendar();
            int day, month;
            try {
                day = Integer.parseInt(dayEdit.getText().toString());
                month = Integer.parseInt(monthEdit.getText().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
                day = todaysDate.get(Calendar.DAY_OF_MONTH);
                month = todaysDate.get(Calendar.MONTH) + 1;
            }
            result.putExtra("dayInteger", day).putExtra("monthInteger", month);
        }
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.date_ivUpArrow1:
                incrementField(2625);
                break;
            case R.id.date_ivUpArrow2:
                incrementField(2626);
                break;
            case R.id.date_ivUpArrow3:
                incrementField(2627);
                break;
            case R.id.date_ivDownArrow1:
                decrementField(2625);
                break;
            case R.id.date_ivDownArrow2:
                decrementField(2626);
                break;
            case R.id.date_ivDownArrow3:
                decrementField(2627);
                break;
            case R.id.date_tvFormat: // Format of date selected
                openFormatMenu();
                break;
            case R.id.dialogB_llSet:
                // Input that fails validation leaves the dialog open, showing the error marks or
                // the corrected fields.
                if (validateInput())
                    returnResult();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent startIntent = getIntent();
        // Extras missing from the intent come back as -1, which showDate treats like 0: today for
        // full dates, and day 1, month 1 in yearly mode.
        int dayInt = 0;
        int monthInt = 0;
        int unixTime = 0;
        if (startIntent != null) {
            this.isYearly = startIntent.getBooleanExtra("isYearlyDate", false);
            dayInt = startIntent.getIntExtra("dayInteger", -1);
            monthInt = startIntent.getIntExtra("monthInteger", -1);
            unixTime = startIntent.getIntExtra("unixTime_key", -1);
        } else {
            Log.e("CarRegDate", " NO Starter Intent found! ");
            finish();
        }

        // The calendar must exist before showDate runs. currentYear is fixed here and caps the
        // year arrows for the life of the activity.
        calendar = Calendar.getInstance();
		handler = new Handler();
        currentYear = calendar.get(Calendar.YEAR);
        dayFirst = App.getInstance().isDayFirst();
		// bindViews looks up the same ids whichever of the four layouts is chosen.
		if (!isYearly && dayFirst)
			setContentView(R.layout.dialog_date_unix_day);
		else if (!isYearly && !dayFirst)
			setContentView(R.layout.dialog_date_unix_month);
		else if (isYearly && dayFirst)
			setContentView(R.layout.dialog_date_yearly_day);
		else if (isYearly && !dayFirst)
			setContentView(R.layout.dialog_date_yearly_month);
        bindViews();
		showDate(dayInt, monthInt, unixTime);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // When a field loses focus, an empty day becomes 15 and an empty month 06. A year that is
        // empty or below 1971, e.g. 1965, is replaced by currentYear.
        switch (view.getId()) {
            case R.id.date_etDay:
                if (!hasFocus) {
                    dayText = dayEdit.getText().toString();
                    if (dayText.isEmpty())
                        dayEdit.setText("15");
                }
                break;
            case R.id.date_etMonth:
                if (!hasFocus) {
                    monthText = monthEdit.getText().toString();
                    if (monthText.isEmpty())
                        monthEdit.setText("06");
                }
                break;
            case R.id.date_etYear:
                if (!hasFocus) {
                    yearText = yearEdit.getText().toString();
                    if (yearText.isEmpty())
                        year = 0;
                    else
                        year = Integer.parseInt(yearText);
                    if (year < 1971)
                        yearEdit.setText(String.valueOf(currentYear));
                }
		}
	}

	@Override
	public boolean onLongClick(View view) {
		// Flags the up or down direction and posts a DateRepeatTask for the pressed arrow's field.
		// Returning false leaves the long click unconsumed.
		switch (view.getId()) {
            case R.id.date_ivUpArrow1:
                upRepeating = true;
                handler.post(new DateRepeatTask(this, 2625));
			break;
            case R.id.date_ivUpArrow2:
                upRepeating = true;
                handler.post(new DateRepeatTask(this, 2626));
            break;
            case R.id.date_ivUpArrow3:
                upRepeating = true;
                handler.post(new DateRepeatTask(this, 2627));
            break;
            case R.id.date_ivDownArrow1:
                downRepeating = true;
                handler.post(new DateRepeatTask(this, 2625));
            break;
            case R.id.date_ivDownArrow2:
                downRepeating = true;
                handler.post(new DateRepeatTask(this, 2626));
            break;
            case R.id.date_ivDownArrow3:
                downRepeating = true;
                handler.post(new DateRepeatTask(this, 2627));
            break;
		}
		return false;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Lifting or cancelling a touch on an arrow clears that direction's flag and counter,
		// ending the repeat state that onLongClick set. Returning false lets the view's own click
		// and long-click handling run.
		switch (view.getId()) {
            case R.id.date_ivUpArrow1:
            case R.id.date_ivUpArrow2:
            case R.id.date_ivUpArrow3:
                if (upRepeating && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
                    upRepeating = false;
                    upCount = 0;
                }
			break;
            case R.id.date_ivDownArrow1:
            case R.id.date_ivDownArrow2:
            case R.id.date_ivDownArrow3:
                if (downRepeating && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
                    downRepeating = false;
                    downCount = 0;
                }
            break;
		}
		return false;
	}
}
