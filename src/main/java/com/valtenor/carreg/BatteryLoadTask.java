/*
 * Loads the newest transaction of type code 1594 for the open car and fills four text fields of
 * the group-6 section. The record id and notes flag go into the adapter's shared arrays in the
 * background, and the views change only in onPostExecute.
 */
package com.valtenor.carreg;

import android.os.AsyncTask;
import android.widget.TextView;

class BatteryLoadTask extends AsyncTask<Void,Void,String[]>{
	final CarTransAdapter adapter;
	
	BatteryLoadTask(CarTransAdapter adapt){
		adapter= adapt;
	}
	@Override
	protected void onCancelled() {
		// Cancelling hides the spinner and clears the running flag but leaves the section
		// unloaded, so the next getChildView call starts it again.
		super.onCancelled();
		adapter.setLoadingVisible(false, adapter.batteryViews);
		adapter.sectionLoading[6]= false;
	}
	@Override
	protected void onPreExecute() {
		adapter.sectionLoading[6]= true;
		adapter.setLoadingVisible(true, adapter.batteryViews);
	}
	
	@Override
	protected String[] doInBackground(Void... params) {
		adapter.recordIds[6]= App.getInstance().getDbSession().getLastTransactionId(adapter.activity.carId, 1594);
		String[] values= App.getInstance().getDbSession().getTransactionDetails(adapter.recordIds[6],true);
		// values[4] is read before the null check below, so getTransactionDetails must return an array
		// reaching index 21.
		adapter.sectionHasNotes[6]= !values[4].isEmpty();
		
		return values;
	}
	
	@Override
	protected void onPostExecute(String[] values) {
		showBatteryResult(values);
	}

	protected void showBatteryResult(String[] values){

		// If the section view was never built, nothing is filled and the section stays unloaded.
		if(adapter.batteryViews != null){
			if(values != null){
				((TextView) adapter.batteryViews[2]).setText(values[21]);
				((TextView) adapter.batteryViews[3]).setText(values[6]);
				((TextView) adapter.batteryViews[4]).setText(values[8]);
				((TextView) adapter.batteryViews[5]).setText(values[10]);
			}
			
			adapter.setLoadingVisible(false, adapter.batteryViews);
			adapter.sectionLoaded[6]= true;
		}

		adapter.sectionLoading[6]= false;
	}
	
}
