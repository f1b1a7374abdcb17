/*
 * Edit button handler that opens the editor in edit mode for the captured type code and record id,
 * with no warning.
 */
package com.valtenor.carreg;

import android.view.View;

class EditTransClickListener implements View.OnClickListener{
	private final int transType;
	private final int recordId;
	final CarTransAdapter adapter;
	
	EditTransClickListener(CarTransAdapter ada, int transT, int id){
		adapter= ada;
		transType= transT;
		recordId= id;
	}
	
	@Override
	public void onClick(View v) {
		adapter.openEditor(transType, false, recordId);	
	}
}
