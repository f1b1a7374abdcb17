package com.valtenor.carreg;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mojauto.R;

														//	+++ CarManagerAct +++
/**
 * Car manager display: shows the header and the full record of the selected car, and from it
 * the car editor and the car's note editor are launched.
 * </hr>
 * <p>{@link CarManagerHeaderTask} - loads the header (name, manufacturer, logo, color, model, year).</p>
 * <p>{@link CarManagerDetailsTask} - loads the detail texts and the buttons' states.</p>
 * <p>{@link CarInfEditAct} - opened from the edit button, it edits the selected car.</p>
 * <p>{@link NoteEditAct} - opened from the note button, for the car's note.</p>
 */
public class CarManagerAct extends Activity implements View.OnClickListener {

	
	// ---FIELDS---//
	
	//	Id of the shown car, the selected car read again on every onResume.
	int carId = -1;
	/**
	 * Running load tasks; each task clears its own field when it ends or is cancelled, so a null
	 * field means no task of that kind runs.
	 * */
	AsyncTask headerTask, detailsTask;
	private Intent carEditIntent, noteEditIntent;
	// ↓↓	Header resources, filled by CarManagerHeaderTask.
	View headerProgress, headerColorView, headerColorBar;
	ImageView headerLogoImage;
	/**
	 * Filled in getVehicleSummary order: headerNameText the car name, headerModelText the
	 * manufacturer, headerPlateText the model and headerExtraText the manufacture year.
	 * */
	TextView headerNameText, headerModelText, headerPlateText, headerExtraText;
	// ↓↓	Car record values, written by CarManagerDetailsTask on its background thread.
	boolean hasCarData = false;
	String carName, carModel, plateCode, plateState, plateCountry, plateRegion,
		registNumber, carVin, mnfName, colorName, note;
	int manufactYear = -1, mileageUnit = -1, registDay = -1, registMonth = -1,
		insuranceDay = -1, insuranceMonth = -1;
	// ↓↓	Detail resources, filled by CarManagerDetailsTask.
	TextView carNameText, mnfNameText, carModelText, manufactYearText, colorNameText,
		plateCodeText, plateRegionText, registNumberText, carVinText, registDateText,
		insuranceDateText, mileageUnitText;
	Button editButton, noteButton;
	private View progressView, detailsView;
	
	
	// ---Helper Methods---/
	
