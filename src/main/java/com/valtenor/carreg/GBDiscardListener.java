/*
 * Dialog button handler that drops the GBEditAct editor's edits: it clears the editor's saved
 * flag, then closes it with finishWithAnimation.
 */
package com.valtenor.carreg;

import android.content.DialogInterface;

class GBDiscardListener implements DialogInterface.OnClickListener {
	
	final GBEditAct activity;
	
	GBDiscardListener(GBEditAct act) {
		activity = act;
	}

    @Override
	public void onClick(DialogInterface dialog, int which) {
		activity.saved = false;
		activity.finishWithAnimation();
	}
}
