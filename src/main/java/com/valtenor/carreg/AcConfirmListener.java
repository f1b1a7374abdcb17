/*
 * Dialog button handler that, on click, asks the AcEditAct editor it holds to delete its
 * transaction.
 */
package com.valtenor.carreg;

import android.content.DialogInterface;

class AcConfirmListener implements DialogInterface.OnClickListener {
	
	final AcEditAct activity;
	
	AcConfirmListener(AcEditAct act) {
		activity = act;
	}

    @Override
	public void onClick(DialogInterface dialog, int which) {
		activity.deleteTransaction();
	}
}
