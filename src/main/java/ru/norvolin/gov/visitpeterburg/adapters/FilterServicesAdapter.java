/*
 * Shows filter services as a list of checkboxes and writes each toggle straight back into the
 * matching FilterServiceItem, so the list itself holds the user's selection for whoever reads it
 * later. Each row caches its CompoundButton in a ViewHolder tag. On every bind the box takes the
 * item's isChecked and name, and a new click listener tied to that position replaces the old one.
 */
package ru.norvolin.gov.visitpeterburg.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import java.util.ArrayList;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.MainActivity;
import ru.norvolin.gov.visitpeterburg.types.FilterServiceItem;

public class FilterServicesAdapter extends BaseAdapter{

    ArrayList<FilterServiceItem> filterItems;
    MainActivity activity;

    public FilterServicesAdapter(MainActivity activity, ArrayList<FilterServiceItem> f) {
        this.filterItems = f;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return filterItems.size();
    }

    @Override
    public Object getItem(int i) {
        return filterItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the FilterServiceItem's own id, not its position.
        return filterItems.get(i).id;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        if (view == null) {
            view = ((LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.baseobject_filter_services_list, null);
            holder = new ViewHolder();
            holder.checkBox = (CompoundButton)view.findViewById(R.id.check_s);
            view.setTag(holder);
        } else
            holder = (ViewHolder)view.getTag();

        try {
            // setChecked does not fire an OnClickListener, so restoring a recycled row's state
            // here leaves the data unchanged.
            holder.checkBox.setChecked(filterItems.get(position).isChecked);
            holder.checkBox.setText(filterItems.get(position).name);
            // A new listener is attached on each bind, so a recycled row writes to the position it
            // now shows, not the one it showed before.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final boolean isChecked = ((CompoundButton) view).isChecked();
                    ((CompoundButton) view).setChecked(isChecked);
                    // By the time onClick runs the click has already toggled the button, so this
                    // is the new value. For example, clicking an unchecked item stores true.
                    filterItems.get(position).isChecked = isChecked;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    static class ViewHolder {
        CompoundButton checkBox;
    }
}
