/*
 * Add button handler. It opens the editor for the group's code from App.transactionTypeIds as a
 * new record, so openEditor drops the record id.
 */
package com.valtenor.carreg;

import android.view.View;

class NewTransClickListener implements View.OnClickListener{
	private final int groupId;
	private final int recordId;
	final CarTransAdapter adapter;
	
	NewTransClickListener(CarTransAdapter adapt, int gid, int rid){
		adapter= adapt;
		groupId= gid;
		recordId= rid;
	}
	
	@Override
	public void onClick(View v) {
		adapter.openEditor(App.transactionTypeIds[groupId], true, recordId);
	}
}
