/*
 * Dialog button handler that, on any click, has the EOilEditAct editor it was built with delete
 * its transaction.
 */
package com.valtenor.carreg;

import android.content.DialogInterface;

class EOilDeleteListener implements DialogInterface.OnClickListener {
	
	final EOilEditAct activity;
	
	EOilDeleteListener(EOilEditAct act) {
		activity = act;
	}

    @Override
	public void onClick(DialogInterface dialog, int which) {
		activity.deleteTransaction();
	}
}
