/*
 * Feeds a ListView with one row per walking tour, built from routes_item and showing the tour's
 * picture, name and duration text. A row is inflated only when none is recycled. Its child views
 * are cached in a holder under the view's tag, and it is then bound to the tour at the given
 * position. Pictures load through the activity's image loader with the shared display options.
 */
package ru.norvolin.gov.visitpeterburg.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.MainActivity;
import ru.norvolin.gov.visitpeterburg.activities.MainDrawerActivity;
import ru.norvolin.gov.visitpeterburg.types.WalkingTours;
import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;
import ru.norvolin.gov.visitpeterburg.utils.AppState;

public class RoutesAdapter extends BaseAdapter {

    private MainActivity activity;
    private List<WalkingTours> tours;
    private LayoutInflater inflater;

    /**
     * The tour list is held by reference, so notifyDataSetChanged must follow any change to it.
     */
    public RoutesAdapter(List<WalkingTours> tours, MainActivity activity) {
        this.tours = tours;
        this.inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return tours.size();
    }

    @Override
    public Object getItem(int position) {
        return tours.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an item's id changes when items move.
        return position;
    }

    static class RoutesViewHolder {
        TextView intro;
        TextView name;

        ImageView image;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RoutesViewHolder holder;
        if (convertView == null) {
            // Inflated against the parent for its layout params without attaching, since the
            // ListView adds the row itself.
            convertView = inflater.inflate(R.layout.routes_item,
                    parent, false);
            holder = new RoutesViewHolder();
            holder.intro = (TextView) convertView
                    .findViewById(R.id.item_intro);

            holder.name = (TextView) convertView
                    .findViewById(R.id.item_name);

            // Applied only to new rows, so recycled ones keep their typeface.
            if (AppState.boldFont) {
                holder.name
                        .setTypeface(MainActivity.boldTypeface);
            }
            holder.image = (ImageView)
                    convertView.findViewById(R.id.item_image);
            convertView.setTag(holder);
        } else
            holder = (RoutesViewHolder) convertView
                    .getTag();


        // "<resolution>" in the image path becomes 256, and the path is appended directly to the
        // base URL with no '/' added. This runs before the try, so its errors are not caught
        // there.
        activity.imageLoader.displayImage(ApiEndpoints.baseUrl + tours.get(position).image.replace("<resolution>", "256"),
                holder.image, MainDrawerActivity.displayOptions);

        // A text failure is printed and the row is still returned, keeping any text from its
        // previous binding.
        try {
            holder.name.setText(tours.get(position).name);
            holder.intro.setText(Html.fromHtml(tours.get(position).duration));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }


}
