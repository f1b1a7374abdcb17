package com.valtenor.carreg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mojauto.R;

/**
 * Editor for one brake record (record code 1592). Besides type and interval, it holds the mileage
 * at change and a brake-oil flag. Saving also requires checkMileageConsistency to pass.
 */
public class BrakeEditAct extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener
{
	boolean isDirty=false, isSaved=false;
	private boolean wasDirty;
	/**
	 * Kept as an int because it is saved as-is under "isOilChecked". A new record starts at 0.
	 */
	private int oilChecked=0; // 1=true ^ 0=false - oil was changed
	
	private Button saveButton, deleteButton, noteButton;
	private ImageButton freqHelpButton, mileageHelpButton, oilHelpButton;
	private TextView dateView, mileageView, unitView;
	private EditText typeEdit, freqEdit;
	private RadioGroup oilRadioGroup;
	private Intent dateIntent, noteIntent, mileageIntent;
	private String typeName, unitText, savedType, savedFreq;
	/**
	 * transKm is set only from the database or the mileage editor; there is no text field for it.
	 */
	private int repFreqDis, unixTime, transKm, recordId, vehicleId;
	private boolean isNew;
	
	
	// listens for changes to detect unsaved changes
	private TextWatcher textWatcher = new BrakeTextWatcher(this);

	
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
		// Must follow both setText calls, because refilling the fields can change isDirty.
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
		dateView=(TextView)findViewById(R.id.ed_tvDate);
		mileageView=(TextView)findViewById(R.id.ed_tvChangeMileage);
		unitView=(TextView)findViewById(R.id.ed_tvChMiUnit);
		typeEdit=(EditText)findViewById(R.id.ed_etType);
		freqEdit=(EditText)findViewById(R.id.ed_etChFreq);
		oilRadioGroup=(RadioGroup)findViewById(R.id.ed_rgOilCheck);
		
		freqHelpButton=(ImageButton)findViewById(R.id.ed_ibChFreqHelp);
		mileageHelpButton=(ImageButton)findViewById(R.id.ed_ibMileHelp);
		oilHelpButton=(ImageButton)findViewById(R.id.ed_ibBrKOilHelp);

		deleteButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		noteButton.setOnClickListener(this);
		dateView.setOnClickListener(this);
		mileageView.setOnClickListener(this);
		oilRadioGroup.setOnCheckedChangeListener(this);
		freqHelpButton.setOnClickListener(this);
		mileageHelpButton.setOnClickListener(this);
		oilHelpButton.setOnClickListener(this);
		
		mileageView.setTypeface(App.getInstance().getDigitalFont());
		
