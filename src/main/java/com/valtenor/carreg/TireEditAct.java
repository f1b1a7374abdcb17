/*
 * Editor screen that creates or changes one tire entry of a vehicle, stored as a transaction with
 * code 1595. onCreate reads the mode, entry id and vehicle id from the launch intent, binds the
 * views and fills the form from defaults or from the stored entry. Date, mileage and note are
 * edited in child activities, whose results come back through onActivityResult. Save validates and
 * then writes through the database helper, while delete and discard go through confirmation
 * dialogs. The dirty, wasDirty and saved flags carry edit state across pause, resume and
 * recreation, and decide whether a discard warning appears.
 */
package com.valtenor.carreg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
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

public class TireEditAct extends Activity implements View.OnClickListener {

    /**
     * Marks the form as changed since loading; it decides whether leaving asks for confirmation
     * and whether finishing shows a discard message.
     */
    boolean dirty = false;
    /**
     * True once the entry was written or deleted, so onPause knows nothing was lost; the discard
     * paths set it false.
     */
    boolean saved = false;

    /**
     * wasDirty carries dirty across a pause, because onResume always overwrites dirty with it.
     */
    private boolean isNew, wasDirty;
    private int     tireId, vehicleId;

    private int unixTime, transKm, repFreqDis;

    private TextView  dateView, mileageView, unitView;

    private EditText  typeEdit, freqEdit;
    private Button    saveButton, deleteButton, noteButton;
    private ImageButton freqHelpButton, mileHelpButton;

    private String typeText, unitText;
    /**
     * Snapshots of the two edit fields taken in onPause and written back in onResume; both stay
     * null until the first pause that is not a finish.
     */
    private String savedType, savedFreq;

    private Intent dateIntent, mileageIntent, noteIntent;
    private TextWatcher textWatcher = new TireTextWatcher(this);


