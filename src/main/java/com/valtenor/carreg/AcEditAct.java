/*
 * Screen that creates, edits or deletes one transaction row holding a date and two yes/no flags
 * (filter checked, gas filled) for a car. onCreate reads the start intent to decide between a new
 * and an existing row, then initState either stamps the current time or loads the stored row into
 * the fields and radio groups. The radio listener and the date picker result update filterChecked,
 * gasFilled and unixTime and set changed. saveTransaction writes those three values through App's
 * database helper. The back key, the home button and delete on a new row all go through
 * confirmDiscard, and onPause reports changes dropped without saving.
 */
package com.valtenor.carreg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mojauto.R;

public class AcEditAct extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener{
	private Button saveButton, deleteButton, noteButton;
	private ImageButton filterCheckButton, gasFillButton;
	private RadioGroup filterCheckGroup, gasFillGroup;
	private TextView dateView;
	private Intent dateIntent, noteIntent;
	/**
	 * filterChecked and gasFilled hold 1 for yes and 0 for no, matching the radio buttons.
	 * transactionId stays -1 while the row is new.
	 */
	private int unixTime, filterChecked = 0, gasFilled = 0, carId, transactionId;
	/**
	 * changed is set by any radio change or picked date. It decides whether leaving asks for
	 * confirmation.
	 */
	boolean changed = false, isNew;
	/**
	 * Set once the row is saved or deleted, so onPause does not report discarded changes.
	 */
	boolean saved = false;
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent startIntent = getIntent();
		setContentView(R.layout.editor_ac);
		bindViews();
		if(startIntent != null){
			isNew = startIntent.getBooleanExtra("isNew", false);
			transactionId = startIntent.getIntExtra("_id", -1);
			// When no car id is passed, the row goes to the car currently selected in App.
			carId = startIntent.getIntExtra("v_id", App.getInstance().getSelectedCarId());
		}
		// An existing row needs a positive id. A missing "_id" extra yields -1, so the screen
		// falls back to creating a new row instead of loading a row that cannot exist.
		if((transactionId < 1) && !isNew){
			isNew = true;
			transactionId = -1;
		}
		initState();
	}
	
	@Override protected void onResume() {
		super.onResume();
		// This runs after onActivityResult and onRestoreInstanceState, so a date just picked or
		// restored replaces whatever initState or loadTransaction put in the view.
		dateView.setText(DateEditAct.formatDate(unixTime));
	}
	
	/**
	 * A recreated editor (rotation) keeps the picked date and the changed flag; the radio buttons
	 * keep their choices.
	 */
	@Override protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("unixTime_key", unixTime);
		outState.putBoolean("changed", changed);
	}
	
	@Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// This runs after onCreate, so the restored date overrides the one from initState or
		// loadTransaction.
		unixTime = savedInstanceState.getInt("unixTime_key");
		changed = savedInstanceState.getBoolean("changed");
	}
	
	private void initState(){
		if(isNew){
			applyPickedDate();
			// A new row has no id yet, so the note editor, which is keyed by transactionId, stays
			// disabled.
			noteButton.setEnabled(false);
		} else {
			noteButton.setEnabled(true);
			loadTransaction();
		}
	}	
	
	private void updateNoteIcon(String selectedNoteText){
		// The icon with an asterisk marks a non-empty note. Both null and "" show the plain icon.
		if((selectedNoteText != null) && !selectedNoteText.isEmpty()) {
			noteButton.setBackgroundResource(R.drawable.selector_note_asterix);
		} else {
		    noteButton.setBackgroundResource(R.drawable.selector_button_note);
		}	
	}
	
	@SuppressLint("NewApi")
	private void bindViews(){
		// The action bar calls are made only above HONEYCOMB_MR2; the lint warning is suppressed
		// for this reason.
		if (App.sdkVersion > Build.VERSION_CODES.HONEYCOMB_MR2){
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setIcon(R.drawable.car_reg_white);
		}
		saveButton = 			(Button) 		this.findViewById(R.id.edTrans_bSave);
		noteButton = 			(Button) 		this.findViewById(R.id.edTrans_bNote);
		deleteButton = 			(Button) 		this.findViewById(R.id.edTrans_bDel);
		dateView = 				(TextView) 		this.findViewById(R.id.acE_tvDate);
		filterCheckGroup = 		(RadioGroup) 	this.findViewById(R.id.acE_rgFilterCheck);
		gasFillGroup = 			(RadioGroup) 	this.findViewById(R.id.acE_rgGasFill);
		filterCheckButton = 	(ImageButton) 	this.findViewById(R.id.acE_ibFilterCheck);
		gasFillButton = 		(ImageButton) 	this.findViewById(R.id.acE_ibGasFill);
		//Set listeners
		saveButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		noteButton.setOnClickListener(this);
		dateView.setOnClickListener(this);
		gasFillButton.setOnClickListener(this);
		filterCheckButton.setOnClickListener(this);
		//Set checkGroup listeners
		filterCheckGroup.setOnCheckedChangeListener(this);
		gasFillGroup.setOnCheckedChangeListener(this);
	}
	
	private void applyPickedDate(){
		unixTime = DateEditAct.currentUnixTime();
		dateView.setText(DateEditAct.formatDate(unixTime));
	}
	
	private void loadTransaction(){
		// Fields are read by fixed position in the returned array: [2] date, [4] note, [14] filter
		// flag, [18] gas flag, [21] formatted date.
		String[] transaction = App.getInstance().getDbSession().getTransactionDetails(transactionId, false);
		dateView.setText(transaction[21]);
		updateNoteIcon(transaction[4]);
		try{
			unixTime = 		Integer.parseInt(transaction[2]);
			filterChecked = Integer.parseInt(transaction[14]);
			gasFilled = 	Integer.parseInt(transaction[18]);
		} catch(NumberFormatException e){
			unixTime = -1;
			filterChecked = 0;
			gasFilled = 0;
		}
		// Any value other than 1, including a failed parse, shows "No".
		if(filterChecked == 1){
			filterCheckGroup.check(R.id.FilterCheck_rbYes);
		} else {
			filterCheckGroup.check(R.id.FilterCheck_rbNo);
		}
		if(gasFilled == 1){
			gasFillGroup.check(R.id.GasFill_rbYes);
		} else {
			gasFillGroup.check(R.id.GasFill_rbNo);
		}
		// The check() calls above fire onCheckedChanged, which sets changed. It is cleared here so
		// a freshly loaded row does not count as edited.
		changed = false;
	}
	
	private void openDatePicker(){
		if(dateIntent == null) dateIntent = new Intent(this, DateEditAct.class);
		// The current date is sent each time because the intent object is reused across clicks.
		dateIntent.putExtra("unixTime_key", unixTime);
		// The request code must match the case in onActivityResult that reads the new date back.
		startActivityForResult(dateIntent, 14238);
	}
	
	private void openNoteEditor(){
		if(noteIntent == null) noteIntent = new Intent(this, NoteEditAct.class);
		noteIntent.putExtra("isTrans", true);
		noteIntent.putExtra("_id", transactionId);
		startActivityForResult(noteIntent, 250214);
	}
	
	private boolean saveTransaction(){
		Bundle data = new Bundle();
		// This local shadows the field of the same name. The field is set separately below, only
		// on success.
		boolean saved = false;
		data.putInt("unixTime_key", unixTime);
		data.putInt("isFilterChecked", filterChecked);
		data.putInt("isGasFilled", gasFilled);
		App.getInstance().getDbHelper().openWritable();
		if(isNew){
			// 1593 is the type code that App.getTransactionName maps to the trans_ac_name string.
			// A result above 0 counts as a successful insert.
			if(App.getInstance().getDbHelper().insertTransaction(carId, 1593, data) > 0){
				saved = true;
			}
		} else {
			if(App.getInstance().getDbHelper().updateTransaction(transactionId, data)){
				saved = true;
			}
		}
		
		// The helper is closed before the outcome is shown, whichever branch ran.
		App.getInstance().getDbHelper().close();
		if(saved){
			setResult(RESULT_OK);
			Toast.makeText(this, R.string.message_saved, Toast.LENGTH_SHORT).show();
			this.saved = true;
			closeScreen();
		} else {
			Toast.makeText(this, R.string.error_unknown, Toast.LENGTH_SHORT).show();
		}
		return saved;
	}
	
	private void confirmDelete(){
		if(isNew){
			confirmDiscard();
		} else {
			new AlertDialog.Builder(this)
				.setTitle(R.string.title_confirmation_delete)
				.setIcon(R.drawable.delete_can)
				.setMessage(R.string.message_trans_confirm_delete)
				.setPositiveButton(R.string.button_delete, new AcConfirmListener(this))
				.setNegativeButton(R.string.button_cancel, null)
				.show();
		}	
	}
	
	final void deleteTransaction(){
		App.getInstance().getDbHelper().openWritable();
		if(App.getInstance().getDbHelper().deleteTransaction(transactionId)){
			Toast.makeText(this, R.string.message_trans_deleted, Toast.LENGTH_SHORT).show();
			this.saved = true;
			closeScreen();
		} else {
			Toast.makeText(this, R.string.error_unknown, Toast.LENGTH_SHORT).show();
		}
		// finish() inside closeScreen does not stop this method, so the helper is still closed
		// after a successful delete.
		App.getInstance().getDbHelper().close();
	}
	
	private void confirmDiscard(){
		if(changed){
			new AlertDialog.Builder(AcEditAct.this)
			.setTitle(R.string.title_discard_changes)
			.setIcon(R.drawable.warning)
			.setMessage(R.string.warning_change_discard)
			.setPositiveButton(R.string.button_discard, new AcEditDiscardListener(this))
			.setNegativeButton(R.string.button_cancel, null)
			.show();	
		} else {
			// With nothing changed, the screen closes without a dialog.
			this.saved = false;
        	closeScreen();
		}
	}
	
	final void closeScreen(){
		finish();
		overridePendingTransition(R.anim.left_slide_enter, R.anim.right_slide_exit);
	}
	
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or editor, or a result without data, leaves the state as it was.
		if(resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
			case 250214:
				updateNoteIcon(data.getStringExtra("note_key"));
				break;
			case 14238:
				// A missing extra sets the date to -1.
				unixTime = data.getIntExtra("unixTime_key", -1);
				changed = true;
				break;
			default:
				break;
			}
		}
	}
	
	@Override public void onBackPressed() {
		confirmDiscard();	
	}
	
	@Override public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.FilterCheck_rbYes:
			filterChecked = 1;
			changed = true;
			break;
		case R.id.FilterCheck_rbNo:
			filterChecked = 0;
			changed = true;
			break;
		case R.id.GasFill_rbYes:
			gasFilled = 1;
			changed = true;
			break;
		case R.id.GasFill_rbNo:
			gasFilled = 0;
			changed = true;
			break;
		default:
			break;
		}	
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
		case R.id.acE_tvDate:
			openDatePicker();
			break;
		case R.id.edTrans_bNote:
			openNoteEditor();
			break;
		case R.id.edTrans_bDel:
			confirmDelete();
			break;
		case R.id.edTrans_bSave:
			saveTransaction();
			break;
		case R.id.acE_ibFilterCheck:
			CarUtilities.showInfoDialog(this, R.string.title_filter_change, R.string.info_ac_filter_check, R.string.button_ok);
			break;
		case R.id.acE_ibGasFill:
			CarUtilities.showInfoDialog(this, R.string.title_last_gas_fill, R.string.info_ac_gas_fill, R.string.button_ok);
			break;
		default:
			break;
		}	
	}
	
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
        case android.R.id.home:
        	confirmDiscard();
            break;
		}
		// The home press still falls through to the default handling after confirmDiscard.
		return super.onOptionsItemSelected(item);
	}
	
	@Override protected void onPause() {
		super.onPause();
		// Fires only when the activity is actually closing with unsaved edits. For example,
		// confirmDiscard with changed false sets saved false, but no toast appears because changed
		// is false.
		if(isFinishing() && changed && !saved){
			Toast.makeText(this, App.resources.getString(R.string.message_change_discard), Toast.LENGTH_SHORT).show();
		}
	}
}
