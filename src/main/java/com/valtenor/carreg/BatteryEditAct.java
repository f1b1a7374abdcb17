package com.valtenor.carreg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mojauto.R;

/**
 * Editor for one battery record (record code 1594). It creates a record when isNew, otherwise it
 * edits recordId. A note can only be attached once the record exists.
 */
public class BatteryEditAct extends Activity implements View.OnClickListener
{
	/**
	 * isSaved suppresses the discard toast in onPause once a save or delete has closed the editor.
	 */
	boolean isDirty=false, isSaved=false;
	/**
	 * Snapshot of isDirty taken in onPause. restoreFields writes it back, because refilling the
	 * text fields can change isDirty.
	 */
	private boolean wasDirty;
	
	private Button saveButton, deleteButton, noteButton;
	private TextView dateView;
	private EditText typeEdit, freqEdit;
	private ImageButton freqHelpButton;
	private Intent dateIntent, noteIntent;
	private String typeName, savedType, savedFreq;
	private int repFreqInterval, unixTime, recordId, vehicleId;
	private boolean isNew;
	
	// listens for changes to detect unsaved changes  
	private TextWatcher textWatcher = new RecordTextWatcher(this);

	
	
	/**
	 * Runs from onCreate, before the first onResume. There restoreFields resets isDirty to
	 * wasDirty, which is false on first start.
	 */
	private void populateFields(){
		if(isNew){fillNewDefaults();
			noteButton.setEnabled(false); // new record, nothing to attach a note to
		}else{
			noteButton.setEnabled(true);
			loadRecord();}
	}
	
	
	private void setNoteIndicator(String note){
		if(note!=null && !note.isEmpty()){
			noteButton.setBackgroundResource(R.drawable.selector_note_asterix); // selected icon
		}else{
			noteButton.setBackgroundResource(R.drawable.selector_button_note); // default icon
		}
	}
	
	
	// sets retained values in edit text input fields - DOES NOT set the value of unixTime 
	private void restoreFields(String type, String freq){
		if(type!=null){
			typeEdit.setText(type);
			typeEdit.setSelection(type.length()); // put cursor at end
		}
		if(freq!=null){
			freqEdit.setText(freq);
			freqEdit.setSelection(freq.length()); // put cursor at end
		}
		// Must run after both setText calls, or the restored text would leave isDirty changed.
		isDirty = wasDirty; // restore isDirty - it changes when text fields change text 
	}
	
	
	// creates references to widgets on this view and adds click listeners
	@SuppressLint("NewApi")
	private void bindViews(){
		if(App.sdkVersion > Build.VERSION_CODES.HONEYCOMB_MR2){ // enable Up (title bar) system:navigation:up button
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setIcon(R.drawable.car_reg_white);
		}
		
		saveButton=(Button)findViewById(R.id.edTrans_bSave);
		deleteButton=(Button)findViewById(R.id.edTrans_bDel);
		noteButton=(Button)findViewById(R.id.edTrans_bNote);
		dateView=(TextView)findViewById(R.id.battC_tvDate);
		typeEdit=(EditText)findViewById(R.id.battC_etType);
		freqEdit=(EditText)findViewById(R.id.battX_etFreqInterval);
		freqHelpButton=(ImageButton)findViewById(R.id.battC_ibChFreqHelp);

		deleteButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		noteButton.setOnClickListener(this);
		dateView.setOnClickListener(this);
		freqHelpButton.setOnClickListener(this);

		typeEdit.addTextChangedListener(textWatcher);
		freqEdit.addTextChangedListener(textWatcher);
		
		// Typed interval values are limited by IntRangeInputFilter with bounds 1 and 99.
		freqEdit.setFilters(new InputFilter[]{new IntRangeInputFilter(1, 99)});
	}
	
	
	// sets up default values to prepopulate the create/new/editor screen 
	private void fillNewDefaults(){
		unixTime=DateEditAct.currentUnixTime(); // gets current time
		dateView.setText(DateEditAct.formatDate(unixTime)); // current date
		// Defaults the interval to the last value stored under the battery code for this vehicle.
		freqEdit.setText(App.getInstance().getDbSession().getLastValueForCode(vehicleId, 1594)); // battery record code
	}
	
	
	// fills all fields with data from the selected battery record 
	private void loadRecord(){
		// Indices used here: 2 raw time, 4 note, 6 type, 8 battery interval, 21 formatted date.
		String[] results = App.getInstance().getDbSession().getTransactionDetails(recordId, false);
		dateView.setText(results[21]); // formatted date
		typeEdit.setText(results[6]); // type-brand
		typeEdit.setSelection(results[6].length()); // put cursor at end
		freqEdit.setText(results[8]); // interval change frequency
		setNoteIndicator(results[4]); // set note graphic to indicate if this record has user manual/external notes
		try{unixTime=Integer.parseInt(results[2]);
		}catch(NumberFormatException e){
			Log.e("CarBatteryEdit", " !!! UFEXP pullAndDisplay not integer value");
			// -1 makes validateInput flag the date, so a record with a bad stored time cannot be
			// saved unchanged.
			unixTime=-1;}
	}
	
	
	// ret true if editor-contents are valid
	private boolean validateInput(){
		// All fields are checked and flagged before returning, so every error shows at once.
		boolean isOk=true;
		
		dateView.setError(null);
		typeEdit.setError(null);
		freqEdit.setError(null);

		// Below 1 covers a failed load and the -1 default from the date picker.
		if(unixTime<1){dateView.setError(App.resources.getString(R.string.error_pick_one)); 
			isOk=false;}
		
		// validateInput also fills typeName and repFreqInterval, which saveRecord reads. Save must
		// stay behind a successful validation.
		typeName=typeEdit.getText().toString();
		if(typeName.isEmpty()){
			typeEdit.setError(new StringBuilder()
				.append(App.resources.getString(R.string.title_name_type)).append(" ")
				.append(App.resources.getString(R.string.error_empty)).toString());
			isOk=false;
		}
		
		String freqText=freqEdit.getText().toString();
		if(freqText.isEmpty()){
			freqEdit.setError(new StringBuilder()
				.append(App.resources.getString(R.string.title_freq_interval)).append(" ")
				.append(App.resources.getString(R.string.error_empty)).toString());
			isOk=false;
		}else{
			// The finally block runs even when parsing fails, leaving the previous value. isOk is
			// already false then, so nothing is saved. Example: "-5" becomes 5.
			try{repFreqInterval=Integer.parseInt(freqText);
			}catch(NumberFormatException e){
				freqEdit.setError(new StringBuilder()
					.append(App.resources.getString(R.string.title_freq_interval)).append(" ")
					.append(App.resources.getString(R.string.error_only_numbers)).toString());
				isOk=false;
			}finally{repFreqInterval=(Math.abs(repFreqInterval));} // make sure number is always positive
		} // end checks on frequency text
		return isOk;
	}
	
	
	// opens single date selector
	private void openDatePicker(){
		// The intent is reused; putExtra replaces the previous value on each call.
		if(dateIntent==null){dateIntent=new Intent(this, DateEditAct.class);}
		dateIntent.putExtra("unixTime_key", unixTime); // current value
		// This request code must match the case in onActivityResult.
		startActivityForResult(dateIntent, 14238);
	}
	
	
	
