/*
 * Binds a list of exhibit items to RecyclerView rows that show a title and a thumbnail, and
 * publishes the item behind a tapped row on a subject that callers reach through getClicks().
 * addItems() fills the list and clear() empties it, but neither notifies the view, so the owner
 * must call notifyDataSetChanged() afterwards.
 */
package ru.norvolin.gov.visitpeterburg.exhibits;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.MainDrawerActivity;
import ru.norvolin.gov.visitpeterburg.model.exhibits.list.ExhibitItem;
import rx.Observable;
import rx.subjects.PublishSubject;

public class ExhibitsAdapter extends RecyclerView.Adapter<ExhibitsAdapter.ExhibitHolder> {
    private final List<ExhibitItem> items = new ArrayList<>();
    private final PublishSubject<ExhibitItem> clickSubject = PublishSubject.create();

    ExhibitsAdapter() {
    }

    /**
     * The image path carries a "<resolution>" placeholder, which is replaced with 256 before the
     * loader fetches it into the view, so ".../<resolution>/a.jpg" becomes ".../256/a.jpg".
     */
    private void loadImage(String path, ImageView imageView) {
        String url = path.replace("<resolution>", "256");
        ImageLoader.getInstance().displayImage(url, imageView, MainDrawerActivity.displayOptions);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addItems(List<ExhibitItem> newItems) {
        items.addAll(newItems);
    }

    @Override
    public void onBindViewHolder(ExhibitHolder viewHolder, int i) {
        ExhibitItem item = items.get(i);
        viewHolder.nameView.setText(item.title);
        loadImage(item.image, viewHolder.imageView);
        // The position is read when the row is tapped rather than captured at bind time, so the
        // emitted item matches the row's current place in the list.
        viewHolder.itemView.setOnClickListener(v -> {
            ExhibitItem it = items.get(viewHolder.getAdapterPosition());
            clickSubject.onNext(it);
        });
    }

    @Override
    public ExhibitHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return ExhibitHolder.create(viewGroup);
    }

    public void clear() {
        items.clear();
    }

    public Observable<ExhibitItem> getClicks() {
        return clickSubject;
    }

    static class ExhibitHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView imageView;

        ExhibitHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.item_name);
            imageView = (ImageView) view.findViewById(R.id.item_image);
        }

        public static ExhibitHolder create(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.exhibits_list_item, parent, false);
            return new ExhibitHolder(view);
        }
    }
}