    @SuppressLint("NewApi")
    private void bindViews() {
        // The action bar calls only run on SDK versions above HONEYCOMB_MR2.
        if (App.sdkVersion > Build.VERSION_CODES.HONEYCOMB_MR2) {
            getActionBar().setIcon(R.drawable.car_reg_white);
            getActionBar().setHomeButtonEnabled(true);
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        saveButton   = (Button) findViewById(R.id.edTrans_bSave);
        deleteButton = (Button) findViewById(R.id.edTrans_bDel);
        noteButton   = (Button) findViewById(R.id.edTrans_bNote);
        dateView        = (TextView) findViewById(R.id.ed_tvDate);
        mileageView     = (TextView) findViewById(R.id.ed_tvChangeMileage);
        unitView        = (TextView) findViewById(R.id.ed_tvChMiUnit);
        typeEdit    = (EditText) findViewById(R.id.ed_etType);
        freqEdit     = (EditText) findViewById(R.id.ed_etChFreq);
        freqHelpButton = (ImageButton) findViewById(R.id.ed_ibChFreqHelp);
        mileHelpButton = (ImageButton) findViewById(R.id.ed_ibMileHelp);

        // All seven clickable views share this activity's onClick, which dispatches on the view
        // id.
        deleteButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        noteButton.setOnClickListener(this);
        dateView.setOnClickListener(this);
        mileageView.setOnClickListener(this);
        freqHelpButton.setOnClickListener(this);
        mileHelpButton.setOnClickListener(this);

        mileageView.setTypeface(App.getInstance().getDigitalFont());
        typeEdit.addTextChangedListener(textWatcher);
        freqEdit.addTextChangedListener(textWatcher);
	}

	private void initForm() {
		if (isNew) {
            loadNewTire();
            // A new entry has no id yet for the note editor to attach to, so notes stay off until
            // the entry is stored.
            noteButton.setEnabled(false);
		} else {
            noteButton.setEnabled(true);
            loadExistingTire();
		}
	}

    private void updateNoteIcon(String n) {
        if (n == null || n.isEmpty()) {
            noteButton.setBackgroundResource(R.drawable.selector_button_note);
        } else {
            noteButton.setBackgroundResource(R.drawable.selector_note_asterix);
        }
    }

    private void restoreInputs(String type, String freq) {
        if (type != null) {
            typeEdit.setText(type);
            typeEdit.setSelection(type.length());
        }
        if (freq != null)  {
            freqEdit.setText(freq);
            freqEdit.setSelection(freq.length());
        }
        // Setting text fires textWatcher, so dirty is reassigned last from wasDirty. On the first
        // resume after onCreate both snapshots are null and wasDirty is false, which also resets
        // whatever the watcher did while the form was loaded.
        dirty = wasDirty;
    }

    private void loadNewTire() {
        unixTime = DateEditAct.currentUnixTime();
        dateView.setText(DateEditAct.formatDate(unixTime));
        // A new entry starts at the highest mileage recorded for the vehicle.
        transKm = App.getInstance().getDbSession().getMaxTransKm(vehicleId);
        unitText = App.getInstance().getDbSession().getMileageUnitLabel(vehicleId);
        // The frequency is prefilled from the vehicle's last value under code 1595, the same code
        // saveTire inserts new entries with.
        freqEdit.setText(App.getInstance().getDbSession().getLastValueForCode(vehicleId, 1595));
        mileageView.setText(MileageEditAct.formatMileage(transKm));
        unitView.setText(unitText);
    }

	private void loadExistingTire() {
        // details is read by position: 2 time, 3 mileage, 4 note, 6 type, 7 frequency, 20 unit
        // label, 21 formatted date.
        String[] details = App.getInstance().getDbSession().getTransactionDetails(tireId, false);
		// The view gets the stored mileage text as is, while transKm below holds its parsed value.
		mileageView.setText(details[3]);
		dateView.setText(details[21]);
		typeEdit.setText(details[6]);
        typeEdit.setSelection(details[6].length());
		freqEdit.setText(details[7]);

        unitText = details[20];
		unitView.setText(unitText);

        updateNoteIcon(details[4]);

        try {
            // If either value fails to parse, both become -1; for example a good time with mileage
            // "abc" still ends as unixTime -1. A time of -1 then fails the date check in
            // validateInput until a date is picked.
            unixTime    = Integer.parseInt(details[2]);
            transKm     = Integer.parseInt(details[3]);
        } catch (NumberFormatException nfe) {
            Log.e("CarTiresEdit", " !!! UFEXP pullAndDisplay not integer value");
            unixTime    = -1;
            transKm     = -1;
        }
	}

    private boolean validateInput() {
        boolean valid = true;
        // Old errors are cleared first, and every check runs even after one fails, so all bad
        // fields are marked in one pass.
        dateView.setError(null);
        typeEdit.setError(null);
        freqEdit.setError(null);
        if (unixTime < 1) {
            dateView.setError(App.resources.getString(R.string.error_pick_one));
            valid = false;
        }

        // typeText is stored here for saveTire, so a save must follow a successful validation.
        typeText = typeEdit.getText().toString();
        if (typeText.isEmpty()) {
            typeEdit.setError(App.resources.getString(R.string.title_name_type) + " " + App.resources.getString(R.string.error_empty));
            valid = false;
        }

        String input = freqEdit.getText().toString();
        if (input.isEmpty()) {
            freqEdit.setError(App.resources.getString(R.string.title_rep_freq) + " " + App.resources.getString(R.string.error_empty));
            valid = false;
        } else {
            try {
                repFreqDis = Integer.parseInt(input);
            } catch (NumberFormatException nfe) {
                freqEdit.setError(App.resources.getString(R.string.title_rep_freq) + " " + App.resources.getString(R.string.error_only_numbers));
                valid = false;
            } finally {
                // finally runs on both paths: a typed "-5000" is stored as 5000, and after a parse
                // error the earlier repFreqDis is only made non-negative.
                repFreqDis = Math.abs(repFreqDis);
            }
        }

        // The database session judges the date and mileage for this vehicle and entry id, with the
        // activity as context; a failure here only adds to the others.
        if (!App.getInstance().getDbSession().checkMileageConsistency(this, vehicleId, tireId, unixTime, transKm)) {
            valid = false;
        }
        return valid;
    }

	private void openDatePicker() {
        // The intent is built once and reused; only its extra is refreshed on each open.
        if (dateIntent == null) {
            dateIntent = new Intent(this, DateEditAct.class);
        }
		dateIntent.putExtra("unixTime_key", unixTime);
		// 14238 is the request code onActivityResult matches to read the picked date back.
		startActivityForResult(dateIntent, 14238);
	}

	private void openMileageEditor() {
        if (mileageIntent == null) {
            mileageIntent = new Intent(this, MileageEditAct.class);
        }
		mileageIntent.putExtra("transKm_key", transKm);
		// 14985 is the request code onActivityResult matches to read the new mileage back.
		startActivityForResult(mileageIntent, 14985);
	}

    private void openNoteEditor() {
        if (noteIntent == null) {
            noteIntent = new Intent(this, NoteEditAct.class);
        }
        noteIntent.putExtra("isTrans", true);
        // The note button is enabled only for stored entries, so tireId here is at least 1.
        noteIntent.putExtra(BaseColumns._ID, tireId);
        startActivityForResult(noteIntent, 250214);
    }
	
	private boolean saveTire() {
		// These keys must be the ones insertTransaction and updateTransaction read.
		Bundle bundle = new Bundle();
		bundle.putInt("unixTime_key", unixTime);
        bundle.putString("type_key", typeText);
        bundle.putInt("repFreqDis_key", repFreqDis);
		bundle.putInt("transKm_key", transKm);
		
		boolean success;
		App.getInstance().getDbHelper().openWritable();
		if (isNew) {
			// An insert counts as successful only when it returns an id above 0.
			if (App.getInstance().getDbHelper().insertTransaction(vehicleId, 1595, bundle) > 0) {
				success = true;
			} else {
				success = false;
			}
		} else {
			if (App.getInstance().getDbHelper().updateTransaction(tireId, bundle)) {
                success = true;
			} else {
				success = false;
			}
		}
		App.getInstance().getDbHelper().close();
		
		if (success) {
			setResult(RESULT_OK);
			Toast.makeText(this, R.string.message_saved, Toast.LENGTH_SHORT).show();
			// saved is set before finishing so onPause, seeing isFinishing, shows no discard
			// message.
			saved = true;
			finishEditor();
		} else {	// show warning - error ...
			Toast.makeText(this, R.string.error_unknown, Toast.LENGTH_SHORT).show();
			// On failure the editor stays open with the user's input intact.
			saved = false;
		}
		return success;
	}

	private void confirmDelete() {
        // A new entry has nothing stored to delete, so delete behaves like leaving without saving.
        if (isNew) {
            confirmDiscard();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.title_confirmation_delete)
                    .setIcon(R.drawable.delete_can)
                    .setMessage(R.string.message_trans_confirm_delete)
                    .setPositiveButton(R.string.button_delete, new TireEditDeleteListener(this))
                    .setNegativeButton(R.string.button_cancel, null)
                    .show();
        }
	}