	// opens a notes editor activity to write or edit notes for a trans-record 
	private void openNoteEditor(){
		if(noteIntent==null){noteIntent=new Intent(this, NoteEditAct.class);}
		noteIntent.putExtra("isTrans", true);
		noteIntent.putExtra("_id", recordId);
		startActivityForResult(noteIntent, 250214);
	}
	
	
	
	/*
	 * creates/saves a new trans-record and passes in values for specified fields 
	 * if editing an existing record values for passed in fields are updated 
	 * closes after a successful save
	 */
	private boolean saveRecord(){
		boolean isSuccess;
		
		Bundle b=new Bundle();
		b.putInt("unixTime_key", unixTime);
		b.putString("type_key", typeName);
		b.putInt("repFreqInterval_key", repFreqInterval);
		
		// Every database call is bracketed by openWritable/close. The database is closed before the
		// result toast and close.
		App.getInstance().getDbHelper().openWritable();
		if(isNew){ //  insert new record
			// a positive row id means the insert succeeded
			isSuccess=App.getInstance().getDbHelper().insertTransaction(vehicleId, 1594, b)>0;
		}else{ // update values for existing/saved record 
			isSuccess=App.getInstance().getDbHelper().updateTransaction(recordId, b);
		} // end if-else new-existing record
		App.getInstance().getDbHelper().close();
		
		// setResult must precede finish in closeEditor so the caller receives RESULT_OK.
		if(isSuccess){setResult(RESULT_OK);
			Toast.makeText(this, R.string.message_saved, Toast.LENGTH_SHORT).show();
			// Set before closeEditor so onPause's finishing branch shows no discard message.
			isSaved=true;
			closeEditor();
		}else{Toast.makeText(this, R.string.error_unknown, Toast.LENGTH_SHORT).show();
			isSaved=false;}
		
		return isSuccess;
	}
	
	
	
	// for use by the delete button on the editor button bar
	private void confirmDelete(){
		// An unsaved record has nothing to delete, so Delete behaves like Back.
		if(isNew){confirmDiscard();
		}else{
			// confirm action
			new AlertDialog.Builder(this)
			.setTitle(R.string.title_confirmation_delete)
			.setIcon(R.drawable.delete_can)
			.setMessage(R.string.message_trans_confirm_delete)
			.setPositiveButton(R.string.button_delete, new BatteryEditOkListener(this) )
			.setNegativeButton(R.string.button_cancel, null)
			.show();
		}
	}
	
	
	
	// do the deed when ok button is pressed
	final void deleteRecord(){
		App.getInstance().getDbHelper().openWritable();
		// Package-visible so the confirm dialog's listener, given this activity, can call it.
		boolean isSuccess=App.getInstance().getDbHelper().deleteTransaction(recordId);
		
		if(isSuccess){Toast.makeText(this, R.string.message_trans_deleted, Toast.LENGTH_SHORT).show();
			isSaved=true; // to avoid saying changes have been discarded when user manually closes
			closeEditor();
		}else{Toast.makeText(this, R.string.error_unknown, Toast.LENGTH_SHORT).show();}
		// finish() does not return early, so the database is still closed after closeEditor.
		App.getInstance().getDbHelper().close();
	}
	
	
	
