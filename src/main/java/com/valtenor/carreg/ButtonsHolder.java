/*
 * Caches a button row's three buttons and is stored as that row's view tag.
 */
package com.valtenor.carreg;

import android.widget.Button;
import android.widget.ImageButton;

class ButtonsHolder {
	ImageButton editButton;
	ImageButton noteButton;
	Button addButton;
}
