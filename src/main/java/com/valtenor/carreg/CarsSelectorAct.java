package com.valtenor.carreg;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.mojauto.R;

													//	+++ CarsSelectorAct +++
/**
 * Cars selector activity, lists the stored cars and lets the user pick one. The caller tells with
 * the "selectorFootBut" extra what a pick does and which footer row is shown:
 * <p> 24972 (MainAct) - a pick selects the car in {@link App}, the footer adds a new car.</p>
 * <p> 12428 (TimeLineAct) - a pick returns the car id as "v_id", the footer returns
 * "allCarsButKey" for all the cars.</p>
 * <p> If user enters a value in 'searchBox' EditText, it is used for filtering the list.</p>
 */
public class CarsSelectorAct extends Activity implements FilterQueryProvider,
		TextWatcher, AdapterView.OnItemClickListener {

	/**
	 * Created at construction, so it exists before loadCars attaches it to the adapter.
	 */
	final SimpleCursorAdapter.ViewBinder viewBinder = new CarsSelectorViewBinder(this);
	/**
	 * Id of the selected car; CarsSelectorViewBinder shows the arrow on its row.
	 */
	int currentCarId;
	// Footer button code passed by the caller, 24972 or 12428.
	private int footButton;
	// Resources:
	private SimpleCursorAdapter carsAdapter;
	private LinearLayout footer;
	private EditText searchEdit;
	private ListView carsList;

	// ---Helper Methods---///
	
	/**
	 * Initialize views, with the footer row matching the caller.
	 * */
	private void bindViews() {
		searchEdit = (EditText) findViewById(R.id.cursor_etSearch);
		carsList = (ListView) findViewById(R.id.cursor_lvRowData);
		// Inflated against the list for its layout params but not attached; the list adds it as a
		// footer. It is added before setAdapter, which older platform versions require.
		footer = (LinearLayout) App.layoutInflater.inflate(R.layout.row_car_selector_footer, carsList, false);
		if (footButton == 12428) {			// timeline: all vehicles.
			((ImageView) footer.findViewById(R.id.carSel_ivFootIcon)).setImageResource(R.drawable.all_icon);
			((TextView) footer.findViewById(R.id.carSel_tvFootText)).setText(R.string.button_all_vehicle);
			carsList.addFooterView(footer);
		} else if (footButton == 24972) {	// main display: add a new car.
			((ImageView) footer.findViewById(R.id.carSel_ivFootIcon)).setImageResource(android.R.drawable.ic_input_add);
			((TextView) footer.findViewById(R.id.carSel_tvFootText)).setText(R.string.button_add_new);
			carsList.addFooterView(footer);
		}
		// Set item click listener.
		carsList.setOnItemClickListener(this);
		// This listener can fire before loadCars creates the adapter, hence the null check in
		// onTextChanged.
		searchEdit.addTextChangedListener(this);
	}
	
	/**
	 * Method first gets a cursor of all the vehicles, than we make the adapter object
	 * and set it to ListView.
	 * </p><p>ViewBinder binds the logo, color label and arrow; the texts get the default binding.</p>
	 */
	private void loadCars() {
		Cursor carsCursor = App.getInstance().getDbSession().queryAllVehicles();
		carsAdapter = new SimpleCursorAdapter(this, R.layout.row_car_selector, carsCursor,
				new String[] { "logoPicName_key", "rgbInt_key", "_id", "carName_key",
						"mnfName_key", "carModel_key", "manufactYear_key" },
				new int[] { R.id.carHead_ivLogo, R.id.carHead_ivColorLable, R.id.carHead_ivArrow,
						R.id.carHead_tvCarName, R.id.carHead_tvCarMfct, R.id.carHead_tvCarModel,
						R.id.carHead_tvMfctYear });
		// Set view binder
		carsAdapter.setViewBinder(viewBinder);
		carsList.setAdapter(carsAdapter);
		// Makes the adapter's filter call runQuery with the typed text.
		carsAdapter.setFilterQueryProvider(this);
	}
	
	/**
	 * Opens the car editor for a new car, as MainAct.openNewCar does.
	 */
	private void openNewCar() {
		Intent newCarIntent = new Intent(this, CarInfEditAct.class);
		newCarIntent.putExtra("isNew", true);
		startActivity(newCarIntent);
		overridePendingTransition(R.anim.right_slide_enter, R.anim.left_slide_exit);
	}


	// ---Inherited---//
	
	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picker_listview);
		Intent startIntent = getIntent();
		if (startIntent != null)
			footButton = startIntent.getIntExtra("selectorFootBut", 0);
		currentCarId = App.getInstance().getSelectedCarId();
		bindViews();
		loadCars();
	}
	
	/** {@inheritDoc} */
	@Override
	protected void onDestroy() {
		// changeCursor closes the adapter's current cursor, the last one the filter gave too.
		if (carsAdapter != null)
			carsAdapter.changeCursor(null);
		super.onDestroy();
	}


	/** {@inheritDoc} */
	@Override
	public Cursor runQuery(CharSequence charSequence) {
		// Called by the adapter's Filter, which runs its filtering off the UI thread.
		return App.getInstance().getDbSession().searchVehicles(charSequence.toString());
	}


	/** {@inheritDoc} */
	@Override
	public void onTextChanged(CharSequence filterText, int start, int before, int count) {
		if (carsAdapter != null)
			carsAdapter.getFilter().filter(filterText);
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Empty.		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Empty.		
	}

	@Override
	public void onItemClick(AdapterView av, View item, int position, long id) {
		if (item.getId() == R.id.carSel_llFooter) {
			// Footer row clicked.
			if (footButton == 12428) {
				setResult(RESULT_OK, new Intent().putExtra("allCarsButKey", true));
			} else {
				openNewCar();
			}
		} else if (footButton == 12428) {
			// The row id is narrowed from long to int for the result extra.
			setResult(RESULT_OK, new Intent().putExtra("v_id", (int) id));
		} else {
			// MainAct loads the selected car again in its onResume.
			App.getInstance().setSelectedCarId((int) id);
		}
		finish();
	}
}