		typeEdit.addTextChangedListener(textWatcher);
		freqEdit.addTextChangedListener(textWatcher);
	}
	
	
	// sets up default values to prepopulate the create/new/editor screen 
	private void fillNewDefaults(){
		unixTime=DateEditAct.currentUnixTime(); // gets current time
		dateView.setText(DateEditAct.formatDate(unixTime)); // current date
		
		// A new record defaults to the vehicle's highest recorded mileage.
		transKm=App.getInstance().getDbSession().getMaxTransKm(vehicleId); // get most recent/highest km-reading
		unitText=App.getInstance().getDbSession().getMileageUnitLabel(vehicleId);
		// Defaults the interval to the last value stored under the brake code for this vehicle.
		freqEdit.setText(App.getInstance().getDbSession().getLastValueForCode(vehicleId, 1592)); // brakes record code
		
		mileageView.setText(MileageEditAct.formatMileage(transKm));
		unitView.setText(unitText); // car mileage-unit (km, miles)
	}
	
	
	// fills all fields with data from the selected brake record 
	private void loadRecord(){
		String[] results = App.getInstance().getDbSession().getTransactionDetails(recordId, false);
		mileageView.setText(results[3]); // mileage
		dateView.setText(results[21]); // formatted date
		typeEdit.setText(results[6]); // type-brand
		typeEdit.setSelection(results[6].length()); // set cursor at end of text
		// The brake interval is at index 7; the battery editor reads index 8.
		freqEdit.setText(results[7]); // interval change frequency
		unitText=results[20];
		unitView.setText(unitText); // mileage unit - km/miles
		setNoteIndicator(results[4]); // set note graphic to indicate if this record has user manual/external notes
		// One try covers all three parses. Any failure resets all of them, including values
		// already parsed, so a bad mileage also invalidates the date.
		try{unixTime=Integer.parseInt(results[2]);
			transKm=Integer.parseInt(results[3]);
			oilChecked=Integer.parseInt(results[16]); // stored as 1 or 0
		}catch(NumberFormatException e){
			Log.e("CarBrakeEdit", " !!! UFEXP pullAndDisplay not integer value");
			unixTime=-1;
			transKm=-1;
			oilChecked=0;}
		
		// set state on radio group for this flag 
		if(oilChecked==1){oilRadioGroup.check(R.id.brakeOil_rbYes);}
		else{oilRadioGroup.check(R.id.brakeOil_rbNo);}
	}
	
	
	// ret true if editor-contents are valid
	private boolean validateInput(){
		boolean isOk=true;
		
		dateView.setError(null);
		typeEdit.setError(null);
		freqEdit.setError(null);

		if(unixTime<1){dateView.setError(App.resources.getString(R.string.error_pick_one)); 
			isOk=false;}
		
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
				.append(App.resources.getString(R.string.title_rep_freq)).append(" ")
				.append(App.resources.getString(R.string.error_empty)).toString());
			isOk=false;
		}else{
			try{repFreqDis=Integer.parseInt(freqText);
			}catch(NumberFormatException e){
				freqEdit.setError(new StringBuilder()
					.append(App.resources.getString(R.string.title_rep_freq)).append(" ")
					.append(App.resources.getString(R.string.error_only_numbers)).toString());
				isOk=false;
			}finally{repFreqDis=(Math.abs(repFreqDis));} // make sure number is always positive
		} // end checks on frequency text
		
		// Checked even when earlier fields failed. recordId is 0 for a new record.
		if(!App.getInstance().getDbSession().checkMileageConsistency(
				this, vehicleId, recordId, unixTime, transKm) ){isOk=false;}
		
		return isOk;
	}
	
	
	// opens single date selector
	private void openDatePicker(){
		if(dateIntent==null){dateIntent=new Intent(this, DateEditAct.class);}
		dateIntent.putExtra("unixTime_key", unixTime); // current value
		startActivityForResult(dateIntent, 14238);
	}
	
	
	// opens mileage editor with the current value
	private void openMileageEditor(){
		if(mileageIntent==null){mileageIntent=new Intent(this, MileageEditAct.class);}
		
		mileageIntent.putExtra("transKm_key", transKm); // current value
		// This request code must match the mileage case in onActivityResult.
		startActivityForResult(mileageIntent, 14985);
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
		b.putInt("repFreqDis_key", repFreqDis);
		// The mileage and oil flag are saved along with the fields checked in validateInput.
		b.putInt("transKm_key", transKm);
		b.putInt("isOilChecked", oilChecked);
		
		App.getInstance().getDbHelper().openWritable();
		if(isNew){ //  insert new record
			// a positive row id means the insert succeeded
			isSuccess=App.getInstance().getDbHelper().insertTransaction(vehicleId, 1592, b)>0;
		}else{ // update values for existing/saved record 
			isSuccess=App.getInstance().getDbHelper().updateTransaction(recordId, b);
		} // end if-else new-existing record
		App.getInstance().getDbHelper().close();
		
		if(isSuccess){setResult(RESULT_OK);
			Toast.makeText(this, R.string.message_saved, Toast.LENGTH_SHORT).show();
			isSaved=true;
			closeEditor();
		}else{Toast.makeText(this, R.string.error_unknown, Toast.LENGTH_SHORT).show();
			isSaved=false;}
		
		return isSuccess;
	}
	
	
	
	// for use by the delete button on the editor button bar
	private void confirmDelete(){
		if(isNew){confirmDiscard();
		}else{
			// confirm action
			new AlertDialog.Builder(this)
			.setTitle(R.string.title_confirmation_delete)
			.setIcon(R.drawable.delete_can)
			.setMessage(R.string.message_trans_confirm_delete)
			.setPositiveButton(R.string.button_delete, new BrakeEditOkListener(this) )
			.setNegativeButton(R.string.button_cancel, null)
			.show();
		}
	}
	
	
	
	// do the deed when ok button is pressed
	final void deleteRecord(){
		App.getInstance().getDbHelper().openWritable();
		boolean isSuccess=App.getInstance().getDbHelper().deleteTransaction(recordId);
		
		if(isSuccess){Toast.makeText(this, R.string.message_trans_deleted, Toast.LENGTH_SHORT).show();
			isSaved=true; // to avoid saying changes have been discarded when user manually closes
			closeEditor();
		}else{Toast.makeText(this, R.string.error_unknown, Toast.LENGTH_SHORT).show();}
		App.getInstance().getDbHelper().close();
	}
	
	
	
	// if isDirty, asks permission to discard 
	private void confirmDiscard(){
		if(isDirty){
			new AlertDialog.Builder(this)
			.setTitle(R.string.title_discard_changes)
			.setIcon(R.drawable.warning)
			.setMessage(R.string.warning_change_discard)
			.setPositiveButton(R.string.button_discard, new BrakeEditDiscardListener(this) )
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
		overridePendingTransition(R.anim.left_slide_enter, R.anim.right_slide_exit);
	}
	
	
	@Override
	protected void onActivityResult(int reqCode, int resCode, Intent data){
		super.onActivityResult(reqCode, resCode, data);
	// resolve returned data and pass it to corresponding field-handler/view-modifier
		if(resCode==RESULT_OK && data!=null){
			switch(reqCode){
				case 14238: // single date selector
					unixTime=data.getIntExtra("unixTime_key", -1);
					isDirty=true;
					wasDirty=true; // if change is lost during view resumption
					break;
				case 14985: // single numeric value
					// simply sets transKm value for use in saveRecord()
					transKm=data.getIntExtra("transKm_key", -1);
					// Negative values, including the -1 default for a missing extra, reopen the
					// editor instead of being shown.
					if(transKm>=0){mileageView.setText(MileageEditAct.formatMileage(transKm)); // show valid val
					}else{openMileageEditor();} // reopen the editor on an invalid value
					isDirty=true;
					// Set for the same reason as after the date pick: onResume restores isDirty
					// from wasDirty.
					wasDirty=true;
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
	
	
	// tracks whether brake oil was checked
	@Override
	public void onCheckedChanged(RadioGroup group, int selected){
		// Runs while the activity is resumed, so the next onPause copies this isDirty into
		// wasDirty.
		switch(selected){
			case R.id.brakeOil_rbYes:
				oilChecked=1;
				isDirty=true;
				break;
			case R.id.brakeOil_rbNo:
				oilChecked=0;
				isDirty=true;
				break;
		}
	}
	
	
	// listener for buttons on the button bar
	@Override
	public void onClick(View v){
		switch(v.getId()){
			case R.id.ed_tvDate:
				openDatePicker();
				break;
			case R.id.ed_tvChangeMileage:
				openMileageEditor();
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
			case R.id.ed_ibMileHelp:
				CarUtilities.showInfoDialog(this, 
					R.string.title_rep_mileage,
					R.string.info_rep_mileage,
					R.string.button_ok);
				break;
			case R.id.ed_ibChFreqHelp:
				CarUtilities.showInfoDialog(this, 
					R.string.title_rep_freq,
					R.string.info_rep_freq,
					R.string.button_ok);
				break;
			case R.id.ed_ibBrKOilHelp:
				CarUtilities.showInfoDialog(this, 
					R.string.title_oil_change,
					R.string.info_brake_oil,
					R.string.button_ok);
				break;
		}
	}
	
	
	// on creation of this editor view
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.editor_brakes);
		Intent i=getIntent();
		if(i!=null){
			isNew=i.getBooleanExtra("isNew", false);
			recordId=i.getIntExtra("_id", 0);
			vehicleId=i.getIntExtra("v_id", App.getInstance().getSelectedCarId());
		}
		if(recordId<1 && !isNew){isNew=true; // case where existing record is opened using this editor, but invalid record id is passed in
			recordId=0;}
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
		return super.onOptionsItemSelected(item);
	}
	
	
	// call super onPause when overriding
	@Override
	protected void onPause(){
		super.onPause();
		// Finishing means closing the editor. Otherwise the date, mileage or note editor is
		// covering it.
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
	
	
	// a recreated editor (rotation) keeps the picked date and mileage and isDirty - the views keep
	// the typed text and the oil choice
	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		outState.putInt("unixTime_key", unixTime);
		outState.putInt("transKm_key", transKm);
		outState.putBoolean("changed", isDirty);
	}
	
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
		unixTime=savedInstanceState.getInt("unixTime_key");
		transKm=savedInstanceState.getInt("transKm_key");
		mileageView.setText(MileageEditAct.formatMileage(transKm));
		wasDirty=savedInstanceState.getBoolean("changed"); // onResume copies it into isDirty
	}
	
	
}
