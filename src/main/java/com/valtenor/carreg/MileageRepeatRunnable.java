/*
 * Repeats a digit step while an up or down button is held. Each run changes the digit once, posts
 * a new copy of itself 100 ms later and counts the repeat. Once the count passes 30, the held flag
 * and count are reset, so the next posted run does nothing and the chain ends.
 */
package com.valtenor.carreg;

class MileageRepeatRunnable
        implements Runnable
{
    final MileageEditAct owner;
    private int digit;

    public MileageRepeatRunnable(MileageEditAct activity, int digit)
    {
        owner = activity;
        this.digit = digit;
    }

    public void run()
    {
        // Up is checked first, so if both flags are set only the digit increment happens.
        if (owner.upHeld)
        {
            this.owner.incrementDigit(digit);
            this.owner.handler.postDelayed(new MileageRepeatRunnable(this.owner, this.digit),
                    100L);
            this.owner.upRepeatCount += 1;
            if ((this.owner.upHeld) && (this.owner.upRepeatCount > 30))
            {
                this.owner.upHeld = false;
                this.owner.upRepeatCount = 0;
            }
        }
        else if (this.owner.downHeld)
        {
            this.owner.decrementDigit(digit);
            this.owner.handler.postDelayed(new MileageRepeatRunnable(this.owner, this.digit),
                    100L);
            this.owner.downRepeatCount += 1;
            if ((this.owner.downHeld) && (this.owner.downRepeatCount > 30))
            {
                this.owner.downHeld = false;
                this.owner.downRepeatCount = 0;
            }
        }
    }
}
