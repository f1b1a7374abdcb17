/*
 * Edits one part record (transaction code 1596) for a car. onCreate decides between a new and an
 * existing record, bindViews wires the views, and loadPart fills them from defaults or from the
 * stored transaction. The date, mileage and note are picked in separate activities, whose results
 * come back through onActivityResult; onPause and onResume keep the typed type and cost texts
 * across those trips. Saving runs validateInput and then savePart, which inserts or updates
 * through the database helper. The changed and saved flags decide whether leaving asks for
 * confirmation or shows a discard toast.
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
import android.widget.TextView;
import android.widget.Toast;

import com.mojauto.R;

public class PartEditAct extends Activity implements View.OnClickListener {

    /**
     * changed marks unsaved edits; saved marks a successful save or delete. Together they decide
     * the discard toast in onPause.
     */
    boolean changed = false, saved = false;
    private EditText typeEdit, costEdit;
    private TextView dateView, mileageView, mileageUnitView;
    private Button saveButton, deleteButton, noteButton;
    private ImageButton costHelpButton, mileageHelpButton;
    /**
     * Picker intents are built once and reused; each launch overwrites their extras.
     */
    private Intent mileageIntent, noteIntent, dateIntent;
    private boolean isNew;
    private int partId, vehicleId;
    /**
     * The picked date and mileage; -1 marks a stored value that could not be read as a number.
     */
    private int dateUnix, mileage;
    /**
     * Filled by validateInput and read by savePart, so a save must always follow validation.
     */
    private String typeText, costText;
    private TextWatcher textWatcher = new PartEditTextWatcher(this);
    /**
     * Texts captured by onPause when the screen is only covered, and put back by onResume.
     */
    private String savedTypeText, savedCostText, mileageUnit;
    /**
     * The changed flag kept alongside those texts; restoreTexts copies it back into changed.
     */
    private boolean hadChanges;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.edTrans_bSave:
                // Nothing is saved while validation fails; the fields show their errors instead.
                if (validateInput()) {
                    savePart();
                }
                break;
            case R.id.ed_tvChangeMileage:
                pickMileage();
                break;

            case R.id.edTrans_bNote:
                openNote();
                break;

            case R.id.ed_tvDate:
                pickDate();
                break;

            case R.id.edTrans_bDel:
                confirmDelete();
                break;
            case R.id.ed_ibCostHelp:
                CarUtilities.showInfoDialog(this, R.string.title_cost, R.string.info_cost, R.string.button_ok);
                break;
            case R.id.ed_ibMileHelp:
                CarUtilities.showInfoDialog(this, R.string.title_rep_mileage, R.string.info_rep_mileage, R.string.button_ok);
                break;
            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent fromIntent = getIntent();
        if (fromIntent != null) {
            // Missing extras give a new flag of false, id 0 and the app's selected car.
            isNew = fromIntent.getBooleanExtra("isNew", false);
            partId = fromIntent.getIntExtra("_id", 0);
            vehicleId = fromIntent.getIntExtra("v_id", App.getInstance().getSelectedCarId());
        }

        // An existing-record request without a usable id is treated as a new record; for example,
        // an absent "_id" gives 0 and a blank editor.
        if (partId < 1 && !isNew) {
            isNew = true;
            partId = 0;
        }


        setContentView(R.layout.editor_part);
        bindViews();
        // loadPart needs the views that bindViews has just found.
        loadPart();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow goes through the same discard check as back; super still runs
                // afterwards.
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
        // When leaving for good, the toast appears only for changes that were never saved.
        if (isFinishing()) {
            if (changed && !saved) {
                Toast.makeText(PartEditAct.this, App.resources.getString(R.string.message_change_discard), Toast.LENGTH_SHORT).show();
            }
        } else {
            // The screen is only covered, for example by a picker, so the texts and flag are kept
            // for onResume to put back.
            savedTypeText = typeEdit.getText().toString();
            savedCostText = costEdit.getText().toString();
            hadChanges = this.changed;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume both texts are null, so only changed is reset from hadChanges. This
        // overrides whatever changed held, including anything set while loadPart filled the
        // fields.
        restoreTexts(savedTypeText, savedCostText);
        // The date view is redrawn from dateUnix here, which is how a date returned by the picker
        // reaches the screen.
        dateView.setText(DateEditAct.formatDate(dateUnix));

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A recreated editor (rotation) keeps the picked date and mileage and the changed flag;
        // the views keep the typed text.
        outState.putInt("unixTime_key", dateUnix);
        outState.putInt("transKm_key", mileage);
        outState.putBoolean("changed", changed);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate has loaded the record and before onResume, so the saved date and
        // mileage replace the loaded ones.
        super.onRestoreInstanceState(savedInstanceState);
        dateUnix = savedInstanceState.getInt("unixTime_key");
        mileage = savedInstanceState.getInt("transKm_key");
        mileageView.setText(MileageEditAct.formatMileage(mileage));
        // onResume copies it into changed, after the restored text has fired the watcher.
        hadChanges = savedInstanceState.getBoolean("changed");
    }

    private void updateNoteIcon(String noteText) {
        // Null and empty notes both get the plain note icon.
        if (noteText != null && !noteText.isEmpty()) {
            noteButton.setBackgroundResource(R.drawable.selector_note_asterix);
        } else {
            noteButton.setBackgroundResource(R.drawable.selector_button_note);
        }
    }

    private void restoreTexts(String savedType, String savedCost) {

        if (savedType != null) {
            typeEdit.setText(savedType);
            // Puts the cursor at the end of the restored text.
            typeEdit.setSelection(savedType.length());
        }
        if (savedCost != null) {
            costEdit.setText(savedCost);
            costEdit.setSelection(savedCost.length());
        }
        this.changed = this.hadChanges;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void bindViews() {

        // The action bar icon and home-as-up are set only above HONEYCOMB_MR2, which matches the
        // TargetApi level.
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
        mileageUnitView = (TextView) findViewById(R.id.ed_tvChMiUnit);

        typeEdit = (EditText) findViewById(R.id.ed_etType);
        costEdit = (EditText) findViewById(R.id.ed_etCost);

        costHelpButton = (ImageButton) findViewById(R.id.ed_ibCostHelp);
        mileageHelpButton = (ImageButton) findViewById(R.id.ed_ibMileHelp);

        deleteButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        noteButton.setOnClickListener(this);
        dateView.setOnClickListener(this);
        mileageView.setOnClickListener(this);
        costHelpButton.setOnClickListener(this);
        mileageHelpButton.setOnClickListener(this);
        mileageView.setTypeface(App.getInstance().getDigitalFont());


        // Both fields share one watcher; texts set after this point, including those from
        // loadPart, also reach it.
        typeEdit.addTextChangedListener(textWatcher);
        costEdit.addTextChangedListener(textWatcher);

    }

    private void loadPart() {
        if (isNew) {
            loadNewPart();
            // A new part has no record id yet, so its note cannot be opened until it has been
            // saved.
            noteButton.setEnabled(false);
        } else {
            noteButton.setEnabled(true);
            loadExistingPart();
        }
    }

    private void loadNewPart() {
        dateUnix = DateEditAct.currentUnixTime();
        dateView.setText(DateEditAct.formatDate(dateUnix));
        // A new part starts with the current time, the car's highest recorded mileage and its
        // mileage unit, plus the last cost entered for code 1596.
        mileage = App.getInstance().getDbSession().getMaxTransKm(vehicleId);
        mileageUnit = App.getInstance().getDbSession().getMileageUnitLabel(vehicleId);
        costEdit.setText(App.getInstance().getDbSession().getLastValueForCode(vehicleId, 1596));
        mileageView.setText(MileageEditAct.formatMileage(mileage));
        mileageUnitView.setText(this.mileageUnit);
    }

    private void loadExistingPart() {
        // The detail array is read by index: 2 date, 3 mileage, 4 note, 6 type, 20 mileage unit,
        // 21 formatted date, 23 cost.
        String[] valueAry = App.getInstance().getDbSession().getTransactionDetails(partId, false);

        mileageView.setText(valueAry[3]);
        dateView.setText(valueAry[21]);

        typeEdit.setText(valueAry[6]);
        typeEdit.setSelection(valueAry[6].length());

        costEdit.setText(valueAry[23]);

        this.mileageUnit = valueAry[20];
        mileageUnitView.setText(this.mileageUnit);

        updateNoteIcon(valueAry[4]);

        try {
            // If either value is not numeric, both are set to -1. The -1 date then fails
            // validateInput, so such a record cannot be saved until a new date is picked.
            dateUnix = Integer.parseInt(valueAry[2]);
            mileage = Integer.parseInt(valueAry[3]);
        } catch (NumberFormatException e) {
            Log.e("CarPartEdit", " !!! UFEXP pullAndDisplay not integer value");
            dateUnix = -1;
            mileage = -1;
        }
    }

    private boolean validateInput() {
        boolean valid = true;
        // Errors from the last attempt are cleared first. Every check then runs even after one
        // fails, so all problems show at once.
        dateView.setError(null);
        typeEdit.setError(null);
        costEdit.setError(null);

        if (dateUnix < 1) {
            dateView.setError(App.resources.getString(R.string.error_pick_one));
            valid = false;
        }

        typeText = typeEdit.getText().toString();

        if (typeText.isEmpty()) {
            typeEdit.setError(App.resources.getString(R.string.title_name_type) + " " + App.resources.getString(R.string.error_empty));
            valid = false;
        }
        // The cost text is taken as typed, and an empty cost passes.
        costText = costEdit.getText().toString();


        // The mileage rule itself lives in the database session, which receives this activity, the
        // car, the record id, the date and the mileage.
        if (!App.getInstance().getDbSession().checkMileageConsistency(this, vehicleId, partId, dateUnix, mileage)) {
            valid = false;
        }

        return valid;
    }

    private void pickDate() {

        if (dateIntent == null) {
            dateIntent = new Intent(this, DateEditAct.class);
        }
        // Passes the current value so the picker opens on it.
        dateIntent.putExtra("unixTime_key", dateUnix);
        startActivityForResult(dateIntent, 14238);
    }

    private void pickMileage() {

        if (mileageIntent == null) {
            mileageIntent = new Intent(this, MileageEditAct.class);
        }
        mileageIntent.putExtra("transKm_key", mileage);
        startActivityForResult(mileageIntent, 14985);

    }

    private void openNote() {

        if (noteIntent == null) {
            noteIntent = new Intent(this, NoteEditAct.class);
        }
        noteIntent.putExtra("isTrans", true);
        // The note editor is pointed at transaction partId.
        noteIntent.putExtra("_id", partId);
        startActivityForResult(noteIntent, 250214);

    }

    private boolean savePart() {
        boolean success = true;

        // pack the part's details for saving
        Bundle intentExtras = new Bundle();
        intentExtras.putInt("unixTime_key", dateUnix);
        intentExtras.putString("type_key", typeText);
        intentExtras.putString("cost_key", costText);
        intentExtras.putInt("transKm_key", mileage);
        // close runs on both the insert and the update path. An insert result of zero or less
        // counts as a failure.
        App.getInstance().getDbHelper().openWritable();
        if (isNew) {
            if (App.getInstance().getDbHelper().insertTransaction(vehicleId, 1596, intentExtras) <= 0) {
                success = false;
            }

        } else {
            if (!App.getInstance().getDbHelper().updateTransaction(partId, intentExtras)) {
                success = false;
            }
        }
        App.getInstance().getDbHelper().close();
        if (success) {
            // RESULT_OK tells the caller the record changed; saved keeps onPause from showing the
            // discard toast.
            setResult(RESULT_OK);
            Toast.makeText(PartEditAct.this, R.string.message_saved, Toast.LENGTH_SHORT).show();
            saved = true;
            closeWithAnimation();
        } else {
            Toast.makeText(PartEditAct.this, R.string.error_unknown, Toast.LENGTH_SHORT).show();
            // On failure the editor stays open with its input.
            saved = false;
        }
        return success;
    }

    private void confirmDelete() {
        // An unsaved new part has nothing to delete, so delete behaves like discard.
        if (isNew) {
            confirmDiscard();
        } else {

            new AlertDialog.Builder(this)
                    .setTitle(R.string.title_confirmation_delete)
                    .setIcon(R.drawable.delete_can)
                    .setMessage(R.string.message_trans_confirm_delete)
                    .setPositiveButton(R.string.button_delete, new PartEditDeleteListener(this))
                    .setNegativeButton(R.string.button_cancel, null)
                    .show();
        }

    }

    /**
     * Closes the screen only on success; the helper is closed on both outcomes, after the toast.
     */
    final void deletePart() {
        App.getInstance().getDbHelper().openWritable();

        if (App.getInstance().getDbHelper().deleteTransaction(partId)) {
            Toast.makeText(PartEditAct.this, R.string.message_trans_deleted, Toast.LENGTH_SHORT).show();
            saved = true;
            closeWithAnimation();
        } else {
            Toast.makeText(PartEditAct.this, R.string.error_unknown, Toast.LENGTH_SHORT).show();
        }
        App.getInstance().getDbHelper().close();
    }

    private void confirmDiscard() {
        if (changed) {

            new AlertDialog.Builder(this)
                    .setTitle(R.string.title_discard_changes)
                    .setIcon(R.drawable.warning)
                    .setMessage(R.string.warning_change_discard)
                    .setPositiveButton(R.string.button_discard, new PartEditDiscardListener(this))
                    .setNegativeButton(R.string.button_cancel, null)
                    .show();

        } else {
            // With no edits, the screen closes without asking, and onPause shows no toast because
            // changed is false.
            saved = false;
            closeWithAnimation();
        }
    }

    final void closeWithAnimation() {
        // The transition is overridden right after finish so the close slides out.
        finish();
        overridePendingTransition(R.anim.left_slide_enter,
                R.anim.right_slide_exit);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled pickers and results without data change nothing.
        if (resultCode == RESULT_OK && data != null) {

            switch (requestCode) {
                case 14238:

                    // A result without the extra gives -1, which validateInput rejects. hadChanges
                    // is set as well because onResume runs after this method and copies hadChanges
                    // into changed.
                    dateUnix = data.getIntExtra("unixTime_key", -1);
                    changed = true;
                    hadChanges = true;
                    break;

                case 14985:
                    mileage = data.getIntExtra("transKm_key", -1);
                    if (mileage >= 0) {
                        mileageView.setText(MileageEditAct.formatMileage(mileage));
                    } else {
                        // A negative mileage reopens the picker straight away.
                        pickMileage();
                    }
                    changed = true;
                    hadChanges = true;
                    break;

                case 250214:

                    // Only the icon reflects the returned note; the note is not held here.
                    updateNoteIcon(data.getStringExtra("note_key"));
                    break;

                default:
                    break;
            }

        }

    }

    @Override
    public void onBackPressed() {
        // Back asks before discarding unsaved changes.
        confirmDiscard();
    }

}
