package com.valtenor.carreg;

import android.os.AsyncTask;
import android.view.View;

/**
 * Loads car info for owner.carId and fills the main header views.
 */
class MainHeaderLoadTask extends AsyncTask<Void, Void, String[]>
{
    final MainAct owner;

    MainHeaderLoadTask(MainAct paramMainAct)
    {
        owner = paramMainAct;
    }

    /**
     * runs on the UI thread
     */
    protected void onPreExecute()
    {
        owner.loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * runs on a background thread
     */
    protected String[] doInBackground(Void... paramVarArgs)
    {
        return App.getInstance().getDbSession().getVehicleSummary(owner.carId);
    }

    /**
     * runs on the UI thread
     */
    protected void onCancelled()
    {
        // loadTask is cleared on both cancel and completion.
        owner.loadTask = null;
        owner.loadingView.setVisibility(View.GONE);
        super.onCancelled();
    }

    /**
     * runs on the UI thread when doInBackground's work is finished
     */
    protected void onPostExecute(String[] paramObjects)
    {
        updateHeader(paramObjects);
    }

    /**
     * runs on the UI thread
     */
    protected void updateHeader(String[] paramObjects)
    {
        owner.loadTask = null;
        if (paramObjects != null) {
            // groupTitles is static, so this row is shared by every MainAct.
            MainAct.groupTitles = paramObjects;
            owner.carNameText.setText(paramObjects[1]);
            owner.manufactText.setText(paramObjects[2]);
            // Column 3 is used as a drawable id and column 4 as a colour int. Both must parse as
            // ints.
            owner.logoImage.setImageResource(Integer.parseInt(paramObjects[3]));
            int color = Integer.parseInt(paramObjects[4]);
            owner.colorLabelImage.setBackgroundColor(color);
            owner.carColorImage.setBackgroundColor(color);
            owner.modelText.setText(paramObjects[5]);
            owner.yearText.setText(paramObjects[6]);
        }
        // Completion hides with INVISIBLE, keeping layout space. Cancel uses GONE.
        owner.loadingView.setVisibility(View.INVISIBLE);
    }
}
