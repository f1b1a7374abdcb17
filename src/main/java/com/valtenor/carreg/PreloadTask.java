/*
 * Builds every section view and starts each section's load, walking the groups in order and
 * skipping views already built and sections already loaded. onPostExecute then sets dataLoaded,
 * which isLoaded reports.
 */
package com.valtenor.carreg;

import android.os.AsyncTask;

class PreloadTask extends AsyncTask<Void,Void,Void>{
	final CarTransAdapter adapter;
	
	PreloadTask(CarTransAdapter adaptr){
		adapter= adaptr;
	}
	
	@Override
	protected void onPreExecute() {
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		for (int i=0; i<adapter.groupViews.length && i<adapter.sectionLoaded.length; i++){
			if(adapter.groupViews[i] == null)
				adapter.groupViews[i]= adapter.createSectionView(i);
			
			if(!adapter.sectionLoaded[i])
				adapter.loadSection(i);
		}

		return null;
	}
	
	@Override
	 protected void onPostExecute(Void result) {
		adapter.dataLoaded= true;//mark done!
	 }
}
