/*
 * Shows search results in grid cells built from base_object_item, each with a 256-resolution image
 * and a name. A new cell caches its image and label views in a GridViewHolder tag, and recycled
 * cells reuse it. The label text goes through the shared AQuery instance, which id() points at the
 * view before text() writes into it.
 */
package ru.norvolin.gov.visitpeterburg.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.List;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.MainActivity;
import ru.norvolin.gov.visitpeterburg.activities.MainDrawerActivity;
import ru.norvolin.gov.visitpeterburg.holders.GridViewHolder;
import ru.norvolin.gov.visitpeterburg.types.PlacesClick;
import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;

public class SearchResultsAdapter extends BaseAdapter {

    /**
     * The caller's list is kept as given. Changes show up after notifyDataSetChanged.
     */
    private List<PlacesClick> places = null;
    private AQuery formatter;
    public Context context;
    private LayoutInflater inflater;
    private MainActivity activity;

    public SearchResultsAdapter(Context c, AQuery formatter, List<PlacesClick> pl, MainActivity activity) {
        this.context = c;
        this.places = pl;
        this.inflater = (LayoutInflater) this.context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.formatter = formatter;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return this.places.size();
    }

    @Override
    public Object getItem(int arg0) {
        return this.places.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The position doubles as the id.
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        GridViewHolder holder = null;

        if (v == null) {
            holder = new GridViewHolder();

            v = this.inflater.inflate(R.layout.base_object_item, parent, false);

            holder.image = (ImageView) v.findViewById(R.id.base_obj_img);
            holder.label = (TextView) v.findViewById(R.id.base_obj_name);
            v.setTag(holder);
        } else
            holder = (GridViewHolder) convertView.getTag();

        // The empty string adds nothing, so the image path is appended straight to the base URL,
        // with "<resolution>" replaced by "256".
        activity.imageLoader.displayImage(ApiEndpoints.baseUrl + "" + this.places.get(position).image.replace("<resolution>", "256"), holder.image, MainDrawerActivity.displayOptions);
        // id() must come before text(), because the shared AQuery writes into whichever view it
        // was last pointed at.
        formatter.id(holder.label);
        formatter.text(this.places.get(position).name);

        return v;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
