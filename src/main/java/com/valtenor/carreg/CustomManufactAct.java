/*
 * Lets the user type a manufacturer name and then either inserts it as a new manufacturer or
 * renames an existing one, handing the outcome back to the caller as an activity result. onCreate
 * reads the id, the isNew flag and a preset name from the start intent, then binds the views. The
 * text watcher keeps the save button disabled while the field is empty. Saving opens the helper
 * writable, writes, sets the result with extras or RESULT_CANCELED, closes the helper and
 * finishes.
 */
package com.valtenor.carreg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mojauto.R;

public class CustomManufactAct extends Activity implements TextWatcher, View.OnClickListener {

	private EditText manufactInput;
	private boolean isNew = true;
	private Button saveButton;
	private int manufactId;

	private void bindViews() {
		manufactInput = (EditText)findViewById(R.id.add_etManufact);
		saveButton = (Button)findViewById(R.id.add_bSave);
		manufactInput.addTextChangedListener(this);
		saveButton.setOnClickListener(this);
		// Starts disabled; afterTextChanged enables it once the field holds text, so the button
		// cannot save an empty name.
		saveButton.setEnabled(false);
		findViewById(R.id.add_bCancel).setOnClickListener(this);
	}

	private void saveManufact() {
		String manufactName = manufactInput.getText().toString();
		final boolean success;
		App.getInstance().getDbHelper().openWritable();
		Intent intent = new Intent();
		if (isNew) {
			int newId = App.getInstance().getDbHelper().insertManufacturer(manufactName, "car_icon", 1);
			// Only a positive id from the insert counts as success; any other value ends with
			// RESULT_CANCELED and no extras.
			if (newId > 0) {
				setResult(Activity.RESULT_OK, intent.putExtra("manufact_id", newId)
												   .putExtra("isNew", true)
												   .putExtra("mnfName_key", manufactName));
			} else
				setResult(Activity.RESULT_CANCELED);
		} else {
			success = App.getInstance().getDbHelper().updateManufacturerName(manufactId, manufactName);
			if (success) {
				setResult(Activity.RESULT_OK, intent.putExtra("manufact_id", manufactId)
													.putExtra("mnfName_key", manufactName)
													.putExtra("isNew", false));
			} else
				setResult(Activity.RESULT_CANCELED);
		}
		// Closed on both branches before finish, pairing with the openWritable call above.
		App.getInstance().getDbHelper().close();
		finish();
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (!s.toString().isEmpty())
			saveButton.setEnabled(true);
		else
			saveButton.setEnabled(false);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.add_bSave:
				saveManufact();
				break;
			case R.id.add_bCancel:
				setResult(Activity.RESULT_CANCELED);
				finish();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_add_manufact);
		Intent startIntent = getIntent();
		String presetText = null;

		if (startIntent != null) {
			manufactId = startIntent.getIntExtra("_id", -1);
			isNew = startIntent.getBooleanExtra("isNew", true);
			presetText = startIntent.getStringExtra("mnfName_key");
		} else {
			Log.e("carReg", " !!! No Starter Intent");
			finish();
		}

		// Views are bound before the preset text is set, so the watcher sees that setText and
		// enables save for a non-empty preset.
		bindViews();

		if (!isNew) {
			// For an edit, the stored name replaces any name passed in the intent. A missing _id
			// defaults to -1, and any id below 1 switches back to insert mode, so saving creates a
			// new record.
			presetText = App.getInstance().getDbSession().getManufacturerName(manufactId);
			if (manufactId < 1)
				isNew = true;
		}

		if (presetText != null) {
			manufactInput.setText(presetText);
			manufactInput.setSelection(presetText.length());
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