	/**
	 * Sets the content view, binds its views and sets click listeners.
	 * */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void initViews() {
		setContentView(R.layout.display_car_manager);
		// The action bar icon and Up navigation are set only on API 14 and above.
		if (App.sdkVersion > Build.VERSION_CODES.HONEYCOMB_MR2) {
			getActionBar().setIcon(R.drawable.car_reg_white);
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		// Header:
		headerProgress = findViewById(R.id.carHead_pbLoading);
		headerLogoImage = (ImageView) findViewById(R.id.carHead_ivLogo);
		headerColorView = findViewById(R.id.carHead_ivColorLable);
		headerColorBar = findViewById(R.id.cMan_vColorBar);
		headerNameText = (TextView) findViewById(R.id.carHead_tvCarName);
		headerModelText = (TextView) findViewById(R.id.carHead_tvCarMfct);
		headerPlateText = (TextView) findViewById(R.id.carHead_tvCarModel);
		headerExtraText = (TextView) findViewById(R.id.carHead_tvMfctYear);
		// Details:
		progressView = findViewById(R.id.cMan_pbDetails);
		detailsView = findViewById(R.id.cMan_slDetails);
		carNameText = (TextView) findViewById(R.id.cMan_tvCarName);
		mnfNameText = (TextView) findViewById(R.id.cMan_tvMnfName);
		carModelText = (TextView) findViewById(R.id.cMan_tvCarModel);
		manufactYearText = (TextView) findViewById(R.id.cMan_tvMfctYear);
		colorNameText = (TextView) findViewById(R.id.cMan_tvColorName);
		plateCodeText = (TextView) findViewById(R.id.cMan_tvPlateCode);
		plateRegionText = (TextView) findViewById(R.id.cMan_tvPlateRegion);
		registNumberText = (TextView) findViewById(R.id.cMan_tvRegNumber);
		carVinText = (TextView) findViewById(R.id.cMan_tvVin);
		registDateText = (TextView) findViewById(R.id.cMan_tvRegDate);
		insuranceDateText = (TextView) findViewById(R.id.cMan_tvInsuDate);
		mileageUnitText = (TextView) findViewById(R.id.cMan_tvMileageUnit);
		editButton = (Button) findViewById(R.id.cMan_bEdit);
		noteButton = (Button) findViewById(R.id.cMan_bNote);
		// Both stay disabled until the details task has found the car's record.
		editButton.setEnabled(false);
		noteButton.setEnabled(false);
		editButton.setOnClickListener(this);
		noteButton.setOnClickListener(this);
	}
	
	/**
	 * Starts the header and the details load tasks of the selected car, each one only if no task
	 * of its kind is running.
	 * */
	private void loadCar() {
		// Read again on every call: the car editor may have deleted this car and selected another.
		carId = App.getInstance().getSelectedCarId();
		// The tasks cast their parameters to Void[], so an empty Void[] is passed, not the
		// Object[] a bare execute() would make.
		if (headerTask == null)
			headerTask = new CarManagerHeaderTask(this).execute((Object[]) new Void[0]);
		if (detailsTask == null)
			detailsTask = new CarManagerDetailsTask(this).execute((Object[]) new Void[0]);
	}
	
	/**
	 * Shows the loading indicator in place of the details while true.
	 * */
	protected void showProgress(boolean show) {
		// Fields are null until initViews, so earlier calls do nothing. INVISIBLE keeps the
		// details' layout space while loading.
		if (progressView != null && detailsView != null) {
			progressView.setVisibility(show ? View.VISIBLE : View.GONE);
			detailsView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
		}
	}
	
	private void openCarEditor() {
		// isNew false: CarInfEditAct edits the selected car, which is the car shown here.
		if (carEditIntent == null)
			carEditIntent = new Intent(this, CarInfEditAct.class);
		carEditIntent.putExtra("isNew", false);
		startActivity(carEditIntent);
		overridePendingTransition(R.anim.right_slide_enter, R.anim.left_slide_exit);
	}
	
	private void openNoteEditor() {
		if (noteEditIntent == null)
			noteEditIntent = new Intent(this, NoteEditAct.class);
		// isTrans false: the note belongs to the vehicle, keyed by its id.
		noteEditIntent.putExtra("isTrans", false);
		noteEditIntent.putExtra("_id", carId);
		startActivityForResult(noteEditIntent, 250214);
	}
	
	private void updateNoteIcon(String note) {
		if (note != null && !note.isEmpty())
			noteButton.setBackgroundResource(R.drawable.selector_note_asterix);
		else
			noteButton.setBackgroundResource(R.drawable.selector_button_note);
	}
	
	/**
	 * Finish with the slide-back animation.
	 * */
	private void closeScreen() {
		// The transition override must follow finish() to replace the default exit animation.
		finish();
		overridePendingTransition(R.anim.left_slide_enter, R.anim.right_slide_exit);
	}
	
	
	// ---Overridden---/
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// (Re)loads the car each time the screen comes on, so edits made in the car editor show.
		loadCar();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Cancelled tasks clear their fields themselves; clearing them here as well lets the next
		// onResume start fresh ones.
		if (headerTask != null) {
			headerTask.cancel(true);
			headerTask = null;
		}
		if (detailsTask != null) {
			detailsTask.cancel(true);
			detailsTask = null;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the icon changes here; the note text itself is read again by the details task.
		if (requestCode == 250214 && resultCode == RESULT_OK && data != null) {
			note = data.getStringExtra("note_key");
			updateNoteIcon(note);
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cMan_bEdit: openCarEditor();
		break;
		case R.id.cMan_bNote: openNoteEditor();
		break;
		}
	}
	
	@Override
	public void onBackPressed() {
		closeScreen();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			closeScreen();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
