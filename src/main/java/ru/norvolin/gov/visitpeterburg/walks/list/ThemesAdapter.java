/*
 * Lists walk themes in a RecyclerView: each row shows a theme's title, its description and an icon
 * loaded relative to the API base URL. Taps are reported as a stream of the tapped theme.
 * setThemes replaces the contents in place and redraws every row. Taps go through a
 * PublishSubject, so only subscribers present at tap time receive them.
 */
package ru.norvolin.gov.visitpeterburg.walks.list;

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

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.model.walks.ThemeItem;
import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;

public class ThemesAdapter extends RecyclerView.Adapter<ThemesAdapter.ThemeViewHolder> {

    private ArrayList<ThemeItem> themes = new ArrayList<>();
    private PublishSubject<ThemeItem> clicks = PublishSubject.create();

    ImageLoader imageLoader = ImageLoader.getInstance();

    public ThemesAdapter() {

    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    public void setThemes(ArrayList<ThemeItem> themes) {
        // Clears and refills the same list object rather than replacing the reference.
        // notifyDataSetChanged then rebinds every row, with no per-item animations.
        this.themes.clear();
        this.themes.addAll(themes);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ThemeViewHolder holder, int position) {
        final ThemeItem item = themes.get(position);
        holder.nameView.setText(item.getTitle());
        holder.descriptionView.setText(item.getDescription());
        imageLoader.displayImage(ApiEndpoints.baseUrl + item.getIcon(), holder.imageView);
        holder.itemView.setOnClickListener(view -> {
            // Uses the holder's position at tap time, so a row that moved still reports the theme
            // it currently shows.
            clicks.onNext(themes.get(holder.getAdapterPosition()));
        });
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int pos) {
        return ThemeViewHolder.create(parent);
    }


    public Observable<ThemeItem> getClicks() {
        return clicks;
    }

    /**
     * Looks up the three child views of walks_list_item once per inflated row.
     */
    static class ThemeViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        TextView descriptionView;
        public ImageView imageView;

        ThemeViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.item_name);
            descriptionView = (TextView) itemView.findViewById(R.id.description);
            imageView = (ImageView) itemView.findViewById(R.id.item_image);
        }


        public static ThemeViewHolder create(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // attachToRoot is false because the RecyclerView adds the row to itself.
            View view = inflater.inflate(R.layout.walks_list_item, parent, false);
            return new ThemeViewHolder(view);
        }
    }
}
