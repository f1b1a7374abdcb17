/*
 * Plain holder for one list row's text view and image view. It has no behaviour.
 */
package com.valtenor.carreg;

import android.widget.ImageView;
import android.widget.TextView;

class ItemViewHolder
{

    TextView text;
    ImageView image;
}
