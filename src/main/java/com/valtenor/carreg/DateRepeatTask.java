package com.valtenor.carreg;

/**
 * Steps a date field every 100 ms while its arrow is held by posting a fresh copy of itself. Up
 * wins if both are held.
 */
class DateRepeatTask
        implements Runnable
{
    final DateEditAct owner;
    private int fieldId;

    public DateRepeatTask(DateEditAct dateEditAct, int fieldId)
    {
        owner = dateEditAct;
        this.fieldId = fieldId;
    }

    public void run()
    {
        if (owner.upRepeating)
        {
            owner.incrementField(fieldId);
            owner.handler.postDelayed(new DateRepeatTask(owner, fieldId), 100L);
            owner.upCount += 1;
            // After the 31st step, repeating is cleared and the count reset.
            if (owner.upRepeating && owner.upCount > 30)
            {
                owner.upRepeating = false;
                owner.upCount = 0;
            }
        }
        else if (owner.downRepeating)
        {
            owner.decrementField(fieldId);
            owner.handler.postDelayed(new DateRepeatTask(owner, fieldId), 100L);
            owner.downCount += 1;
            if (owner.downRepeating && owner.downCount > 30)
            {
                owner.downRepeating = false;
                owner.downCount = 0;
            }
        }
    }
}
