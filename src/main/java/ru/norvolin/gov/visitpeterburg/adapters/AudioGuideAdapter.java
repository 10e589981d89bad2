/*
 * Feeds a ListView with one row per walking tour, showing the tour's picture, name and duration
 * text. The list and inflater are set once in the constructor. getView inflates a row only when no
 * recycled view is passed in. It caches the row's child views in a holder stored as the view's
 * tag, then binds the tour at the given position. Pictures load through the activity's image
 * loader with the shared display options.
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
import ru.norvolin.gov.visitpeterburg.utils.AppUtils;

public class AudioGuideAdapter extends BaseAdapter {

    private MainDrawerActivity activity;
    private List<WalkingTours> tours;
    private LayoutInflater inflater;

    /**
     * The activity is stored as a MainDrawerActivity, which compiles only because MainActivity is
     * a subtype of it, and its image loader serves every row. The tour list is held by reference,
     * so the caller must call notifyDataSetChanged after changing it.
     */
    public AudioGuideAdapter(List<WalkingTours> tours, MainActivity activity) {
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
        // Ids are just positions, so an item's id changes when items shift.
        return position;
    }

    static class AudioGuideViewHolder {
        TextView intro;
        TextView name;

        ImageView image;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AudioGuideViewHolder holder;
        if (convertView == null) {
            // Inflated against the parent for its layout params but not attached, since the
            // ListView adds the row itself.
            convertView = inflater.inflate(R.layout.audioguide_item,
                    parent, false);
            holder = new AudioGuideViewHolder();
            holder.intro = (TextView) convertView
                    .findViewById(R.id.item_intro);

            holder.name = (TextView) convertView
                    .findViewById(R.id.item_name);

            // This setting is read only when a row is inflated, so recycled rows keep the typeface
            // they were created with.
            if (AppState.boldFont) {
                holder.name
                        .setTypeface(MainActivity.boldTypeface);
            }
            holder.image = (ImageView)
                    convertView.findViewById(R.id.item_image);
            convertView.setTag(holder);
        } else
            holder = (AudioGuideViewHolder) convertView
                    .getTag();


        // The path's "<resolution>" marker becomes 256 and the path is appended to the base URL
        // with no separator added, so "/img/<resolution>/a.jpg" becomes baseUrl +
        // "/img/256/a.jpg". This call sits outside the try below.
        activity.imageLoader.displayImage(ApiEndpoints.baseUrl + tours.get(position).image.replace("<resolution>", "256"),
                holder.image, MainDrawerActivity.displayOptions);

        // A failure while setting the text is printed and swallowed, so the row is still returned.
        // A recycled row that fails here keeps the text from its previous binding.
        try {
            holder.name.setText(tours.get(position).name);
            holder.intro.setText(Html.fromHtml(tours.get(position).duration));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }


}
