/*
 * Loads the newest transaction of type code 1592 for the open car and fills the group-2 section:
 * dates, type, mileages, a progress bar and a reminder distance. The record id and notes flag go
 * into the adapter's shared arrays in the background. While the adapter is refreshing, the result
 * also counts as one refresh step through onLoadStepDone.
 */
package com.valtenor.carreg;

import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

class BrakeLoadTask extends AsyncTask<Void,Void,String[]>{
	final CarTransAdapter adapter;
	
	BrakeLoadTask(CarTransAdapter adapt){
		adapter= adapt;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		adapter.setLoadingVisible(false, adapter.brakeViews);
		adapter.sectionLoading[2]= false;
	}

	@Override
	protected void onPreExecute() {
		adapter.setLoadingVisible(true, adapter.brakeViews);
		adapter.sectionLoading[2]= true;
	}
	
	@Override
	protected String[] doInBackground(Void... params) {
		adapter.recordIds[2]= App.getInstance().getDbSession().getLastTransactionId(adapter.activity.carId, 1592);
		String[] values= App.getInstance().getDbSession().getTransactionDetails(adapter.recordIds[2],true);
		// values[4] is read before the null check below, so getTransactionDetails must return an array
		// reaching index 22.
		adapter.sectionHasNotes[2]= !values[4].isEmpty();
		
		return values;
	}
	
	@Override
	protected void onPostExecute(String[] values) {
		showBrakeResult(values);
	}

	protected void showBrakeResult(String[] values){
		
		if(adapter.brakeViews != null){
			if(values != null){
				// This counts toward the three steps that onLoadStepDone waits for before it
				// redraws the list after notifyDataSetChanged.
				if(adapter.refreshing)
					adapter.onLoadStepDone();
				
				// values[11] must be an integer string, or parseInt throws here. It sets both the
				// bar and the reminder colour: for example, 95 turns the text red and 90 leaves it
				// black.
				int progress= Integer.parseInt(values[11]);

				//----------- controls for 12 items viewHolder!
				((TextView) adapter.brakeViews[2]).setText(values[21]);
				((TextView) adapter.brakeViews[3]).setText(values[6]);
				((TextView) adapter.brakeViews[4]).setText(values[7]);
				((TextView) adapter.brakeViews[5]).setText(values[3]);
				((TextView) adapter.brakeViews[7]).setText(values[9]);
				((TextView) adapter.brakeViews[6]).setText(values[20]);
				((TextView) adapter.brakeViews[8]).setText(values[20]);
				((TextView) adapter.brakeViews[11]).setText(values[22]);
				if(progress > 90)
					((TextView) adapter.brakeViews[11]).setTextColor(adapter.redColor);
				else
					((TextView) adapter.brakeViews[11]).setTextColor(adapter.blackColor);
				((ProgressBar) adapter.brakeViews[9]).setProgress(progress);
				((TextView) adapter.brakeViews[10]).setText(values[17]);
			}
			
			// This runs even when values is null, so the spinner is always hidden once a built
			// view exists.
			adapter.setLoadingVisible(false, adapter.brakeViews);
			adapter.sectionLoaded[2]= true;
		}
		
		adapter.sectionLoading[2]= false;
	}
	
}
