/*
 * Holds the image and label views of one grid cell.
 */
package ru.norvolin.gov.visitpeterburg.holders;

import android.widget.ImageView;
import android.widget.TextView;


public class GridViewHolder {

	public ImageView image;
	public TextView label;
	
	public GridViewHolder() {
	}
}
