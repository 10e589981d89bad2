/*
 * A RecyclerView adapter that shows IdTitleObject values as rows of text. Each element becomes one
 * text_list_item row with its title in item_name.
 */
package ru.norvolin.gov.visitpeterburg.fragments.guides.details;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.types.IdTitleObject;

public class TitleListAdapter extends RecyclerView.Adapter<TitleListAdapter.TitleViewHolder> {

    /**
     * Kept by reference from the constructor, not copied. A null list would fail at the size call.
     */
    ArrayList<? extends IdTitleObject> items;

    public TitleListAdapter(ArrayList<? extends IdTitleObject> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(TitleViewHolder holder, int position) {
        // Only the title is displayed; the id is ignored.
        holder.titleView.setText(items.get(position).title);
    }

    @Override
    public TitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return TitleViewHolder.create(parent);
    }

    static class TitleViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        TitleViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.item_name);

        }

        public static TitleViewHolder create(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.text_list_item, parent, false);

            return new TitleViewHolder(view);
        }

    }


}
