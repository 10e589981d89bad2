/*
 * Lists places, each with an image, name and distance, and reuses rows through a holder built from
 * the row's view. Places come from the list passed in, held by reference, and each row's id is the
 * place's own id. Images load through the activity's image loader. All binding is wrapped so that
 * a failing row is still returned.
 */
package ru.norvolin.gov.visitpeterburg.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.MainActivity;
import ru.norvolin.gov.visitpeterburg.activities.MainDrawerActivity;
import ru.norvolin.gov.visitpeterburg.types.PlacesClick;
import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;
import ru.norvolin.gov.visitpeterburg.utils.AppState;

public class PlacesAdapter extends BaseAdapter {
    ArrayList<PlacesClick> places;
    MainActivity activity;

    public PlacesAdapter(MainActivity context, ArrayList<PlacesClick> objects) {

        places = objects;
        activity = context;
    }

    @Override
    public int getCount() {
        return places.size();
    }

    @Override
    public Object getItem(int position) {
        return places.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the place id rather than the position, so an id follows its place if the list is
        // reordered.
        return places.get(position).id;
    }

    static class PlacesViewHolder {
        TextView name;
        ImageView image;
        TextView distance;

        /**
         * Finds the three child views once. The bold typeface is applied here, so it reflects the
         * setting at inflation time.
         */
        public PlacesViewHolder(View item) {
            image = (ImageView) item.findViewById(R.id.base_obj_img);

            name = (TextView) item.findViewById(R.id.base_obj_name);
            if (AppState.boldFont) {
                name.setTypeface(MainActivity.boldTypeface);
            }
            distance = (TextView) item.findViewById(R.id.base_obj_distance);
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;


        // Fetched before the view is resolved, so new and recycled rows both bind this place.
        PlacesClick place = places.get(position);
        PlacesViewHolder holder;
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.base_object_item,
                    null);
            holder = new PlacesViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (PlacesViewHolder) view.getTag();
        }

        try {


            // The base URL and image path are joined with '/', with the path's "<resolution>"
            // marker set to 256.
            activity.imageLoader.displayImage(ApiEndpoints.baseUrl + '/' + place.image.replace("<resolution>","256"),
                    holder.image, MainDrawerActivity.displayOptions);
            // The literal text "null" is shown as blank, and any other distance string is shown
            // unchanged. A null distance ends the binding in the catch below, before the name is
            // set.
            holder.distance.setText(!place.distance.equals("null") ? place.distance : "");
            holder.name.setText(place.name);


        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }


}
