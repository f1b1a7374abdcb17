/*
 * Accepts an edit only while the resulting text parses to an int within the two bounds, whichever
 * order they were given in.
 */
package com.valtenor.carreg;

import android.text.InputFilter;
import android.text.Spanned;

public class IntRangeInputFilter
        implements InputFilter
{
    private int max;
    private int min;

    public IntRangeInputFilter(int min, int max)
    {
        this.min = min;
        this.max = max;
    }

    public static boolean isInRange(int bound1, int bound2, int value)
    {
        if (bound2 > bound1)
            return value >= bound1 && value <= bound2;
        else
            return value >= bound2 && value <= bound1;
    }

    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        try
        {
            // The candidate is the current text followed by the new characters. With range 1..12,
            // typing "1" after "1" gives 11 and is kept, while "3" gives 13 and is dropped.
            int value = Integer.parseInt(dest.toString() + source.toString());
            if (isInRange(min, max, value)) return null;
        }
        catch (NumberFormatException e)
        {
        }
        // Text that fails to parse, such as a lone "-", is rejected as well.
        return "";
    }
}
