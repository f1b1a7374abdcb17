package com.valtenor.carreg;

import android.view.View;

class NotifsMenuClickListener
        implements View.OnClickListener
{
    final NotifsMenuAct owner;

    NotifsMenuClickListener(NotifsMenuAct activity)
    {
        owner = activity;
    }

    public void onClick(View view)
    {
        // A click on the Set button stores the chosen frequency and closes the screen.
        owner.saveAndFinish();
    }
}
