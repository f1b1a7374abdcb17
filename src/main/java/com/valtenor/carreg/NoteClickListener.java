/*
 * Note button handler that opens the note editor for the record id captured when the row was
 * bound.
 */
package com.valtenor.carreg;

import android.view.View;

class NoteClickListener implements View.OnClickListener{
	private final int recordId;
	final CarTransAdapter adapter;
	
	NoteClickListener(CarTransAdapter ada, int id){
		adapter= ada;
		recordId= id;
	}
	
	@Override
	public void onClick(View v) {
		adapter.openNoteEditor(recordId);
	}
}
