/*
 * Holds the title, description and image views of one list row.
 */
package ru.norvolin.gov.visitpeterburg.holders;

import android.widget.ImageView;
import android.widget.TextView;

public class ItemViewHolder {

	public TextView title;
	public TextView description;
	public  ImageView image;
}
