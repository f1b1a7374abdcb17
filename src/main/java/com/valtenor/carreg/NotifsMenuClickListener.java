package com.valtenor.carreg;

import android.view.View;

class NotifsMenuClickListener
        implements View.OnClickListener
{
    final NotifsMenuAct owner;

    NotifsMenuClickListener(NotifsMenuAct paramNotifsMenuAct)
    {
        owner = paramNotifsMenuAct;
    }

    public void onClick(View paramView)
    {
        // Any click on the attached view clears all of the owner's notifications.
        owner.clearNotifications();
    }
}
