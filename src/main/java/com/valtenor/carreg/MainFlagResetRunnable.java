/*
 * When run, it clears the activity's backPressedOnce flag and does nothing else.
 */
package com.valtenor.carreg;

class MainFlagResetRunnable
        implements Runnable
{
    final MainAct owner;

    MainFlagResetRunnable(MainAct activity)
    {
        owner = activity;
    }

    public void run()
    {
        owner.backPressedOnce = false;
    }
}
