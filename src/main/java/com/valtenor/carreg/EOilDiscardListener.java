/*
 * Dialog button handler that drops the EOilEditAct editor's edits: it clears the editor's saved
 * flag, then closes it with finishWithAnimation.
 */
package com.valtenor.carreg;

import android.content.DialogInterface;

class EOilDiscardListener implements DialogInterface.OnClickListener {
	
	final EOilEditAct activity;
	
	EOilDiscardListener(EOilEditAct act) {
		activity = act;
	}

    @Override
	public void onClick(DialogInterface dialog, int which) {
		activity.saved = false;
		activity.finishWithAnimation();
	}
}
