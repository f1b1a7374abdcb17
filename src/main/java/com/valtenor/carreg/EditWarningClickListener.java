/*
 * Edit button handler for group 0 when its stored code is not 28014. It shows a warning dialog
 * first, and only the positive button opens the editor, through EditConfirmClickListener. Cancel
 * just closes the dialog.
 */
package com.valtenor.carreg;

import android.app.AlertDialog;
import android.view.View;

import com.mojauto.R;

class EditWarningClickListener implements View.OnClickListener{
	private final int transType;
	private final int recordId;
	final CarTransAdapter adapter;
	
	EditWarningClickListener(CarTransAdapter ada, int transT, int id){
		adapter= ada;
		transType= transT;
		recordId= id;
	}

	@Override
	public void onClick(View v) {
			new AlertDialog.Builder(adapter.activity)
					.setTitle(R.string.title_edit_warning)
					.setIcon(R.drawable.warning)
					.setMessage(R.string.warning_edit_transaction)
					.setPositiveButton(R.string.button_edit_trans, new EditConfirmClickListener(this, transType,recordId))
					.setNegativeButton(R.string.button_cancel, null)
					.show();
	}
}
