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
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.mojauto.R;

													//	+++ ColorPickAct +++
/**
 * Color picker activity, requesting user to pick a car color. List of displayed colors is loaded
 * on onCreate method's call by querying the colors table, and shown through SimpleCursorAdapter
 * with a {@linkplain SimpleCursorAdapter.ViewBinder} painting each swatch.
 * <p> The pick is returned as "color_id" and "colorName_key".</p>
 * <p> If user enters a value in 'searchBox' EditText, it is used for filtering the list.</p>
 */
public class ColorPickAct extends Activity implements FilterQueryProvider,
		TextWatcher, AdapterView.OnItemClickListener {
	
	/**
	 * Created at construction, so it exists before loadColors attaches it to the adapter.
	 */
	final SimpleCursorAdapter.ViewBinder viewBinder = new ColorPickViewBinder(this);
	// Resources:
	private SimpleCursorAdapter colorAdapter;
	private EditText searchEdit;
	private ListView colorList;

	// ---Helper Methods---///
	
	/**
	 * Initialize views.
	 * */
	private void bindViews() {
		searchEdit = (EditText) findViewById(R.id.cursor_etSearch);
		colorList = (ListView) findViewById(R.id.cursor_lvRowData);
		// Set item click listener.
		colorList.setOnItemClickListener(this);
		// This listener can fire before loadColors creates the adapter, hence the null check in
		// onTextChanged.
		searchEdit.addTextChangedListener(this);
	}
	
	/**
	 * Method first gets a cursor of the colors table, than we make the adapter object
	 * and set it to ListView.
	 * </p><p>ViewBinder paints the swatch; the name gets the default binding.</p>
	 */
	private void loadColors() {
		// Query colors table.
		Cursor colorCursor = App.getInstance().getDbSession().queryTable("colors_table", true);
		colorAdapter = new SimpleCursorAdapter(this, R.layout.row_color, colorCursor,
				new String[] { "rgbCode_key", "colorName_key" },
				new int[] { R.id.rcolor_ivColor, R.id.rcolor_tvColorName });
		// Set view binder
		colorAdapter.setViewBinder(viewBinder);
		colorList.setAdapter(colorAdapter);
		// Makes the adapter's filter call runQuery with the typed text.
		colorAdapter.setFilterQueryProvider(this);
	}


	// ---Inherited---//
	
	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picker_listview);
		bindViews();
		loadColors();
	}
	
	/** {@inheritDoc} */
	@Override
	protected void onDestroy() {
		// changeCursor closes the adapter's current cursor, the last one the filter gave too.
		if (colorAdapter != null)
			colorAdapter.changeCursor(null);
		super.onDestroy();
	}


	/** {@inheritDoc} */
	@Override
	public Cursor runQuery(CharSequence charSequence) {
		// Called by the adapter's Filter, which runs its filtering off the UI thread.
		return App.getInstance().getDbSession().searchColors(charSequence.toString());
	}


	/** {@inheritDoc} */
	@Override
	public void onTextChanged(CharSequence filterText, int start, int before, int count) {
		if (colorAdapter != null)
			colorAdapter.getFilter().filter(filterText);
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
		Cursor data = (Cursor) av.getItemAtPosition(position);
		Intent resultIntent = new Intent();
		// The row id is narrowed from long to int for the result extra.
		resultIntent.putExtra("color_id", (int) id);
		resultIntent.putExtra("colorName_key", data.getString(data.getColumnIndex("colorName_key")));
		setResult(RESULT_OK, resultIntent);
		finish();
	}
}
