/*
 * Shows one checkbox per filter item in a RecyclerView and writes the checked set to shared
 * preferences each time a box changes. The item list and a filter group name are given at
 * construction. The group name picks the preferences file, so each group keeps its own saved
 * selection. Checked state lives on the items themselves, which lets it survive row recycling.
 */
package ru.norvolin.gov.visitpeterburg.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import ru.norvolin.gov.visitpeterburg.App;
import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.types.FilterCheckableItem;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {
    ArrayList<FilterCheckableItem> items;
    String filterGroup;

    public FilterAdapter(ArrayList<FilterCheckableItem> objects, String group) {
        items = objects;
        filterGroup = group;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        // Final so the listener below updates this exact item.
        final FilterCheckableItem item = items.get(position);
        holder.checkBox.setText(item.title);
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(item.isChecked);

        // The previous item's listener is removed before setChecked, so setting the checked state
        // of a recycled row does not fire it.
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            item.isChecked = isChecked;
            // Persist the ids and titles of all checked items for this filter group
            SharedPreferences preferences = App.getContext().getSharedPreferences("filters_" + filterGroup, Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = preferences.edit();
            // Both sets are rebuilt from the whole list on every change, so they always match the
            // current checked items. Titles go into a set, so two checked items sharing one title
            // store it once.
            Set<String> id = new HashSet<>();
            Set<String> name = new HashSet<>();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isChecked) {
                    id.add(String.valueOf(items.get(i).id));
                    name.add(items.get(i).title);
                }
            }

            // Ids are stored as strings because preferences only hold string sets.
            prefsEditor.putStringSet("item_id", id);
            prefsEditor.putStringSet("item_name", name);
            // commit writes synchronously and returns only after the data is stored.
            prefsEditor.commit();
        });
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return FilterViewHolder.create(parent);
    }

    static class FilterViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;

        FilterViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.check_s);
        }

        public static FilterViewHolder create(ViewGroup parent) {
            // Inflated against the parent for its layout params but not attached, since
            // RecyclerView attaches rows itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.baseobject_filter_services_list, parent, false);
            return new FilterViewHolder(view);
        }
    }
}
