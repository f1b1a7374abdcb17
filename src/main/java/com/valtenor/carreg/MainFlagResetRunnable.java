package com.valtenor.carreg;

class MainFlagResetRunnable
        implements Runnable
{
    final MainAct owner;

    MainFlagResetRunnable(MainAct paramMainAct)
    {
        owner = paramMainAct;
    }

    public void run()
    {
        // Clears the flag so that the next back press counts as a first one again.
        owner.backPressedOnce = false;
    }
}
