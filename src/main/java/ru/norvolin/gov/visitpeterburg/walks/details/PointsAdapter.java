/*
 * Shows the stops of a walk in a RecyclerView and publishes taps as a stream of points. setPoints
 * copies the list it is given, drops the first point and possibly one trailing point, then
 * redraws. onBindViewHolder fills each row with name, address, rounded distance and a photo loaded
 * relative to the API base URL. Taps go through a PublishSubject, so a subscriber sees only taps
 * made after it subscribed.
 */
package ru.norvolin.gov.visitpeterburg.walks.details;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import rx.Observable;
import rx.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Locale;

import ru.norvolin.gov.visitpeterburg.App;
import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.model.walks.PointItem;
import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;
import ru.norvolin.gov.visitpeterburg.utils.AppState;

public class PointsAdapter extends RecyclerView.Adapter<PointsAdapter.PointViewHolder> {
    /**
     * Static, so it is read once when the class loads and keeps that locale's text for the life of
     * the process.
     */
    private static final String distanceUnit = App.getContext()
                                                   .getString(R.string.m);

    private ArrayList<PointItem> points = new ArrayList<>();
    /**
     * One subject is shared by all rows, and getClicks hands it out as a plain Observable.
     */
    private PublishSubject<PointItem> clicks = PublishSubject.create();

    private ImageLoader imageLoader = ImageLoader.getInstance();

    public PointsAdapter() {

    }

    @Override
    public int getItemCount() {
        return points.size();
    }

    public void setPoints(ArrayList<PointItem> points) {
        // Builds a fresh list, so later changes to the caller's list do not reach the rows.
        this.points = new ArrayList<>();
        // Skips index 0, so [A, B, C] becomes [B, C]. The input needs at least two points, because
        // with one point the copy is empty and the next line reads index -1.
        this.points.addAll(points.subList(1, points.size()));
        // Removes the last row when its name is "start" in any letter case or is empty, so [B, C,
        // Start] becomes [B, C]. Only one trailing point is checked.
        if (this.points.get(this.points.size() - 1).name.equalsIgnoreCase("start") ||
            this.points.get(this.points.size() - 1).name.equalsIgnoreCase(""))
            this.points.remove(this.points.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(PointViewHolder holder, int position) {
        final PointItem item = points.get(position);
        holder.nameView.setText(item.name);
        holder.addressView.setText(item.address);
        holder.distanceView
                  .setText(String.format(new Locale(AppState.currentLocale), "%.0f %s", item.distance, distanceUnit));
        imageLoader.displayImage(ApiEndpoints.baseUrl + item.photo, holder.imageView);
        holder.itemView.setOnClickListener(view -> {
            // Uses the holder's position at tap time rather than the position captured at bind
            // time, so a row that moved since binding reports the point now shown in it.
            clicks.onNext(points.get(holder.getAdapterPosition()));
        });
    }

    @Override
    public PointViewHolder onCreateViewHolder(ViewGroup parent, int pos) {
        return PointViewHolder.create(parent);
    }


    public Observable<PointItem> getClicks() {
        return clicks;
    }

    /**
     * Looks up the four child views of route_points_list_item once per inflated row, so binding
     * does no view lookups.
     */
    static class PointViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        TextView addressView;
        TextView distanceView;
        public ImageView imageView;

        PointViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.item_name);
            addressView = (TextView) itemView.findViewById(R.id.description);
            distanceView = (TextView) itemView.findViewById(R.id.distance);
            imageView = (ImageView) itemView.findViewById(R.id.item_image);
        }


        public static PointViewHolder create(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // attachToRoot is false because the RecyclerView adds the row to itself.
            View view = inflater.inflate(R.layout.route_points_list_item, parent, false);
            return new PointViewHolder(view);
        }
    }
}
