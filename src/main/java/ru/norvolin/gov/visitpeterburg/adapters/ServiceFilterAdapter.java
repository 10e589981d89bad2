/*
 * Backs a list of checkable filter entries, each a FilterTypesItem drawn as a checkbox labelled
 * with its name. A click writes the checkbox state back into its item. When the entry at position
 * 0 is named "выбрать все" (case ignored), its state is copied to every item and the whole list is
 * redrawn.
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
import ru.norvolin.gov.visitpeterburg.activities.MainDrawerActivity;
import ru.norvolin.gov.visitpeterburg.types.FilterTypesItem;

public class ServiceFilterAdapter extends BaseAdapter
{
	MainDrawerActivity context;

	ArrayList<FilterTypesItem> items;

	public ServiceFilterAdapter(MainDrawerActivity context,ArrayList<FilterTypesItem> items){

		this.items=items;
		this.context=context;
	}

	@Override
	public int getCount() {
		return items.size();

	}

	@Override
	public Object getItem(int position) {

		return items.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Uses the item's own id as the row id, not its position.
		return items.get(position).id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ServiceFilterViewHolder holder;
		// Rows are recycled. A new view is inflated only when none is offered; otherwise the
		// holder stored in the view's tag is reused.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(
					R.layout.baseobject_filter_services_list, null);

			holder = new ServiceFilterViewHolder();

			holder.checkBox = (CompoundButton) convertView
					.findViewById(R.id.check_s);

			convertView.setTag(holder);

		} else {
			holder = (ServiceFilterViewHolder) convertView.getTag();
		}

		try {
			// State, label and listener are all reset on every bind, so a recycled checkbox always
			// acts on the item at its current position.
			holder.checkBox.setChecked(items.get(position).isChecked);
			holder.checkBox.setText(items.get(position).name);
			holder.checkBox.setOnClickListener(view -> {
				CompoundButton checkBox1 = (CompoundButton) view;
				checkBox1.setChecked(checkBox1.isChecked());
				// A CompoundButton has already toggled by the time its click listener runs, so its
				// current state is the new selection.
				items.get(position).isChecked = checkBox1.isChecked();
				// the first "select all" entry toggles every item
				if (position == 0) {
					if (items.get(position).name.equalsIgnoreCase("выбрать все")) {
						for (FilterTypesItem item : items) {
							item.isChecked = items.get(position).isChecked;
						}
						ServiceFilterAdapter.this.notifyDataSetChanged();
					}
				}

			});

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	static class ServiceFilterViewHolder {
		CompoundButton checkBox;
	}


}
