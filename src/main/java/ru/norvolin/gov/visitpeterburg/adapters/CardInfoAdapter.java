/*
 * Turns a list of CardInfo records into list rows built from the route_place_list_item layout, one
 * row per card in list order. A new row looks up its views once and keeps them in a ViewHolder
 * stored as the row's tag, so a recycled row skips those lookups. getView then fills in the image,
 * address, name and an HTML-rendered description. The image is loaded through the activity's
 * imageLoader with the static MainDrawerActivity.displayOptions, so both must be ready before the
 * list is shown.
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

import java.util.ArrayList;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.MainDrawerActivity;
import ru.norvolin.gov.visitpeterburg.types.CardInfo;
import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;

public class CardInfoAdapter extends BaseAdapter {

    /**
     * The caller's list is kept as given. Changes to it appear only after the adapter is notified.
     */
    ArrayList<CardInfo> cards;
    MainDrawerActivity activity;

    public CardInfoAdapter(MainDrawerActivity activity, ArrayList<CardInfo> data) {
        cards = data;
        this.activity = activity;
    }
    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public Object getItem(int i) {
        return cards.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids come from each card's own id, so they follow the data rather than the row
        // position.
        return cards.get(i).id;
    }

    @Override
    public View getView(int i, View v, ViewGroup viewGroup) {
        final CardInfo card = cards.get(i);
        ViewHolder holder;
        if (v == null) {
            // The layout is inflated with a null parent, so its root's layout params are not
            // resolved against the list.
            v = ((LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.route_place_list_item, null);
            holder = new ViewHolder(v);
            v.setTag(holder);
        } else
            holder = (ViewHolder) v.getTag();

        // Any exception thrown while binding is printed. The row is still returned, with whatever
        // was set before the failure.
        try {
            // Uses the first image at 256 resolution; a card with no images shows none.
            activity.imageLoader.displayImage(card.images.isEmpty() ? null : ApiEndpoints.baseUrl + "/" + card.images.get(0).replace("<resolution>", "256"), holder.image, MainDrawerActivity.displayOptions);
            holder.address.setText(card.address);
            holder.name.setText(card.name);
            // The description is parsed as HTML, so its markup is shown as styled text and its
            // entities are decoded.
            holder.description.setText(Html.fromHtml(card.description));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return v;
    }

    static class ViewHolder {
        ImageView image;
        TextView name, address, description;

        public ViewHolder(View v) {
            image = (ImageView)v.findViewById(R.id.base_obj_img);
            name = (TextView)v.findViewById(R.id.base_obj_name);
            address = (TextView)v.findViewById(R.id.base_obj_distance);
            description = (TextView)v.findViewById(R.id.route_desc);
        }
    }
}
