/*
 * Holds a radio button and its label view for one row.
 */
package ru.norvolin.gov.visitpeterburg.holders;

import android.widget.RadioButton;
import android.widget.TextView;

public class RadioViewHolder {

	public RadioButton radioButton;
	public TextView label;
}
