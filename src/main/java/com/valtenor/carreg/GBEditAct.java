/*
 * Edits one vehicle entry stored under the code 7015: a date and a mileage chosen in separate
 * picker activities, a yes/no oil-checked choice and an optional note. onCreate reads the launch
 * intent and decides whether the entry is new or existing, then initData either fills defaults or
 * loads the stored row. Picker answers come back through onActivityResult and set changed. Save
 * runs validateInput and then saveTransaction, which inserts or updates the row and finishes.
 * changed and saved decide whether leaving shows the discard dialog or the discard toast, and
 * changed survives recreation through the instance state.
 */
package com.valtenor.carreg;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mojauto.R;

public class GBEditAct extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private int unixTime, mileage;
	private int transId, vehicleId;
	private Intent dateIntent, mileageIntent, noteIntent;
	private Button saveButton, deleteButton, noteButton;
	private TextView dateView, mileageView, unitView;
	private ImageButton mileHelpButton, oilHelpButton;
	private RadioGroup oilGroup;
	private String unit;
	private boolean isNew;
	/**
	 * 1 while the Yes radio is checked and 0 otherwise; it is loaded from row index 12 and saved
	 * under isOilChecked.
	 */
	private int oilChecked = 0;
	/**
	 * True after a successful save or delete, so onPause shows no discard toast for that finish.
	 */
	boolean saved = false;
	private boolean changed = false;


	private void initData() {
		if (isNew) {
			fillNewValues();
			// A new entry has no stored id for the note editor to use, so the note button stays
			// disabled until the entry exists.
			noteButton.setEnabled(false);
		} else {
			noteButton.setEnabled(true);
			loadTransaction(transId);
		}
	}

	private void loadTransaction(int transId) {
		String[] fetched = App.getInstance().getDbSession()
				.getTransactionDetails(transId, false);
		
		// Row indices used here: 2 unix time, 3 mileage, 4 note, 12 oil flag, 20 unit label and 21
		// formatted date.
		dateView.setText(fetched[21]);
		mileageView.setText(fetched[3]);
		unit = fetched[20];
		unitView.setText(unit);

		updateNoteIcon(fetched[4]);

		// If any number fails to parse, all three fall back together; unixTime -1 fails
		// validateInput's date check until a date is picked.
		try {
			unixTime = Integer.parseInt(fetched[2]);
			mileage = Integer.parseInt(fetched[3]);
			oilChecked = Integer.parseInt(fetched[12]);
		} catch (NumberFormatException ex) {
			Log.e("CarGbEdit", " !!! UFEXP getTransAry Integer index not integer value");
			unixTime = -1;
			mileage = -1;
			oilChecked = 0;
		}
		if (oilChecked == 1) {
			oilGroup.check(R.id.gbOil_rbYes);
		} else {
			oilGroup.check(R.id.gbOil_rbNo);
		}
		// check() above fires onCheckedChanged, which sets changed; resetting it here makes a
		// freshly loaded entry count as unchanged.
		changed = false;
	}

	private void updateNoteIcon(String note) {
		if (note == null || note.isEmpty()) {
			noteButton.setBackgroundResource(R.drawable.selector_button_note);
		} else {
			noteButton.setBackgroundResource(R.drawable.selector_note_asterix);
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void setupViews() {
		// The action bar icon and up navigation are set only above HONEYCOMB_MR2, which matches
		// the TargetApi level.
		if (App.sdkVersion > Build.VERSION_CODES.HONEYCOMB_MR2) {
			getActionBar().setIcon(R.drawable.car_reg_white);
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		saveButton = (Button) findViewById(R.id.edTrans_bSave);
		deleteButton = (Button) findViewById(R.id.edTrans_bDel);
		noteButton = (Button) findViewById(R.id.edTrans_bNote);
		dateView = (TextView) findViewById(R.id.gbC_tvDate);
		mileageView = (TextView) findViewById(R.id.gbC_tvChMi);
		unitView = (TextView) findViewById(R.id.gbX_tvChMiUnit);
		mileHelpButton = (ImageButton) findViewById(R.id.gbC_ibMileHelp);
		oilHelpButton = (ImageButton) findViewById(R.id.gbC_ibGbOilHelp);
		oilGroup = (RadioGroup) findViewById(R.id.gbD_rgOilCheck);
		
		deleteButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		noteButton.setOnClickListener(this);
		dateView.setOnClickListener(this);
		mileageView.setOnClickListener(this);
		mileHelpButton.setOnClickListener(this);
		oilHelpButton.setOnClickListener(this);
		oilGroup.setOnCheckedChangeListener(this);

		mileageView.setTypeface(App.getInstance().getDigitalFont());
	}

	private void fillNewValues() {
		unixTime = DateEditAct.currentUnixTime();
		dateView.setText(DateEditAct.formatDate(unixTime));
		// The mileage default is what getMaxTransKm returns for this vehicle.
		mileage = App.getInstance().getDbSession().getMaxTransKm(vehicleId);

		unit = App.getInstance().getDbSession().getMileageUnitLabel(vehicleId);
		mileageView.setText(MileageEditAct.formatMileage(mileage));
		unitView.setText(unit);
	}

	// -----------------------------------------------------------------------------
	// intents

	private void openDatePicker() {
		if (dateIntent == null) {
			dateIntent = new Intent(this, DateEditAct.class);
		}
		// The intent object is reused, so the current value is put again on each open; the answer
		// arrives under request code 14238.
		dateIntent.putExtra("unixTime_key", unixTime);
		startActivityForResult(dateIntent, 14238);
	}

	private void openMileagePicker() {
		if (mileageIntent == null) {
			mileageIntent = new Intent(this, MileageEditAct.class);
		}
		mileageIntent.putExtra("transKm_key", mileage);
		startActivityForResult(mileageIntent, 14985);
	}

	private void openNoteEditor() {
		if (noteIntent == null) {
			noteIntent = new Intent(this, NoteEditAct.class);
		}
		noteIntent.putExtra("isTrans", true);
		noteIntent.putExtra("_id", transId);
		startActivityForResult(noteIntent, 250214);
	}

	// -----------------------------------------------------------------------------
	// Transactions handling
	// -----------------------------------------------------------------------------

	private boolean validateInput() {
		boolean allOkey = true;

		// Clears an error left from an earlier attempt; no check returns early, so both problems
		// can show at once.
		dateView.setError(null);

		// validate date
		if (unixTime < 1) {
			dateView.setError(App.resources
					.getString(R.string.error_pick_one));
			allOkey = false;
		}
		
		// the mileage check always runs, even when the date failed
		if (!App.getInstance().getDbSession().checkMileageConsistency(this,
				vehicleId, transId, unixTime, mileage)) {
			allOkey = false;
		}


		return allOkey;
	}

	private boolean saveTransaction() {
		Bundle extras = new Bundle();
		boolean result;

		// These are the values passed to insertTransaction or updateTransaction; no text input is
		// involved, so nothing needs parsing first.
		extras.putInt("unixTime_key", unixTime);
		extras.putInt("transKm_key", mileage);
		extras.putInt("isOilChecked", oilChecked);


		// The helper is opened for writing and is closed again whether the write succeeded or
		// failed.
		App.getInstance().getDbHelper().openWritable();

		if (isNew) {
			int id = -1;
			id = App.getInstance().getDbHelper()
					.insertTransaction(vehicleId, 7015, extras);
			// Insert reports success as a positive new id, so an id of 0 or below counts as a
			// failure.
			result = id > 0;
		} else {
			result = App.getInstance().getDbHelper()
					.updateTransaction(transId, extras);
		}
		App.getInstance().getDbHelper().close();

		if (result) {
			// RESULT_OK goes back to the launching activity; saved keeps onPause from showing the
			// discard toast during this finish.
			setResult(RESULT_OK);
			Toast.makeText(this, R.string.message_saved, Toast.LENGTH_SHORT)
					.show();
			saved = true;
			finishWithAnimation();
		} else {
			Toast.makeText(this, R.string.error_unknown, Toast.LENGTH_SHORT)
					.show();
		}
		return result;
	}

	private void confirmDelete() {
		// Deleting an entry that was never stored is handled as discarding it.
		if (isNew) {
			confirmDiscard();
		} else {
			new AlertDialog.Builder(this)
					.setTitle(R.string.title_confirmation_delete)
					.setIcon(R.drawable.delete_can)
					.setMessage(R.string.message_trans_confirm_delete)
					.setPositiveButton(R.string.button_delete,
							new GBDeleteListener(this))
					.setNegativeButton(R.string.button_cancel, null).show();
		}
	}

	/* package */final void deleteTransaction() {
		// Package-private like finishWithAnimation; the delete dialog's listener is given this
		// activity. On success saved is set, so the finish shows no discard toast.
		App.getInstance().getDbHelper().openWritable();
		if (App.getInstance().getDbHelper().deleteTransaction(transId)) {
			Toast.makeText(this, R.string.message_trans_deleted,
					Toast.LENGTH_SHORT).show();
			saved = true;
			finishWithAnimation();
		} else {
			Toast.makeText(this, R.string.error_unknown, Toast.LENGTH_SHORT)
					.show();
		}
		App.getInstance().getDbHelper().close();
	}

	private void confirmDiscard() {
		// With unsaved changes the user must confirm in a dialog; otherwise the editor finishes at
		// once and onPause stays silent.
		if (changed) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.title_discard_changes)
					.setIcon(R.drawable.warning)
					.setMessage(R.string.warning_change_discard)
					.setPositiveButton(R.string.button_discard,
							new GBDiscardListener(this))
					.setNegativeButton(R.string.button_cancel, null).show();
		} else {
			saved = false;
			finishWithAnimation();
		}
	}

	/* package */final void finishWithAnimation() {
		// The slide transition is applied to the exit that finish() has just requested.
		finish();
		overridePendingTransition(R.anim.left_slide_enter,
				R.anim.right_slide_exit);
	}

	// -----------------------------------------------------------------------------
	// Activity
	// -----------------------------------------------------------------------------

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// A cancelled picker or a null intent leaves every field as it was.
		if (resultCode == RESULT_OK && intent != null) {
			switch (requestCode) {
			case 14238:
				// Only the number is stored here; the onResume that follows this callback formats
				// it into dateView.
				unixTime = intent.getIntExtra("unixTime_key", -1);
				changed = true;
				break;
			case 14985:
				mileage = intent.getIntExtra("transKm_key", -1);
				// A negative or missing value (the default is -1) reopens the picker instead of
				// being shown.
				if (mileage >= 0) {
					mileageView.setText(MileageEditAct
							.formatMileage(mileage));
				} else {
					openMileagePicker();
				}
				changed = true;
				break;
			case 250214:
				// Only the icon follows the returned note; changed is left alone.
				String note = intent.getStringExtra("note_key");
				updateNoteIcon(note);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes through the same discard check as the home button.
		confirmDiscard();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.gbOil_rbYes:
			oilChecked = 1;
			changed = true;
			break;
		case R.id.gbOil_rbNo:
			oilChecked = 0;
			changed = true;
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edTrans_bDel:
			confirmDelete();
			break;
		case R.id.edTrans_bNote:
			openNoteEditor();
			break;
		case R.id.edTrans_bSave:
			// The row is written only when validateInput passed.
			if (validateInput()) {
				saveTransaction();
			}
			break;
		case R.id.ed_ibChFreqHelp:
			CarUtilities.showInfoDialog(this,
					R.string.title_rep_freq,
					R.string.info_rep_mileage,
					R.string.button_ok);
			break;
		case R.id.gbC_tvDate:
			openDatePicker();
			break;
		case R.id.gbC_tvChMi:
			openMileagePicker();
			break;
		case R.id.gbC_ibMileHelp:
			CarUtilities.showInfoDialog(this,
					R.string.title_rep_mileage,
					R.string.info_rep_mileage,
					R.string.button_ok);
			break;
		case R.id.gbC_ibGbOilHelp:
			CarUtilities.showInfoDialog(this,
					R.string.title_oil_check,
					R.string.info_gb_oil,
					R.string.button_ok);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editor_gb);
		// Views must exist before initData writes into them, and initData needs the ids read
		// below, so this order is required.
		setupViews();

		Intent start = getIntent();
		if (start != null) {
			isNew = start.getBooleanExtra("isNew", false);
			transId = start.getIntExtra("_id", -1);
			vehicleId = start.getIntExtra("v_id", App
					.getInstance().getSelectedCarId());
		}

		// An edit request without a usable id becomes a new entry; a missing _id defaults to -1
		// here, so the editor creates a row instead of loading one.
		if (transId < 1 && !isNew) {
			isNew = true;
			transId = -1;
		}
		initData();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			confirmDiscard();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// There are no typed fields to snapshot here, so a pause only matters when the editor is
		// finishing with unsaved changes.
		if (isFinishing() && changed && !saved) {
			Toast.makeText(this,
					App.resources.getString(R.string.message_change_discard),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reformatted on every resume so that a date picked in DateEditAct, which only updates
		// unixTime, becomes visible.
		dateView.setText(DateEditAct.formatDate(unixTime));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A recreated editor (rotation) keeps the picked date and mileage and changed; the views keep
		// the oil choice.
		outState.putInt("unixTime_key", unixTime);
		outState.putInt("transKm_key", mileage);
		outState.putBoolean("changed", changed);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// This runs after onCreate has loaded the row, so the saved values, including changed,
		// replace the loaded ones directly.
		unixTime = savedInstanceState.getInt("unixTime_key");
		mileage = savedInstanceState.getInt("transKm_key");
		mileageView.setText(MileageEditAct.formatMileage(mileage));
		changed = savedInstanceState.getBoolean("changed");
	}

}
