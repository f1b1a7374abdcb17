/*
 * Loads the newest transaction of type code 1593 for the open car and fills two text fields of the
 * group-3 section. The background step writes the record id and notes flag into the adapter's
 * shared per-group arrays, and only onPostExecute touches views.
 */
package com.valtenor.carreg;

import android.os.AsyncTask;
import android.widget.TextView;

class AcLoadTask extends AsyncTask<Void,Void,String[]>{
	final CarTransAdapter adapter;
	
	AcLoadTask(CarTransAdapter adapt){
		adapter= adapt;
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		// A cancelled load is marked as loaded, so getChildView does not start it again until
		// notifyDataSetChanged clears the flag.
		adapter.sectionLoaded[3]= true;
		adapter.sectionLoading[3]= false;
	}
	@Override
	protected void onPreExecute() {
		adapter.sectionLoading[3]= true;
		adapter.setLoadingVisible(true, adapter.acViews);
	}
	
	@Override
	protected String[] doInBackground(Void... params) {
		adapter.recordIds[3]= App.getInstance().getDbSession().getLastTransactionId(adapter.activity.carId, 1593);
		String[] values= App.getInstance().getDbSession().getTransactionDetails(adapter.recordIds[3],true);
		// values[4] is read before showAcResult checks for null, so getTransactionDetails must return an
		// array here. It must also reach index 19.
		adapter.sectionHasNotes[3]= !values[4].isEmpty();
		
		return values;
	}
	
	@Override
	protected void onPostExecute(String[] values) {
		showAcResult(values);
	}
	
	protected void showAcResult(String[] values){

		// If the section view was never built, nothing is filled and the section stays unloaded.
		if(adapter.acViews != null){
			if(values != null){
				((TextView) adapter.acViews[2]).setText(values[15]);
				((TextView) adapter.acViews[3]).setText(values[19]);
			}
			
			adapter.setLoadingVisible(false, adapter.acViews);
			adapter.sectionLoaded[3]= true;
		}
		
		adapter.sectionLoading[3]= false;
	}
}
