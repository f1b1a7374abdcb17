/*
 * Lets the user choose which transaction types are included, by editing the shared static flag
 * array TimeLineAct.carFilter in place. Each list row matches one entry of App.transactionTypeIds
 * and shows a checkbox, the type id as its name and an icon, bound through FilterViewBinder. A
 * header selects or clears all rows, and a footer button closes the screen. Each change writes
 * carFilter first; buildItems then copies the flags into the row maps and the adapter is told to
 * redraw, so nothing needs to be saved on exit.
 */
package com.valtenor.carreg;

import android.app.ListActivity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.mojauto.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterAct extends ListActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private View noneCheckButton, allCheckButton, footerView, selectHeader;
	private ListView listView;
	private List items;
	private SimpleAdapter adapter;
	final SimpleAdapter.ViewBinder viewBinder = new FilterViewBinder(this);

	/**
	 * Parallel to bindKeys: the value under bindKeys[i] is bound to the view bindViewIds[i].
	 */
	private static final int[] bindViewIds = { R.id.filter_cbInclude,
			R.id.filter_tvName, R.id.filter_ivIcon };
	private static final String[] bindKeys = { "isTransChecked", "transName",
			"iconId" };

	private void buildItems() {
		// The row list is built only once; later calls just refresh isTransChecked in the existing
		// maps, so the adapter keeps the same list object.
		if (items == null) {
			items = new ArrayList();

			for (int i = 0; i < App.transactionTypeIds.length; i++) {
				Map<String, Integer> map = new HashMap<String, Integer>();

				// isTransChecked
				if (TimeLineAct.carFilter[i]) {
					map.put(bindKeys[0], 1);
				} else {
					map.put(bindKeys[0], 0);
				}

				// transName
				int fetchedType = App.transactionTypeIds[i];
				map.put(bindKeys[1], fetchedType);

				// iconId
				map.put(bindKeys[2], App.getTransactionIcon(fetchedType));

				items.add(map);
			}
		} else {
			boolean isCheckedBool = false;
			int isChecked = 0;
			// Stops at the shorter of the row list and the flag array.
			for (int i = 0; i < items.size() && i < TimeLineAct.carFilter.length; i++) {
				isCheckedBool = TimeLineAct.carFilter[i];
				if (isCheckedBool) {
					isChecked = 1;
				} else {
					isChecked = 0;
				}
				((HashMap) items.get(i)).put(bindKeys[0], isChecked);
			}
		}
	}

	private void setupAdapter(List items) {
		adapter = new SimpleAdapter(this, items, R.layout.row_filter,
				bindKeys, bindViewIds);
		adapter.setViewBinder(viewBinder);
		setListAdapter(adapter);
	}

	private void setAllSelected(boolean selected) {
		// The flags are written before buildItems so that the rows pick up the new state.
		fillFlags(TimeLineAct.carFilter, selected);
		buildItems();
		adapter.notifyDataSetChanged();
	}

	private void fillFlags(boolean[] flags, boolean isSelected) {
		for (int i = 0; i < flags.length; i++) {
			flags[i] = isSelected;
		}
	}

	// -----------------------------------------------------------------------------
	// Activity
	// -----------------------------------------------------------------------------

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.filter_allCheck:
			setAllSelected(true);
			break;
		case R.id.filter_noneCheck:
			setAllSelected(false);
			break;
		// set button
		case R.id.dialogB_llSet:
			// The flags have already been written, so closing needs no save step.
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView = getListView();

		footerView = App.layoutInflater.inflate(R.layout.buttons_set_white,
				listView, false);
		footerView.setOnClickListener(this);

		selectHeader = App.layoutInflater.inflate(
				R.layout.button_select_deselect, listView, false);
		allCheckButton = selectHeader
				.findViewById(R.id.filter_allCheck);
		noneCheckButton = selectHeader
				.findViewById(R.id.filter_noneCheck);
		allCheckButton.setOnClickListener(this);
		noneCheckButton.setOnClickListener(this);

		// The header and footer are added before setupAdapter sets the adapter, which older
		// platforms require of addHeaderView.
		listView.addHeaderView(selectHeader);
		listView.addFooterView(footerView);
		listView.setOnItemClickListener(this);

		buildItems();
		setupAdapter(items);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {

		// Position 0 is the header and position n+1 is the footer, so only 1 to n are rows; for
		// example, position 3 toggles carFilter[2].
		if (position > 0
				&& position < App.transactionTypeIds.length + 1) {
			try {
				TimeLineAct.carFilter[position - 1] = !TimeLineAct.carFilter[position - 1];
			} catch (Exception ex) {
				Log.e("CarFilter", " TimeLineAct.carFilter[position - 1 ]");
			}
			buildItems();
			adapter.notifyDataSetChanged();
		}
	}
}
