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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.mojauto.R;

													//	+++ ManufactsPickAct +++
/**
 * Manufacturer picker activity, requesting user to pick a car manufacturer. List of displayed
 * manufacturers is loaded on onCreate method's call by querying the manufacturers table.
 * It starts Cursor tracking and displays Cursor data through SimpleCursorAdapter with a
 * {@linkplain SimpleCursorAdapter.ViewBinder}.
 * <p> A footer view lets the user add a manufacturer that is not listed.</p>
 * <p> If user enters a value in 'searchBox' EditText, it is used for filtering the list.</p>
 */
public class ManufactsPickAct extends Activity implements FilterQueryProvider,
		TextWatcher, AdapterView.OnItemClickListener {
	
	/**
	 * Created at construction, so it exists before loadManufacts attaches it to the adapter.
	 */
	final SimpleCursorAdapter.ViewBinder viewBinder = new ManufactViewBinder(this);
	private Cursor manufactCursor;
	// Resources:
	private SimpleCursorAdapter manufactAdapter;
	private LinearLayout addFooter;
	private EditText searchEdit;
	private ListView manufactList;

	// ---Helper Methods---///
	
	/**
	 * Initialize views.
	 * */
	private void bindViews() {
		searchEdit = (EditText) findViewById(R.id.cursor_etSearch);
		manufactList = (ListView) findViewById(R.id.cursor_lvRowData);
		// Inflated against the list for its layout params but not attached; the list adds it as a
		// footer. It is added before setAdapter, which older platform versions require.
		addFooter = (LinearLayout) App.layoutInflater.inflate(R.layout.button_add_manufact, manufactList, false);
		manufactList.addFooterView(addFooter);
		searchEdit.setHint(R.string.hint_search_manufacts);
		// Set item click listener.
		manufactList.setOnItemClickListener(this);
		// This listener can fire before loadManufacts creates the adapter, hence the null check in
		// onTextChanged.
		searchEdit.addTextChangedListener(this);
	}
	
	/**
	 * Sets the picked manufacturer as this activity's result.
	 */
	final void setPickResult(int manufactId, String manufactName, boolean isCustom) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("isCustomManufact", isCustom);
		resultIntent.putExtra("mnfName_key", manufactName);
		resultIntent.putExtra("manufact_id", manufactId);
		// Only sets the result; the caller finishes the activity.
		setResult(RESULT_OK, resultIntent);
	}
	
	/**
	 * Method first gets a cursor of the manufacturers table, than we make the adapter object
	 * and set it to ListView.
	 * </p><p>ViewBinder binds the row views.</p>
	 */
	private void loadManufacts() {
		// Query manufacturers table.
		manufactCursor = App.getInstance().getDbSession().queryTable("manufacts_table", true);
		// Ties the cursor's lifecycle to this activity until a search replaces it (onTextChanged).
		startManagingCursor(manufactCursor);
		// Make custom adapter:
		manufactAdapter = new SimpleCursorAdapter(this, R.layout.row_manufacts, 
				manufactCursor, new String[] { "mnfName_key", 
				"logoPicName_key", "isUserMade" }, 
				new int[] { R.id.rManuf_tvManufactName, R.id.rManuf_ivManufactLogo, R.id.rManuf_ibEdit });
		// Set view binder
		manufactAdapter.setViewBinder(viewBinder);
		manufactList.setAdapter(manufactAdapter);
		// Makes the adapter's filter call runQuery with the typed text.
		manufactAdapter.setFilterQueryProvider(this);	
	}


	// ---Inherited---//
	
	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picker_listview);
		bindViews();
		loadManufacts();
	}
	

	/** {@inheritDoc} */
	@Override
	protected void onDestroy() {
		// changeCursor closes the adapter's current cursor, the last one the filter gave too.
		if (manufactAdapter != null)
			manufactAdapter.changeCursor(null);
		super.onDestroy();
	}


	/** {@inheritDoc} */
	@Override
	public Cursor runQuery(CharSequence charSequence) {
		// Called by the adapter's Filter, which runs its filtering off the UI thread.
		return App.getInstance().getDbSession().searchManufacturers(charSequence.toString());
	}


	/** {@inheritDoc} */
	@Override
	public void onTextChanged(CharSequence filterText, int start, int before, int count) {
		// The filter's cursors replace and close the first one, so the activity stops managing it
		// (a closed managed cursor would be requeried on restart); onDestroy closes the last one.
		if (manufactAdapter != null) {
			stopManagingCursor(manufactCursor);
			manufactAdapter.getFilter().filter(filterText);
		}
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
		// The footer returns id 0 and whatever is in the search box, which may be empty.
		if (item.getId() == R.id.select_llAddManufact) {
			// Add-manufacturer footer clicked, return the search text as a custom manufacturer.
			setPickResult(0, searchEdit.getText().toString(), true);
		} else {
			Cursor data = (Cursor) av.getItemAtPosition(position);
			// The row id is narrowed from long to int for the result extra.
			setPickResult((int) id, data.getString(data.getColumnIndex("mnfName_key")), false);
		}
		finish();
	}
}
