/*
 * Positive-button handler of the edit warning dialog. It opens the editor in edit mode for the
 * captured type code and record id, through the warning listener's adapter.
 */
package com.valtenor.carreg;

import android.content.DialogInterface;

class EditConfirmClickListener implements DialogInterface.OnClickListener{
	private final int transType;
	private final int recordId;
	final EditWarningClickListener owner;
	
	EditConfirmClickListener(EditWarningClickListener editListener, int transT, int id){
		owner= editListener;
		transType= transT;
		recordId= id;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.adapter.openEditor(transType, false,recordId);	
	}
}
