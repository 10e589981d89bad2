/*
 * RecyclerView adapter for the guide list. It holds its own copy of GuideListItem objects, binds
 * each row's name, rating, photo and hourly price, and publishes row taps on an Rx PublishSubject.
 * setItems replaces the whole list. Later, updateItemImage patches one item's bitmap by guide id
 * and redraws only that row. getItems returns a read-only view over the same item objects, so
 * callers can still change item fields, but then they must notify the adapter themselves.
 */
package ru.norvolin.gov.visitpeterburg.ui.guides;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import rx.Observable;
import rx.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.model.guides.GuideListItem;

final class GuidesAdapter extends RecyclerView.Adapter<GuidesAdapter.GuideViewHolder> {

    private final ArrayList<GuideListItem> items = new ArrayList<>();
    /**
     * A PublishSubject does not replay, so a tap reaches only the subscribers present when it
     * happens.
     */
    private final PublishSubject<GuideListItem> itemClicks = PublishSubject.create();

    @Override
    public GuideViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return GuideViewHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(GuideViewHolder holder, int position) {
        GuideListItem item = items.get(position);
        holder.nameView.setText(item.fullname);
        holder.bindRate(item.self, item.rate);
        holder.imageView.setImageBitmap(item.image);
        holder.priceView.setText(item.booking.pricePerHour);
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the tap happens, not when the row was bound, so the tap
            // resolves to the item the row shows at that moment.
            itemClicks.onNext(items.get(holder.getAdapterPosition()));
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Linear scan that stops at the first item with this guide id; if no item matches, for example
     * because the list was replaced before the photo arrived, nothing changes.
     */
    public void updateItemImage(int guideId, Bitmap bitmap) {
        for (GuideListItem item : items) {
            if (item.id.equals(guideId)) {
                item.image = bitmap;
                notifyItemChanged(items.indexOf(item));
                break;
            }
        }
    }

    public void setItems(ArrayList<GuideListItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public List<GuideListItem> getItems() {
        // A live view, so it reflects later setItems calls.
        return Collections.unmodifiableList(items);
    }

    static class GuideViewHolder extends RecyclerView.ViewHolder {

        TextView rateView;
        TextView priceView;
        public ImageView imageView;
        public TextView nameView;
        ImageView rateImageView;

        GuideViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.item_name);
            rateView = itemView.findViewById(R.id.rate);
            imageView = itemView.findViewById(R.id.item_image);
            priceView = itemView.findViewById(R.id.price);
            rateImageView = itemView.findViewById(R.id.rate_image);
        }

        static GuideViewHolder create(ViewGroup parent) {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.guides_list_item, parent, false);
            return new GuideViewHolder(view);
        }

        /**
         * The sign of rate picks the colour and icon, and self marks the user's own vote: rate 3
         * with self "like" gives the up colour and thumb_uped; rate -2 with self "" gives the down
         * colour and thumb_down; rate 0 always gives thumb_zero, whatever self is.
         */
        void bindRate(String self, Integer rate) {
            rateView.setText(String.valueOf(rate));
            if (rate > 0) {
                rateView.setTextColor(itemView.getContext().getResources().getColor(R.color.up));
                rateImageView.setImageResource((self.equalsIgnoreCase("like")) ? R.drawable.thumb_uped : R.drawable.thumb_up);
            } else if (rate < 0) {
                rateView.setTextColor(itemView.getContext().getResources().getColor(R.color.down));
                rateImageView.setImageResource((self.equalsIgnoreCase("dislike")) ? R.drawable.thumb_downned : R.drawable.thumb_down);
            } else {
                rateView.setTextColor(itemView.getContext().getResources().getColor(R.color.zero));
                rateImageView.setImageResource(R.drawable.thumb_zero);
            }
        }

    }

    /**
     * Exposed as an Observable so callers can subscribe but cannot push events.
     */
    public Observable<GuideListItem> getItemClicks() {
        return itemClicks;
    }
}