	/**
	 * Runs from the delete confirmation. finish() does not return early, so close still runs
	 * after finishEditor.
	 */
	final void deleteTire() {
		App.getInstance().getDbHelper().openWritable();
		if (App.getInstance().getDbHelper().deleteTransaction(tireId)) {
			Toast.makeText(this, R.string.message_trans_deleted, Toast.LENGTH_SHORT).show();
			// Marks the exit as deliberate so onPause shows no discard message.
			saved = true;
			finishEditor();
		} else {
			Toast.makeText(this, R.string.error_unknown, Toast.LENGTH_SHORT).show();
		}
		App.getInstance().getDbHelper().close();
	}
	
	private void confirmDiscard() {
        if (dirty) {
            // create a dialog - show warning, but only for non-saved dirty data ...
            new AlertDialog.Builder(this)
                    .setTitle(R.string.title_discard_changes)
                    .setIcon(R.drawable.warning)
                    .setMessage(R.string.warning_change_discard)
                    .setPositiveButton(R.string.button_discard, new TireEditDiscardListener(this))
                    .setNegativeButton(R.string.button_cancel, null)
                    .show();
        } else {
            // Nothing changed, so the editor closes without asking.
            saved = false;
            finishEditor();
        }
	}
	
	final void finishEditor() {
		finish();
		// The transition is overridden right after finish so the slide animation replaces the
		// default closing one.
		overridePendingTransition(R.anim.left_slide_enter, R.anim.right_slide_exit);
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results, or ones without data, leave the form unchanged.
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
				case 14238:
					// The date view is not touched here; onResume, which follows, redraws it from
					// unixTime.
					unixTime = data.getIntExtra("unixTime_key", -1);
					dirty = true;
                    // wasDirty is set as well because onResume reassigns dirty from it; without
                    // this the change would be forgotten.
                    wasDirty = true;
					break;
				case 14985:
					transKm = data.getIntExtra("transKm_key", -1);
					// A missing mileage arrives as -1 and reopens the mileage editor instead of
					// being shown, though the form is still marked dirty.
					if (transKm >= 0) {
						mileageView.setText(MileageEditAct.formatMileage(transKm));
					} else {
						openMileageEditor();
					}				
					dirty = true;
                    wasDirty = true;
					break;
                case 250214:
                    // Only the icon changes; a note result does not mark the form dirty.
                    String note = data.getStringExtra("note_key");
                    updateNoteIcon(note);
                    break;
			}
		}
	}
	
    @Override
    public void onBackPressed() {
		// Back uses the same discard check as the home button instead of finishing directly.
		confirmDiscard();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.edTrans_bDel:
				confirmDelete();
				break;
			case R.id.edTrans_bSave:
				if (validateInput()) {
					saveTire();
				}
				break;
            case R.id.edTrans_bNote:
                openNoteEditor();
                break;
			case R.id.ed_tvDate:
				openDatePicker();
				break;
			case R.id.ed_tvChangeMileage:
				openMileageEditor();
				break;
            case R.id.ed_ibMileHelp:
                CarUtilities.showInfoDialog(this, R.string.title_rep_mileage, R.string.info_rep_mileage, R.string.button_ok);
                break;
            case R.id.ed_ibChFreqHelp:
                CarUtilities.showInfoDialog(this,R.string.title_rep_freq, R.string.info_rep_freq, R.string.button_ok);
                break;
		}		
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent in = getIntent();
		if (in != null) {
			isNew = in.getBooleanExtra("isNew", false);
			tireId = in.getIntExtra(BaseColumns._ID, 0);
            // Without a v_id extra the currently selected car is used.
            vehicleId = in.getIntExtra("v_id", App.getInstance().getSelectedCarId());
        }
		// An editor that is not new but has no valid id falls back to a new entry with id 0, so
		// loadExistingTire is never called for it.
		if (tireId < 1) {
			if (!isNew) {	// this is not good ...
				isNew = true;
				tireId = 0;
			}
		}

		// bindViews must run before initForm, which writes into the views it looks up.
		setContentView(R.layout.editor_tires);
        bindViews();
        initForm();
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The Up button also asks before discarding, and the call still returns the superclass
			// result.
			case android.R.id.home:
				confirmDiscard();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// When finishing, unsaved changes are reported. Otherwise the text and dirty are
		// snapshotted, since restoring the text on resume fires the watcher.
		if (isFinishing()) {
			if (dirty && !saved) {
				Toast.makeText(this, App.resources.getString(R.string.message_change_discard), Toast.LENGTH_SHORT).show();
			}
		} else {
			savedType = typeEdit.getText().toString();
			savedFreq = freqEdit.getText().toString();
            wasDirty = dirty;
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
        restoreInputs(savedType, savedFreq);
        // The date is redrawn on every resume, which is how a date picked in DateEditAct shows up;
        // for an existing entry it replaces the loaded date text with one built from unixTime.
        dateView.setText(DateEditAct.formatDate(unixTime));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A recreated editor (rotation) keeps the picked date and mileage and dirty; the views
        // keep the typed text.
        outState.putInt("unixTime_key", unixTime);
        outState.putInt("transKm_key", transKm);
        outState.putBoolean("changed", dirty);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The restored date needs no view update here because onResume redraws it.
        unixTime = savedInstanceState.getInt("unixTime_key");
        transKm = savedInstanceState.getInt("transKm_key");
        // This runs after onCreate has already filled the form, so the restored mileage must be
        // written to its view again.
        mileageView.setText(MileageEditAct.formatMileage(transKm));
        // onResume copies it into dirty, after the restored text has fired the watcher.
        wasDirty = savedInstanceState.getBoolean("changed");
    }
}