	// if isDirty, asks permission to discard 
	private void confirmDiscard(){
		if(isDirty){
			new AlertDialog.Builder(this)
			.setTitle(R.string.title_discard_changes)
			.setIcon(R.drawable.warning)
			.setMessage(R.string.warning_change_discard)
			.setPositiveButton(R.string.button_discard, new BatteryEditDiscardListener(this) )
			.setNegativeButton(R.string.button_cancel, null)
			.show();
		}else{isSaved=false;
			closeEditor(); // nothing to discard if no unsaved changes are present
		}
	}
	
	
	/** 
	 * immediately finishes this activity  
	 */
	final void closeEditor(){
		finish();
		// Called right after finish so the slide animation replaces the default exit.
		overridePendingTransition(R.anim.left_slide_enter, R.anim.right_slide_exit);
	}
	
	
	@Override
	protected void onActivityResult(int reqCode, int resCode, Intent data){
		super.onActivityResult(reqCode, resCode, data);
	// resolve returned data and pass it to corresponding field-handler/view-modifier
		if(resCode==RESULT_OK && data!=null){
			switch(reqCode){
				case 14238: // single date selector
					// A missing extra gives -1, which validateInput rejects. The date label is
					// redrawn in onResume, which follows this callback.
					unixTime=data.getIntExtra("unixTime_key", -1);
					isDirty=true;
					// onPause snapshotted isDirty before the picker opened, and onResume copies
					// wasDirty back. Without this line the date change would not count as unsaved.
					wasDirty=true; // if change is lost during view resumption
					break;
				case 250214: // editing of notes is finished and RESULT_OK
					// all that matters is whether note exists or not - changes note icon  
					setNoteIndicator(data.getStringExtra("note_key"));
					break;
			}
		}
	}
	
	
	// clicking back button 
	@Override
	public void onBackPressed(){confirmDiscard();}
	
	
	// listener for buttons on the button bar
	@Override
	public void onClick(View v){
		switch(v.getId()){
			case R.id.battC_tvDate:
				openDatePicker();
				break;
			case R.id.edTrans_bSave:
				if(validateInput()){saveRecord();}
				break;
			case R.id.edTrans_bDel:
				confirmDelete();
				break;
			case R.id.edTrans_bNote:
				openNoteEditor();
				break;
			case R.id.battC_ibChFreqHelp:
				CarUtilities.showInfoDialog(this, 
						R.string.title_freq_interval,
						R.string.info_freq_interval,
					R.string.button_ok);
				break;
		}
	}
	
	
	// on creation of this editor view
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editor_battery);
		Intent i=getIntent();
		if(i!=null){
			// Missing extras give an existing record with id 0 (turned into a new record below).
			// The vehicle falls back to the selected car.
			isNew=i.getBooleanExtra("isNew", false);
			recordId=i.getIntExtra("_id", 0);
			vehicleId=i.getIntExtra("v_id", App.getInstance().getSelectedCarId());
		}
		if(recordId<1 && !isNew){isNew=true; // case where existing record is opened using this editor, but invalid record id is passed in
			recordId=0;}
		// Widgets must be bound before populateFields writes to them.
		bindViews();
		populateFields();
	}
	
	
	// clicking back button (up navigation) when system bar shown or
	// selecting options menu item if shown
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch(item.getItemId()){
			case android.R.id.home: // Respond to the action bar's Up/Home button
				confirmDiscard(); // go back if no unsaved changes, ask otherwise
				break;
		}
		// Home is handled above, but super's return value is still passed on.
		return super.onOptionsItemSelected(item);
	}
	
	
	// call super onPause when overriding
	@Override
	protected void onPause(){
		super.onPause();
		// Finishing means closing the editor. Otherwise the activity is only covered, for example
		// by the date or note editor.
		if(isFinishing()){
			if(isDirty && !isSaved){Toast.makeText(this, App.resources.getString(R.string.message_change_discard), Toast.LENGTH_SHORT).show();}
		}else{
		// preserve data for later retrieval in onResume
			savedType=typeEdit.getText().toString();
			savedFreq=freqEdit.getText().toString();
			wasDirty=isDirty;
		}
	}
	
	
	// call super onResume when overriding
	@Override
	protected void onResume(){
		super.onResume();
		restoreFields(savedType, savedFreq); // persisted values
		// Redrawn on every resume so a date chosen in the picker appears.
		dateView.setText(DateEditAct.formatDate(unixTime)); // persisted date
	}
	
	
	// a recreated editor (rotation) keeps the picked date and isDirty - the views keep the typed text
	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		outState.putInt("unixTime_key", unixTime);
		outState.putBoolean("changed", isDirty);
	}
	
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
		unixTime=savedInstanceState.getInt("unixTime_key");
		wasDirty=savedInstanceState.getBoolean("changed"); // onResume copies it into isDirty
	}
	
	
}
