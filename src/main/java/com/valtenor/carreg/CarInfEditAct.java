/*
 * Creates a new vehicle record or edits the selected one, depending on the launch extra isNew.
 * Input moves from the text boxes, spinners and picker results into the activity's fields.
 * validateInputs normalizes those fields, and saveNewCar or saveToDatabase copy them into a Bundle
 * for the database helper. Dates, manufacturer, color and note are edited in other activities
 * started for result, and onActivityResult stores their answers and refills the form with
 * fillViews. Because fillViews also rewrites the text boxes, typed text is snapshotted in onPause
 * and written back in onResume, and the changed flag travels the same way.
 */
package com.valtenor.carreg;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mojauto.R;

import java.util.Calendar;

/**
 * Add new or edit existing car/vehicle.
 */
public class CarInfEditAct extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

	/**
	 * Intents for the child screens, each built on first use and then reused, so extras from an
	 * earlier launch remain on them unless overwritten.
	 */
	private Intent launchIntent, dateEditIntent, colorPickIntent, 
							manufactPickIntent, noteEditIntent, customManufactIntent; 

	/**
	 * isNew comes from the launch extra and defaults to true. sameAsReg makes the insurance date
	 * follow the registration date and blocks its own picker.
	 */
	private boolean isNew = true, sameAsReg = false;
	/**
	 * changed marks unsaved edits and decides whether leaving asks for confirmation. saved is set
	 * once the car is stored or deleted, so onPause does not report discarded changes.
	 */
	boolean saved = false, changed = false;
	String carName, carModel, plateCountry, plateState, plateCode, 
	   								regNumber, vin, manufactName, colorName;
	/**
	 * Snapshot of the text boxes, taken by captureInputs on a pause that does not finish the
	 * screen and written back by restoreInputs in onResume. Each is null until the first such
	 * pause.
	 */
	private String savedCarName, savedCarModel, savedPlateCountry, 
	   								savedPlateState, savedPlateCode, savedRegNumber, 
	   								savedVin; 
	/**
	 * Value of changed as of the last snapshot or picker result; restoreInputs copies it back into
	 * changed.
	 */
	private boolean savedChanged;

	String savedNote;
	/**
	 * Years offered by the year spinner, newest first, so a year's position equals currentYear
	 * minus that year.
	 */
	private Integer[] yearValues;  
	private int currentYear;
	/**
	 * A value of -1 marks a field not set yet. A manufactId or colorId below 1 fails validation,
	 * while unset day and month values are saved as 1.
	 */
	int vehicleId = -1, manufactId = -1, regDay = -1, regMonth = -1, 
		insuDay = -1, insuMonth = -1, colorId, mileageUnit, manufactYear;  

	private Spinner mileageSpinner, yearSpinner; 
	private EditText carNameEdit, carModelEdit, plateCountryEdit,
									 plateStateEdit, plateCodeEdit, 
									 regNumberEdit, vinEdit; 
	private TextView manufactText, colorText, insuDateText, regDateText; 
	private Button saveButton, noteButton, deleteButton, advanceButton; 
	private LinearLayout advanceLayout; 
	private CheckBox sameAsRegCheckBox;
	private ArrayAdapter yearAdapter, mileageAdapter; 
	/**
	 * One listener shared by both spinners, attached in registerTextWatchers.
	 */
	private AdapterView.OnItemSelectedListener spinnerListener = new CarInfEditSpinnerListener(this);
	private String pickOneHint, pickDateHint;
	private View progressView, formView;
	/**
	 * Kept so onDestroy can cancel it; onSaveInstanceState saves the picks and dates only while it
	 * is null.
	 */
	AsyncTask loadTask; 
	/**
	 * One Bundle reused by saveNewCar and saveToDatabase; every key is rewritten before each
	 * database call.
	 */
	Bundle carBundle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		launchIntent = getIntent();
		if(null != launchIntent)
			isNew = launchIntent.getBooleanExtra("isNew", true);
		// Views must exist before loadCarData, because it writes into carNameEdit and noteButton;
		// initViews reads isNew for the title. A loaded form recreated from its saved state
		// (rotation) is not read again: onRestoreInstanceState puts its values back.
		initViews();
		if(null == savedInstanceState || !savedInstanceState.containsKey("changed")) loadCarData();
	}
	
	private void loadCarData(){
		// A new car gets a suggested name and a disabled note button, since it has no stored row
		// and vehicleId stays -1.
		if(isNew){ 
			suggestCarName(); 
			noteButton.setEnabled(false);
		} else { 
			// For an existing car, the app's selected car id is the one edited, and
			// CarInfLoadTask, started below, reads the rest.
			vehicleId = App.getInstance().getSelectedCarId();
			noteButton.setEnabled(true);  
			// The task casts its parameters to Void[], so an empty Void[] is passed.
			loadTask = new CarInfLoadTask(this).execute((Object[]) new Void[0]); 
		}
	}
	
	final void updateNoteIcon(String note){
		// A note that is null or empty shows the plain note button; any other text shows the
		// marked variant.
		if(null != note && !note.isEmpty()) 
			noteButton.setBackgroundResource(R.drawable.selector_note_asterix);
		else 
			noteButton.setBackgroundResource(R.drawable.selector_button_note);
	}
	
	private Integer[] yearOptions(int current){
		// Builds current - 1907 years counting down from current. For current 2025 that is 118
		// entries, with 2025 at index 0 and 1908 at index 117.
		Integer[] years = new Integer[current - 1907];
		for(int i = 0; i < years.length; i++)  
			years[i] = Integer.valueOf(current - i);
		return years;
	} 
	
	int yearIndex(int year){
		// Inverse of yearOptions: with currentYear 2025, year 2010 maps to index 15, whose entry
		// is 2025 - 15 = 2010. A year of 1907 or earlier gives index 0.
		int index = 0;
		if(year > 1907) 
			index = currentYear - year;
		return index;
	}
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void initViews(){
         // setContentView must run first, since every findViewById below reads its layout.
         setContentView(R.layout.editor_car_info);
         // The action bar calls run only above HONEYCOMB_MR2, the range the TargetApi annotation
         // covers. The home button is handled by confirmDiscard in onOptionsItemSelected.
         if(App.sdkVersion > Build.VERSION_CODES.HONEYCOMB_MR2){ 
        	 getActionBar().setIcon(R.drawable.car_reg_white);
        	 getActionBar().setHomeButtonEnabled(true);
        	 getActionBar().setDisplayHomeAsUpEnabled(true);
         }
         progressView = findViewById(R.id.llFetechProgess);
         formView = findViewById(R.id.ed_sl);
         carNameEdit = (EditText)findViewById(R.id.eteCarName);  
         carModelEdit = (EditText)findViewById(R.id.eteCarModel);  
         plateCountryEdit = (EditText)findViewById(R.id.etePlateCountry);  
         plateStateEdit = (EditText)findViewById(R.id.etePlateState);  
         plateCodeEdit = (EditText)findViewById(R.id.etePlateCode);  
         regNumberEdit = (EditText)findViewById(R.id.eteRegNum);  
         vinEdit = (EditText)findViewById(R.id.eteVIN);
         manufactText = (TextView)findViewById(R.id.tveManufacturer); 
         colorText = (TextView)findViewById(R.id.tveColor); 
         insuDateText = (TextView)findViewById(R.id.tveInsuDate); 
         regDateText = (TextView)findViewById(R.id.tveRegDate); 
         mileageSpinner = (Spinner)findViewById(R.id.speMileageUnit);  
         yearSpinner = (Spinner)findViewById(R.id.speManufactYear);  
         saveButton = (Button)findViewById(R.id.edTrans_bSave);  
         noteButton = (Button)findViewById(R.id.edTrans_bNote); 
         deleteButton = (Button)findViewById(R.id.edTrans_bDel); 
         advanceButton = (Button)findViewById(R.id.beAdvanceInfo);  
         sameAsRegCheckBox = (CheckBox)findViewById(R.id.cbeSameAsReg); 
         advanceLayout = (LinearLayout)findViewById(R.id.etellAdvance); 
         if(isNew) setTitle(R.string.title_new_car); 
         mileageAdapter = new ArrayAdapter(this, R.layout.array_numbers_layout,
        		 App.resources.getStringArray(R.array.mileage_units));
         // currentYear must be set before yearOptions builds the list, because yearIndex later
         // relies on both agreeing.
         currentYear = currentYear();
         yearValues = yearOptions(currentYear);  
         yearAdapter = new ArrayAdapter(this, R.layout.array_numbers_layout, yearValues);
         if(App.sdkVersion > Build.VERSION_CODES.HONEYCOMB){
             mileageAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line); 
             yearAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line); 
         } 
         mileageSpinner.setAdapter(mileageAdapter);  
         yearSpinner.setAdapter(yearAdapter); 
         insuDateText.setOnClickListener(this); 
         regDateText.setOnClickListener(this);
         manufactText.setOnClickListener(this); 
         colorText.setOnClickListener(this); 
         saveButton.setOnClickListener(this); 
         deleteButton.setOnClickListener(this); 
         noteButton.setOnClickListener(this); 
         advanceButton.setOnClickListener(this); 
         sameAsRegCheckBox.setOnCheckedChangeListener(this);
         // Watchers and spinner listeners are attached last, after every view and adapter exists.
         registerTextWatchers(); 
	}
	
	@SuppressLint("NewApi")
	private void setSameAsReg(boolean isSame){ 
		// Checking the box copies the registration date into the insurance date and removes the
		// insurance text's clickable background, and onClick then ignores taps on it. Example:
		// regDay 5 and regMonth 3 show as 5/03, or as 03/5 when the day does not come first.
		if(isSame){
			sameAsReg = true;
			// setBackground exists only from JELLY_BEAN, so older versions use
			// setBackgroundDrawable.
			if(App.sdkVersion < Build.VERSION_CODES.JELLY_BEAN) insuDateText.setBackgroundDrawable(null);
			else insuDateText.setBackground(null);
			insuDay = regDay;
			insuMonth = regMonth; 
			if(insuDay > 0 && insuMonth > 0){
				String m = String.valueOf(insuMonth);
				if(insuMonth < 10) m = "0" + m;
				if(App.getInstance().isDayFirst()) 
					 insuDateText.setText(insuDay + "/" + m);
				else insuDateText.setText(m + "/" + insuDay);
			} 
		} else {
			// Unchecking restores the clickable background but keeps the copied day and month as
			// the insurance date.
			sameAsReg = false;
			insuDateText.setBackgroundResource(R.drawable.selector_tv_dialog);
		}
	}
	
	/**
	 * Get the current year (at least 2014, one more in the second half
	 * of the year), used as the newest year in the year spinner
	 */
	private int currentYear(){
		int year = 2014;
		Calendar calendar = Calendar.getInstance();
		if(null != calendar){
			year = calendar.get(Calendar.YEAR);
			if(year < 2014) year =  2014;
			// Example: a clock in July 2024 gives month 7, so the result is 2025; in March 2024 it
			// stays 2024.
			int month = calendar.get(Calendar.MONTH) + 1;
			if(month > 6) year++;
		}
		return year;
	}
	
	/**
	 * Update an existing vehicle in the database with the current input values
	 */
	private boolean saveToDatabase(int vehicleId){
		// Writes the validated fields, so validateInputs must run first; it turns empty text into
		// null before the value reaches the Bundle. The helper is opened writable for the update
		// and closed before the result is returned.
		if(null == carBundle) carBundle = new Bundle(); 
		carBundle.putString("carName_key", carName); 
		carBundle.putInt("manufact_id", manufactId);   
		carBundle.putString("carModel_key", carModel); 
		carBundle.putInt("manufactYear_key", manufactYear);
		carBundle.putInt("color_id", colorId);
		carBundle.putInt("mileageUnit_key", mileageUnit); 
		carBundle.putString("plateCode_key", plateCode); 
		carBundle.putString("plateState_key", plateState); 
		carBundle.putString("plateCountry_key", plateCountry); 
		carBundle.putInt("registDay_key", regDay);
		carBundle.putInt("registMonth_key", regMonth);
		carBundle.putInt("insuranceDay_key", insuDay); 
		carBundle.putInt("insuranceMonth_key", insuMonth);
		carBundle.putString("registNumber_key", regNumber);
		carBundle.putString("carVIN_key", vin); 
		App.getInstance().getDbHelper().openWritable();
	    boolean result = App.getInstance().getDbHelper().updateVehicle(vehicleId, carBundle);
	    App.getInstance().getDbHelper().close();
	    return result; 
	}
	
	/**
	 * Suggest a car name made of the name hint and the next number
	 * that is not already used by a car in the database
	 */
	private void suggestCarName(){
		// Example: with three rows in vehicles_table, the first try is the hint text followed by
		// 4. If that name is taken, 5 is tried, and so on until a free name is found.
		String baseName = App.resources.getString(R.string.hint_car_name);
		int count = App.getInstance().getDbSession().countRows("vehicles_table");
		int number = count + 1;
		String suggestedName = baseName + " " + number;
		while(!App.getInstance().getDbSession().isCarNameAvailable(suggestedName))
			suggestedName = baseName + " " + (++number);
		carNameEdit.setText(suggestedName);
		// The cursor is placed after the suggested name so typing appends to it.
		carNameEdit.setSelection(suggestedName.length());
	} 
	
	/**
	 * Launch DateEditAct for result with the date matching the request code
	 */
	private void openDateEditor(int requestCode){
		if(null == dateEditIntent) dateEditIntent = new Intent(this, DateEditAct.class);
		// Only day and month are sent. Each request code passes its own stored pair so the editor
		// opens at the current value, and any other code sends -1 for both.
		dateEditIntent.putExtra("isYearlyDate", true);
		switch(requestCode){
			case 26110411:
				dateEditIntent.putExtra("dayInteger", insuDay); 
				dateEditIntent.putExtra("monthInteger", insuMonth); 
				break;
			case 26114254:
				dateEditIntent.putExtra("dayInteger", regDay); 
				dateEditIntent.putExtra("monthInteger", regMonth); 
				break;
			default:
				dateEditIntent.putExtra("dayInteger", -1); 
				dateEditIntent.putExtra("monthInteger", -1); 
				break;
		} 
		// The request code comes back in onActivityResult, which stores the returned pair in the
		// matching fields.
		startActivityForResult(dateEditIntent, requestCode);
	}    
	
	/**
	 * Keep current inputs so they can be restored on resume
	 */
	private void captureInputs(){
		    // Runs from onPause when the screen is not finishing, so it runs before any picker
		    // result arrives. The fillViews call after a result overwrites the text boxes from the
		    // older fields, and this snapshot lets onResume put the typed text back.
		    savedCarName = carNameEdit.getText().toString();
		    savedCarModel = carModelEdit.getText().toString();
			savedPlateCountry = plateCountryEdit.getText().toString();
			savedPlateState = plateStateEdit.getText().toString();
			savedPlateCode = plateCodeEdit.getText().toString(); 
			savedRegNumber = regNumberEdit.getText().toString();
			savedVin = vinEdit.getText().toString();
			// The spinner positions go into the live fields rather than a snapshot, so the next
			// fillViews reselects the same mileage unit and year.
			mileageUnit = mileageSpinner.getSelectedItemPosition();
	    	manufactYear = selectedYear();
	    	savedChanged = changed;
	} 
    
	final void fillViews(){ 
	 // The hints are read once and cached for later calls.
	 if(null == pickOneHint)  
			  pickOneHint = App.resources.getString(R.string.hint_pick_one);
	 if(null == pickDateHint)  
	 		  pickDateHint = App.resources.getString(R.string.hint_date_yerly_pick);
	  // Every text box is rewritten from its field, and a null field clears the box.
	  if(null != carName) carNameEdit.setText(carName);   
	  else carNameEdit.setText(""); 
	  if(null != carModel) carModelEdit.setText(carModel);   
	  else carModelEdit.setText(""); 
	 if(null != plateCode) plateCodeEdit.setText(plateCode);   
	 else plateCodeEdit.setText(""); 
	 if(null != plateState) plateStateEdit.setText(plateState);   
	 else plateStateEdit.setText(""); 
	 if(null != plateCountry) plateCountryEdit.setText(plateCountry);   
	 else plateCountryEdit.setText(""); 
	 if(null != regNumber) regNumberEdit.setText(regNumber);   
	 else regNumberEdit.setText("");
	 if(null != vin) vinEdit.setText(vin);   
	 else vinEdit.setText(""); 
	 // A year of 1907 or below, including the default 0 of a new car, leaves the spinner where it
	 // is.
	 if(manufactYear > 1907)
		 yearSpinner.setSelection(yearIndex(manufactYear));
	 // Mileage unit 1 selects the second entry; any other value falls back to the first.
	 if(mileageUnit == 1) mileageSpinner.setSelection(1);
	 else mileageSpinner.setSelection(0);
	 if(null != manufactName) 
		 manufactText.setText(manufactName);
	 else manufactText.setText(pickOneHint); 
	 if(null != colorName) 
		 colorText.setText(colorName);
	 else colorText.setText(pickOneHint); 
	 // Dates show as day/month or month/day according to the app setting, with the month padded to
	 // two digits: regDay 14 and regMonth 9 give 14/09 or 09/14. A day or month below 1 shows the
	 // pick hint.
	 boolean isD = App.getInstance().isDayFirst();
	 if(regDay > 0 && regMonth > 0){
			String m = String.valueOf(regMonth);
			if(regMonth < 10) m = "0" + m;
			if(isD) 
				 regDateText.setText(regDay + "/" + m);
			else regDateText.setText(m + "/" + regDay);
	} else regDateText.setText(pickDateHint);
	if(insuDay > 0 && insuMonth > 0){
		 String m = String.valueOf(insuMonth);
		 if(insuMonth < 10) m = "0" + m;
		 if(isD) 
			 insuDateText.setText(insuDay + "/" + m);
		 else insuDateText.setText(m + "/" + insuDay);
	} else insuDateText.setText(pickDateHint);  
	}
	
	private boolean validateInputs(){  
		boolean allChecked = true;
		// Errors are cleared first, and every check runs even after one fails, so all problems
		// show at once. The field copies below are what the save methods write.
		carNameEdit.setError(null); 
		manufactText.setError(null);  
		colorText.setError(null);  
		carName = carNameEdit.getText().toString();
		if(carName.isEmpty()){
			carName = null; 
			carNameEdit.setError(App.resources.getString(R.string.title_car_name)
							+ " " + App.resources.getString(R.string.error_empty));
			carNameEdit.requestFocus();
			allChecked = false;
		} else if(isNew && !App.getInstance().getDbSession().isCarNameAvailable(carName)){  
			carNameEdit.setError(App.resources.getString(R.string.title_car_name)
							+ " " + App.resources.getString(R.string.error_not_unique));
			carNameEdit.requestFocus();
			allChecked = false;
		}
		// A manufactId below 1 means nothing was picked, so it is reset to -1 and marked with an
		// error; colorId is handled the same way below.
		if(manufactId < 1){
			manufactId = -1; 
			manufactText.setError(App.resources.getString(R.string.error_pick_one));
			allChecked = false;
		}
		carModel = carModelEdit.getText().toString();
		if(carModel.isEmpty()) carModel = null;		   
		manufactYear = selectedYear();	
		
		if(colorId < 1){
			colorId = -1; 
			colorText.setError(App.resources.getString(R.string.error_pick_one));
			allChecked = false;
		}  
		mileageUnit = mileageSpinner.getSelectedItemPosition(); 
		plateCode = plateCodeEdit.getText().toString();
	    if(plateCode.isEmpty()) plateCode = null; 
		plateCountry = plateCountryEdit.getText().toString();
	    if(plateCountry.isEmpty()) plateCountry = null; 
		plateState = plateStateEdit.getText().toString(); 
	    if(plateState.isEmpty()) plateState = null; 
		// Unset dates become day 1 of month 1. This runs even when an earlier check failed, so the
		// fields keep 1 afterwards.
		if(regDay < 1) regDay = 1;
		if(regMonth < 1) regMonth = 1;
		if(insuDay < 1) insuDay = 1; 
		if(insuMonth < 1) insuMonth = 1; 
		regNumber = regNumberEdit.getText().toString();
		if(regNumber.isEmpty()) regNumber = null;
		vin = vinEdit.getText().toString();
		if(vin.isEmpty()) vin = null; 
		return allChecked;
	}
	
	private int selectedYear(){
		// getSelectedItemPosition returns -1 when nothing is selected. That index, or any index
		// out of range, throws, and the method falls back to currentYear.
		int selected = yearSpinner.getSelectedItemPosition();
		try{
			selected = yearValues[selected];
		}catch(Exception e){
			selected = currentYear;
		}
		return selected;
	}
    
	private int saveNewCar() { 
		// Uses the same keys as saveToDatabase. saveCar treats the returned row id as success only
		// when it is above 0.
		if(null == carBundle) carBundle = new Bundle();
		carBundle.putString("carName_key", carName); 
		carBundle.putInt("manufact_id", manufactId);   
		carBundle.putString("carModel_key", carModel); 
		carBundle.putInt("manufactYear_key", manufactYear);
		carBundle.putInt("color_id", colorId);
		carBundle.putInt("mileageUnit_key", mileageUnit); 
		carBundle.putString("plateCode_key", plateCode); 
		carBundle.putString("plateState_key", plateState); 
		carBundle.putString("plateCountry_key", plateCountry); 
		carBundle.putInt("registDay_key", regDay);
		carBundle.putInt("registMonth_key", regMonth);
		carBundle.putInt("insuranceDay_key", insuDay); 
		carBundle.putInt("insuranceMonth_key", insuMonth);
		carBundle.putString("registNumber_key", regNumber);
		carBundle.putString("carVIN_key", vin); 
    	App.getInstance().getDbHelper().openWritable();
    	int id = App.getInstance().getDbHelper().insertVehicle(carBundle);
    	App.getInstance().getDbHelper().close(); 
    	return id;
    }
    
    private void showAdvanceInfo(){
    	// The button is hidden once pressed, and nothing here hides the section again.
    	advanceButton.setVisibility(View.GONE);
    	advanceLayout.setVisibility(View.VISIBLE);
    }
    
    private void openManufactPicker(){
    	if(null == manufactPickIntent)
    		manufactPickIntent = new Intent(this, ManufactsPickAct.class); 
    	// Any earlier pick-one error is cleared before the picker opens.
    	manufactText.setError(null);
    	startActivityForResult(manufactPickIntent, 101220137);
    }
    
    private void openColorPicker(){
    	if(null == colorPickIntent)
    		colorPickIntent = new Intent(this, ColorPickAct.class); 
    	colorText.setError(null);
    	startActivityForResult(colorPickIntent, 91220138);
    }
    
	
	private void openNoteEditor(){
		if(null == noteEditIntent)
			noteEditIntent = new Intent(this, NoteEditAct.class);
		// The note is addressed by vehicleId with isTrans false; onRestoreInstanceState reads it
		// back through getNote(false, vehicleId).
		noteEditIntent.putExtra("isTrans", false); 
		noteEditIntent.putExtra("_id", vehicleId);
        startActivityForResult(noteEditIntent, 250214); 
	}
	
	private void saveCar(){ 
		// For an existing car the id stays vehicleId; a new car takes the id returned by the
		// insert.
		int id = vehicleId;
		// This local shadows the field, so the field is written through this.saved further down.
		boolean saved = true;
		if(isNew) {
			id = saveNewCar();
			saved = id > 0;
		} else 
		 saved = saveToDatabase(vehicleId);
	     if(saved){
		     Toast.makeText(this, R.string.message_car_info, Toast.LENGTH_SHORT).show();
		     // The stored car becomes the app's selected car before the screen closes.
		     App.getInstance().setSelectedCarId(id);
		     // Setting the field stops onPause from showing the discard message as the screen
		     // finishes.
		     this.saved = true;
	    	 closeScreen();
	     } else Toast.makeText(this, R.string.error_unknown, Toast.LENGTH_SHORT).show();
	} 
	
	private void confirmDelete(){
		// A new car has no row to delete, so delete acts like leaving without saving.
		if(isNew) confirmDiscard();
		else new AlertDialog.Builder(this)
		.setTitle(R.string.title_confirmation_delete)
		.setIcon(R.drawable.delete_can) 
    	.setMessage(R.string.message_car_confirm_delete).setPositiveButton(R.string.button_yes, new CarInfEditOkListener(this)) 
    	.setNegativeButton(R.string.button_cancel, null).show();
	}
	
	final void checkDeleteCar(){
		 		// Deletion is refused while vehicles_table holds one row or fewer, so a delete
		 		// from this screen never removes the last vehicle. If transactions are linked to
		 		// this vehicle, their count is shown and confirmation is asked first; with none,
		 		// the car is deleted at once.
		 		if(App.getInstance().getDbSession().countRows("vehicles_table") > 1){ 
		 			int linked = App.getInstance().getDbSession().countTransactions(vehicleId);
		 			if(linked > 0){ 
		 				String message = App.resources.getString(R.string.message_associate_trans_1)
		 				                + " '" + linked + "' " 
		 						        + App.resources.getString(R.string.message_associate_trans_2);
		 		    	new AlertDialog.Builder(this).setTitle(R.string.title_records_associated)
		 		    		.setIcon(R.drawable.warning) 
		 		    		.setMessage(message).setPositiveButton(R.string.button_confirm_delete, 
		 		    					new CarInfEditDeleteListener(this))
		 		    		.setNegativeButton(R.string.button_cancel, null).show(); 
		 		    	
		 			} else deleteCar();
		 		} else {
		 			new AlertDialog.Builder(this).setTitle(R.string.title_only_car)
		 			.setIcon(R.drawable.restriction_shield).setMessage(R.string.message_only_car)
		 			.setNeutralButton(R.string.button_ok, null).show();
		 		}
 	}
	
	final void deleteCar(){  
			   // The helper stays open across the delete and the max-id query, and is closed after
			   // either outcome.
			   App.getInstance().getDbHelper().openWritable();
		       if(App.getInstance().getDbHelper().deleteVehicle(vehicleId)){
		    	   Toast.makeText(this, R.string.message_vehicle_deleted, Toast.LENGTH_SHORT).show();
		    	   // Setting saved stops onPause from showing the discard message.
		    	   saved = true; 
		    	   // The newest remaining vehicle becomes the selection. This query runs before
		    	   // close, while the helper is still open.
		    	   App.getInstance().setSelectedCarId(App.getInstance().getDbHelper().getMaxVehicleId()); 
		    	   closeScreen();
		       } else Toast.makeText(this, R.string.error_unknown, Toast.LENGTH_SHORT).show(); 
		       App.getInstance().getDbHelper().close();  
	}

	/**
	 * One watcher instance serves all seven text boxes.
	 */
	private TextWatcher textWatcher = new CarNameTextWatcher(this);
	
	private void registerTextWatchers(){
		 carNameEdit.addTextChangedListener(textWatcher); 
		 carModelEdit.addTextChangedListener(textWatcher); 
		 plateCountryEdit.addTextChangedListener(textWatcher); 
		 plateStateEdit.addTextChangedListener(textWatcher); 
		 plateCodeEdit.addTextChangedListener(textWatcher); 
		 regNumberEdit.addTextChangedListener(textWatcher); 
		 vinEdit.addTextChangedListener(textWatcher); 
		 mileageSpinner.setOnItemSelectedListener(spinnerListener);
		 yearSpinner.setOnItemSelectedListener(spinnerListener);
	} 
	
	private void confirmDiscard(){
		// Unsaved changes ask before leaving. With none, the screen closes at once and saved stays
		// false.
		if(changed){
			new AlertDialog.Builder(this).setTitle(R.string.title_discard_changes)
            .setIcon(R.drawable.warning) 
            .setMessage(R.string.warning_change_discard)
		   	.setPositiveButton(R.string.button_discard, new CarInfEditDiscardListener(this))
		   	.setNegativeButton(R.string.button_cancel, null).show(); 
		} else {
			saved = false;
			closeScreen();
		}
	}
	
	/**
	 * Finish with the slide-back animation
	 */
	final void closeScreen(){
		finish();
	    // overridePendingTransition follows finish so the slide animation applies to this exit.
	    this.overridePendingTransition(R.anim.left_slide_enter, R.anim.right_slide_exit);
	}
	
    /**
     * Replace existing text with entries that existed before,
     * in the case text has been erased before an orientation change. 
     * The change status of the entries remain the same
     */
	protected void restoreInputs(String carName, String carModel, 
			String plateCountry, String plateState, String plateCode, 
			String regNumber, String vin){
		// A null value leaves the box untouched, so the first onResume, before any snapshot
		// exists, changes no text. The cursor is moved to the end of each restored value.
		if(null != carName){ carNameEdit.setText(carName); carNameEdit.setSelection(carName.length()); }
		if(null != carModel){ carModelEdit.setText(carModel); carModelEdit.setSelection(carModel.length()); }
		if(null != plateCountry){ plateCountryEdit.setText(plateCountry); plateCountryEdit.setSelection(plateCountry.length()); }
		if(null != plateState){ plateStateEdit.setText(plateState); plateStateEdit.setSelection(plateState.length()); }
		if(null != plateCode){ plateCodeEdit.setText(plateCode); plateCodeEdit.setSelection(plateCode.length()); }
		if(null != regNumber){ regNumberEdit.setText(regNumber); regNumberEdit.setSelection(regNumber.length()); }
		if(null != vin){ vinEdit.setText(vin); vinEdit.setSelection(vin.length()); }
		// changed is assigned after all setText calls, so the snapshot value replaces any change
		// flag raised while the text was put back.
		changed = savedChanged;
	}
	
	 public void setLoading(boolean loadingOn){
		 // Both views may be missing before initViews has run, in which case nothing changes.
		 // INVISIBLE keeps the form's space in the layout while the progress view shows.
		 if(null != progressView && null != formView){
		 progressView.setVisibility(loadingOn ? View.VISIBLE : View.GONE); 
		 formView.setVisibility(loadingOn ? View.INVISIBLE : View.VISIBLE);
		 }
	 }
	
	@Override
	protected void onPause() {
		super.onPause(); 
    	// A finishing screen only reports unsaved changes; any other pause takes the snapshot that
    	// onResume puts back.
    	if(isFinishing()){
    		if(changed && !saved)
    		 Toast.makeText(this, App.resources.getString(R.string.message_change_discard),
    		   Toast.LENGTH_SHORT).show(); 
    	}else captureInputs();
	}
	
	@Override
	protected void onResume() {
		super.onResume(); 
		// Runs after onActivityResult, whose fillViews rewrote the text boxes from the fields, so
		// text typed before a picker opened is put back here.
		restoreInputs(savedCarName, savedCarModel, savedPlateCountry, 
				savedPlateState, savedPlateCode, savedRegNumber, savedVin); 
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) { 
		super.onActivityResult(requestCode, resultCode, returnedIntent);
		// A cancelled picker or a result without data changes nothing and skips fillViews.
		if(resultCode == RESULT_OK && null != returnedIntent){
			switch(requestCode){
				case 26114254:
					regDay = returnedIntent.getIntExtra("dayInteger", -1);
					regMonth = returnedIntent.getIntExtra("monthInteger", -1); 
					if(sameAsReg){ insuDay = regDay;  insuMonth = regMonth; }
					// savedChanged is set together with changed because onResume copies
					// savedChanged into changed.
					changed = true; savedChanged = true;
					break;
				case 26110411:
					insuDay = returnedIntent.getIntExtra("dayInteger", -1);
					insuMonth = returnedIntent.getIntExtra("monthInteger", -1); 
					changed = true; savedChanged = true;
					break;
				case 101220137:
					// A custom manufacturer is not taken directly. It opens CustomManufactAct with
					// isNew true and the returned name when the returned id is 0, or with the
					// existing id otherwise, and its answer arrives under request code 12042014.
					Boolean isCustom = returnedIntent.getBooleanExtra("isCustomManufact", false);
					if(isCustom){ 
						if(null == customManufactIntent)
							customManufactIntent = new Intent(this, CustomManufactAct.class);
						int id = returnedIntent.getIntExtra("manufact_id", -1);
						if(id == 0){  
							customManufactIntent.putExtra("isNew", true);
						    customManufactIntent.putExtra("mnfName_key", returnedIntent.getStringExtra("mnfName_key"));
					 	} else {
						    customManufactIntent.putExtra("isNew", false);
					   	    customManufactIntent.putExtra("_id", id);
					   }
					   startActivityForResult(customManufactIntent, 12042014); 
					} else { 
						 // A regular pick sets both the id and the name directly.
						 manufactId = returnedIntent.getIntExtra("manufact_id", -1);
						 manufactName = returnedIntent.getStringExtra("mnfName_key");
					}  
				    changed = true; savedChanged = true;
					break;
				case 91220138:
				    colorId = returnedIntent.getIntExtra("color_id", -1);
				    colorName = returnedIntent.getStringExtra("colorName_key"); 
				    changed = true; savedChanged = true;
					break;
				case 250214:
					 // A note result only updates the icon and leaves changed as it was.
					 updateNoteIcon(returnedIntent.getStringExtra("note_key"));
			    	 break;
				case 12042014: {
					 // A newly created manufacturer becomes the pick. An edited one only renames
					 // the current pick when its id matches, and edits to any other manufacturer
					 // leave the pick alone.
					 boolean isN = returnedIntent.getBooleanExtra("isNew", true);
					 int id = returnedIntent.getIntExtra("manufact_id", -1);
		    		 if(isN){ manufactId = id;
					 manufactName = returnedIntent.getStringExtra("mnfName_key");
					 } else if(id == manufactId) 
						 manufactName = returnedIntent.getStringExtra("mnfName_key"); 
					 changed = true; savedChanged = true;
	     			 break;
				}
			} fillViews();
		}
	}

	@Override
	public void onBackPressed() { 
		// Back goes through the same confirmation as the home button.
		confirmDiscard();
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Only the same-as-registration box is listened to, so other ids fall through.
        switch(button.getId()){
        	case(R.id.cbeSameAsReg):
        		 setSameAsReg(checked);
        		 break;
        } 
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
    		case(R.id.tveRegDate):
    			openDateEditor(26114254);
    			break;
    		case(R.id.tveInsuDate):
    			// With sameAsReg on, the insurance date follows the registration date and cannot
    			// be picked on its own.
    			if(!sameAsReg)
    				openDateEditor(26110411);
    			break;
	       	case(R.id.beAdvanceInfo):
	        	 showAdvanceInfo(); 
	        	 break;
	        case(R.id.tveColor):
	        	 openColorPicker(); 
	        	 break;
	        case(R.id.tveManufacturer):
	        	 openManufactPicker(); 
	        	 break;
    		case(R.id.edTrans_bNote): 
     			 openNoteEditor(); 
     			 break;
    		case(R.id.edTrans_bSave):  
    			// validateInputs also copies the inputs into the fields the save reads, so it must
    			// run before saveCar.
    			if(validateInputs()) saveCar();
    			break;
    		case(R.id.edTrans_bDel):
    			confirmDelete();
    			break;
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) { 
		super.onSaveInstanceState(outState);
		// The text boxes are saved whether or not loading has finished, and restoreInputs puts
		// them back.
		outState.putString("etCarName", carNameEdit.getText().toString());
		outState.putString("etCarModel", carModelEdit.getText().toString());
		outState.putString("etPlateCountry", plateCountryEdit.getText().toString());
		outState.putString("etPlateState", plateStateEdit.getText().toString());
		outState.putString("etPlateCode", plateCodeEdit.getText().toString()); 
		outState.putString("eteRegNum", regNumberEdit.getText().toString()); 
		outState.putString("eteVIN", vinEdit.getText().toString());
		// A form still loading is read again; a loaded one keeps its picks, dates, spinners and
		// change flag (onPause has captured the spinners).
		if(null == loadTask){
			outState.putInt("_id", vehicleId);
			outState.putInt("manufact_id", manufactId);
			outState.putString("mnfName_key", manufactName);
			outState.putInt("color_id", colorId);
			outState.putString("colorName_key", colorName);
			outState.putInt("registDay_key", regDay);
			outState.putInt("registMonth_key", regMonth);
			outState.putInt("insuranceDay_key", insuDay);
			outState.putInt("insuranceMonth_key", insuMonth);
			outState.putInt("manufactYear_key", manufactYear);
			outState.putInt("mileageUnit_key", mileageUnit);
			outState.putBoolean("changed", changed);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The changed key is present only when the picks and dates were saved. The views already
		// exist because this runs after onCreate, and fillViews then shows the restored fields.
		if(null != savedInstanceState && savedInstanceState.containsKey("changed")){
			vehicleId = savedInstanceState.getInt("_id");
			// A restored new car keeps the note button disabled; an existing one rereads its note
			// only to set the icon.
			noteButton.setEnabled(!isNew);
			if(!isNew) updateNoteIcon(App.getInstance().getDbSession().getNote(false, vehicleId));
			manufactId = savedInstanceState.getInt("manufact_id");
			manufactName = savedInstanceState.getString("mnfName_key");
			colorId = savedInstanceState.getInt("color_id");
			colorName = savedInstanceState.getString("colorName_key");
			regDay = savedInstanceState.getInt("registDay_key");
			regMonth = savedInstanceState.getInt("registMonth_key");
			insuDay = savedInstanceState.getInt("insuranceDay_key");
			insuMonth = savedInstanceState.getInt("insuranceMonth_key");
			manufactYear = savedInstanceState.getInt("manufactYear_key");
			mileageUnit = savedInstanceState.getInt("mileageUnit_key");
			fillViews();
			// restoreInputs, below and in onResume, copies it into changed.
			savedChanged = savedInstanceState.getBoolean("changed");
		}
		// Text boxes come back last so they replace what fillViews wrote from the fields.
		if(null != savedInstanceState) 
			restoreInputs(savedInstanceState.getString("etCarName"),
			savedInstanceState.getString("etCarModel"), savedInstanceState.getString("etPlateCountry"), 
			savedInstanceState.getString("etPlateState"), savedInstanceState.getString("etPlateCode"), 
			savedInstanceState.getString("eteRegNum"), savedInstanceState.getString("eteVIN"));
	}

	@Override
	protected void onDestroy() { 
		// Cancelling with interruption keeps the load task from filling views after the screen is
		// gone. A screen that only stopped lets the load finish, so it shows the car on return.
		if(null != loadTask){
			loadTask.cancel(true);
			loadTask = null;
		}
		super.onDestroy();
	}
	
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch(item.getItemId()){
				case(android.R.id.home):
					 confirmDiscard();
					 break;
			}
			// The home case still falls through to the superclass result.
			return super.onOptionsItemSelected(item);
		} 
}
