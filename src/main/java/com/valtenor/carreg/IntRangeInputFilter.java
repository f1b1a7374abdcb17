package com.valtenor.carreg;

import android.text.InputFilter;
import android.text.Spanned;

public class IntRangeInputFilter
        implements InputFilter
{
    private int max;
    private int min;

    public IntRangeInputFilter(int paramInt1, int paramInt2)
    {
        this.min = paramInt1;
        this.max = paramInt2;
    }

    /**
     * Inclusive check with bounds in either order. For example, (1, 10, 5) and (10, 1, 5) are both
     * true, and equal bounds accept only that value.
     */
    public static boolean isInRange(int paramInt1, int paramInt2, int paramInt3)
    {
        boolean bool1 = false;
        boolean bool2;
        if (paramInt2 > paramInt1)
        {
            bool2 = bool1;
            if (paramInt3 >= paramInt1)
            {
                bool2 = bool1;
                if (paramInt3 <= paramInt2)
                    bool2 = true;
            }
        }
        else
        {
            bool2 = bool1;
            if (paramInt3 >= paramInt2)
            {
                bool2 = bool1;
                if (paramInt3 <= paramInt1)
                    bool2 = true;
            }
        }
        return bool2;
    }

    public CharSequence filter(CharSequence paramCharSequence, int paramInt1, int paramInt2, Spanned paramSpanned, int paramInt3, int paramInt4)
    {
        try
        {
            // The candidate is the current text with the new text appended, for example "1" + "5"
            // gives 15. Text beyond int range fails to parse.
            int value = Integer.parseInt(paramSpanned.toString() + paramCharSequence.toString());
            if (isInRange(min, max, value)) return null;
        }
        catch (NumberFormatException localNumberFormatException)
        {
        }
        // Returning "" rejects the input, while null keeps it as typed. Non-numeric and
        // out-of-range values both end here.
        return "";
    }
}
