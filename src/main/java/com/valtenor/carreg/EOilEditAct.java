/*
 * Edits one vehicle entry stored under the code 1591: a date and a mileage chosen in separate
 * picker activities, a typed type name and replacement frequency, a yes/no filter-replaced choice
 * and an optional note. onCreate reads the launch intent and decides whether the entry is new or
 * existing, then initData either fills defaults from the database or loads the stored row. Picker
 * answers come back through onActivityResult, which updates the fields and the change flags. Save
 * runs validateInput and then saveTransaction, which inserts or updates the row and finishes.
 * changed, savedChanged and saved together decide when leaving shows the discard dialog or the
 * discard toast, across pauses and recreation.
 */
package com.valtenor.carreg;

import android.annotation.TargetApi;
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

public class EOilEditAct extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private int unixTime, mileage, vehicleId, transId, repFreq;
	private String type, mileUnit;
	private Intent dateIntent;
	private Intent mileageIntent;
	private Intent noteIntent;
	private Button saveButton;
	private Button deleteButton;
	private Button noteButton;
	private TextView dateView;
	private TextView mileageView;
	private TextView mileUnitView;
	private EditText typeEdit, freqEdit;
	private RadioGroup filterGroup;
	private ImageButton freqHelpButton, mileHelpButton, filterHelpButton;
	/**
	 * 1 while the Yes radio is checked and 0 otherwise; it is loaded from row index 12 and saved
	 * under isFilterReplaced.
	 */
	private int filterReplaced = 0;
	/**
	 * Set by the pickers and the radio group; confirmDiscard and onPause read it to decide whether
	 * to warn before leaving.
	 */
	boolean changed = false;
	/**
	 * True once a save or delete succeeded, so the finish that follows does not show the discard
	 * toast in onPause.
	 */
	boolean saved = false;
	/**
	 * Snapshot of changed, taken in onPause and restored from instance state; restoreFields copies
	 * it back into changed on every resume.
	 */
	private boolean savedChanged;
	private boolean isNew;
	/**
	 * Text of the type and frequency fields captured in onPause when not finishing; both stay null
	 * until that first happens, so the first resume leaves the fields as loaded.
	 */
	private String savedType;
	private String savedFreq;
	private TextWatcher textWatcher = new EOilTextWatcher(this);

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
		dateView = (TextView) findViewById(R.id.ed_tvDate);
		mileageView = (TextView) findViewById(R.id.ed_tvChangeMileage);
		mileUnitView = (TextView) findViewById(R.id.ed_tvChMiUnit);
		typeEdit = (EditText) findViewById(R.id.ed_etType);
		freqEdit = (EditText) findViewById(R.id.ed_etChFreq);
		filterGroup = (RadioGroup) findViewById(R.id.ed_rgEOilFilter);
		freqHelpButton = (ImageButton) findViewById(R.id.ed_ibChFreqHelp);
		mileHelpButton = (ImageButton) findViewById(R.id.ed_ibMileHelp);
		filterHelpButton = (ImageButton) findViewById(R.id.ed_ibFilterHelp);

		deleteButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		noteButton.setOnClickListener(this);
		dateView.setOnClickListener(this);
		mileageView.setOnClickListener(this);
		filterGroup.setOnCheckedChangeListener(this);

		freqHelpButton.setOnClickListener(this);
		mileHelpButton.setOnClickListener(this);
		filterHelpButton.setOnClickListener(this);

		mileageView.setTypeface(App.getInstance().getDigitalFont());
		typeEdit.addTextChangedListener(textWatcher);
		freqEdit.addTextChangedListener(textWatcher);
	}

	/**
	 * Shows the asterisk background when the note has text, and the plain one for null or empty.
	 */
	private void updateNoteIcon(String note) {
		if (note == null || note.isEmpty()) {
			noteButton.setBackgroundResource(R.drawable.selector_button_note);
		} else {
			noteButton.setBackgroundResource(R.drawable.selector_note_asterix);
		}
	}

	private void restoreFields(String type, String freq) {
		if (type != null) {
			typeEdit.setText(type);
			typeEdit.setSelection(type.length());
		}

		if (freq != null) {
			freqEdit.setText(freq);
			freqEdit.setSelection(freq.length());
		}
		// Runs on every resume, so any flag set earlier by onCreate or a listener is replaced by
		// the snapshot; this is why onActivityResult also sets savedChanged.
		changed = savedChanged;
	}

	private void initData() {
		// A new entry gets defaults and a disabled note button, because the note editor is keyed
		// by transId and a new entry has no stored id yet.
		if (isNew) {
			fillNewValues();
			noteButton.setEnabled(false);
		} else {
			noteButton.setEnabled(true);
			loadTransaction();
		}
	}

	private void fillNewValues() {
		unixTime = DateEditAct.currentUnixTime();
		dateView.setText(DateEditAct.formatDate(unixTime));
		// The mileage default is what getMaxTransKm returns for this vehicle, and the frequency is
		// prefilled with the last value stored for the code 1591.
		mileage = App.getInstance().getDbSession().getMaxTransKm(vehicleId);
		mileUnit = App.getInstance().getDbSession()
				.getMileageUnitLabel(vehicleId);
		freqEdit.setText(App.getInstance().getDbSession()
				.getLastValueForCode(vehicleId, 1591));
		mileageView.setText(MileageEditAct.formatMileage(mileage));
		mileUnitView.setText(mileUnit);
	}

	private void loadTransaction() {
		String[] fetched = App.getInstance().getDbSession()
				.getTransactionDetails(transId, false);

		// Row indices used here: 2 unix time, 3 mileage, 4 note, 6 type, 7 frequency, 12 filter
		// flag, 20 unit label and 21 formatted date.
		mileageView.setText(fetched[3]);
		dateView.setText(fetched[21]);
		typeEdit.setText(fetched[6]);
		typeEdit.setSelection(fetched[6].length());
		freqEdit.setText(fetched[7]);
		mileUnit = fetched[20];
		mileUnitView.setText(mileUnit);

		updateNoteIcon(fetched[4]);

		// If any of the three numbers fails to parse, all three fall back together; unixTime -1
		// keeps validateInput's date check failing until a date is picked.
		try {
			unixTime = Integer.parseInt(fetched[2]);
			mileage = Integer.parseInt(fetched[3]);
			filterReplaced = Integer.parseInt(fetched[12]);
		} catch (NumberFormatException ex) {
			Log.e("CarEOilEditor", " !!! UFEXP getTransAry Integer index not integer value");
			unixTime = -1;
			mileage = -1;
			filterReplaced = 0;
		}
		// check() fires onCheckedChanged when the selection changes, and that sets changed;
		// restoreFields in onResume then overwrites it with savedChanged.
		if (filterReplaced == 1) {
			filterGroup.check(R.id.eOilFilter_rbYes);
		} else {
			filterGroup.check(R.id.eOilFilter_rbNo);
		}
	}

	private void openDatePicker() {
		if (dateIntent == null) {
			dateIntent = new Intent(this, DateEditAct.class);
		}
		// The intent object is reused, so the current value is put again on each open; the answer
		// arrives in onActivityResult under request code 14238.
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
		// The note editor receives the stored id; its answer returns under request code 250214.
		noteIntent.putExtra("isTrans", true);
		noteIntent.putExtra("_id", transId);
		startActivityForResult(noteIntent, 250214);
	}

	private boolean validateInput() {
		boolean allOkey = true;

		// Errors from an earlier attempt are cleared first, and no check returns early, so every
		// bad field is marked in one pass.
		dateView.setError(null);
		typeEdit.setError(null);
		freqEdit.setError(null);

		// validate date
		if (unixTime < 1) {
			dateView.setError(App.resources
					.getString(R.string.error_pick_one));
			allOkey = false;
		}

		// validate type
		type = typeEdit.getText().toString();
		if (type.isEmpty()) {
			typeEdit.setError(App.resources.getString(R.string.title_name_type)
					+ " " + App.resources.getString(R.string.error_empty));
			allOkey = false;
		}

		// validate frequency
		String stringFreq = freqEdit.getText().toString();
		if (stringFreq.isEmpty()) {
			freqEdit.setError(App.resources.getString(R.string.title_rep_freq)
					+ " " + App.resources.getString(R.string.error_empty));
			allOkey = false;
		} else {
			try {
				repFreq = Integer.parseInt(stringFreq);
			} catch (NumberFormatException ex) {
				freqEdit.setError(App.resources.getString(R.string.title_rep_freq)
						+ " " + App.resources.getString(R.string.error_only_numbers));
				allOkey = false;
			} finally {
				// A negative entry such as -5000 is stored as 5000.
				repFreq = Math.abs(repFreq);
			}
		}

		// the mileage check always runs, even when other fields failed
		if (!App.getInstance().getDbSession().checkMileageConsistency(this,
				vehicleId, transId, unixTime, mileage)) {
			allOkey = false;
		}

		return allOkey;
	}

	private boolean saveTransaction() {
		Bundle extras = new Bundle();
		boolean result;

		// type and repFreq hold what validateInput last parsed, so it must run before this method.
		extras.putInt("unixTime_key", unixTime);
		extras.putString("type_key", type);
		extras.putInt("repFreqDis_key", repFreq);
		extras.putInt("transKm_key", mileage);
		extras.putInt("isFilterReplaced", filterReplaced);

		// The helper is opened for writing and is closed again whether the write succeeded or
		// failed.
		App.getInstance().getDbHelper().openWritable();
		if (isNew) {
			int id = -1;

			id = App.getInstance().getDbHelper()
					.insertTransaction(vehicleId, 1591, extras);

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
			saved = false;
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
							new EOilDeleteListener(this))
					.setNegativeButton(R.string.button_cancel, null).show();
		}
	}

	/**
	 * Package-private; the delete dialog's listener is given this activity. On success saved is
	 * set, so the finish shows no discard toast.
	 */
	final void deleteTransaction() {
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
		// once, and onPause sees changed as false and stays silent.
		if (changed) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.title_discard_changes)
					.setIcon(R.drawable.warning)
					.setMessage(R.string.warning_change_discard)
					.setPositiveButton(R.string.button_discard,
							new EOilDiscardListener(this))
					.setNegativeButton(R.string.button_cancel, null).show();
		} else {
			saved = false;
			finishWithAnimation();
		}
	}

	final void finishWithAnimation() {
		// The slide transition is applied to the exit that finish() has just requested.
		finish();
		overridePendingTransition(R.anim.left_slide_enter,
				R.anim.right_slide_exit);
	}

	// -------------------------------------------------------------------------
	// Activity System
	// -------------------------------------------------------------------------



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
				// savedChanged is set too, because restoreFields in the coming onResume copies it
				// into changed.
				savedChanged = true;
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
				savedChanged = true;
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
		case R.id.eOilFilter_rbYes:
			filterReplaced = 1;
			changed = true;
			break;
		case R.id.eOilFilter_rbNo:
			filterReplaced = 0;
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
			// The row is written only when every check in validateInput has passed.
			if (validateInput()) {
				saveTransaction();
			}
			break;
		case R.id.ed_tvDate:
			openDatePicker();
			break;
		case R.id.ed_tvChangeMileage:
			openMileagePicker();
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
		case R.id.ed_ibFilterHelp:
			CarUtilities.showInfoDialog(this,
					R.string.title_filter_change,
					R.string.info_eoil_filter,
					R.string.button_ok);
			break;
			
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editor_eoil);

		// Views must exist before initData writes into them, and initData needs the ids read from
		// the intent, so this order is required.
		setupViews();
		Intent start = getIntent();
		if (start != null) {
			isNew = start.getBooleanExtra("isNew", false);
			transId = start.getIntExtra("_id", 0);
			// Without a v_id extra, the app's selected vehicle is used.
			vehicleId = start.getIntExtra("v_id",
					App.getInstance().getSelectedCarId());
		}

		// An edit request without a usable id becomes a new entry; for example, a missing _id
		// gives 0 with isNew false, so the editor creates a row instead of loading one.
		if (transId < 1 && !isNew) {
			isNew = true;
			transId = 0;
		}

		initData();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			confirmDiscard();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A finishing editor only warns about lost changes; otherwise, for example while a picker
		// is in front, the typed text and the flag are saved for onResume.
		if (isFinishing()) {
			if (changed && !saved) {
				Toast.makeText(this, App.resources
						.getString(R.string.message_change_discard),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			savedType = typeEdit.getText().toString();
			savedFreq = freqEdit.getText().toString();
			savedChanged = changed;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		restoreFields(savedType, savedFreq);

		// Reformatted on every resume so that a date picked in DateEditAct, which only updates
		// unixTime, becomes visible; this also replaces the formatted date loaded from the row.
		dateView.setText(DateEditAct.formatDate(unixTime));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A recreated editor (rotation) keeps the picked date and mileage and the changed flag;
		// the views keep the typed text and the filter choice.
		outState.putInt("unixTime_key", unixTime);
		outState.putInt("transKm_key", mileage);
		outState.putBoolean("changed", changed);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// This runs after onCreate has loaded the row, so the saved values replace the loaded
		// ones.
		unixTime = savedInstanceState.getInt("unixTime_key");
		mileage = savedInstanceState.getInt("transKm_key");
		mileageView.setText(MileageEditAct.formatMileage(mileage));
		// restoreFields in onResume copies it into changed.
		savedChanged = savedInstanceState.getBoolean("changed");
	}

}
