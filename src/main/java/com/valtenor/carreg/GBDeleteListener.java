/*
 * Dialog button handler that, on click, asks the GBEditAct editor it holds to delete its
 * transaction.
 */
package com.valtenor.carreg;

import android.content.DialogInterface;

class GBDeleteListener implements DialogInterface.OnClickListener {
	
	final GBEditAct activity;
	
	GBDeleteListener(GBEditAct act) {
		activity = act;
	}

    @Override
	public void onClick(DialogInterface dialog, int which) {
		activity.deleteTransaction();
	}
}
