/*
 * Supplies grid cells for a list of currency converters, each showing a code and its rate rounded
 * to two decimals. The adapter holds a selected position, starting at 0. Changing it redraws every
 * cell so that only the chosen cell gets the lighter background. Cells are reused through a holder
 * stored in the view's tag.
 */
package ru.norvolin.gov.visitpeterburg.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.MainDrawerActivity;
import ru.norvolin.gov.visitpeterburg.types.Converter;

public class ConverterAdapter extends BaseAdapter {
    ArrayList<Converter> converters;

    MainDrawerActivity activity;
    private int selectedPosition;

    public ConverterAdapter(MainDrawerActivity context, ArrayList<Converter> objects) {
        converters = objects;
        activity = context;
        selectedPosition = 0;
    }

    /**
     * Stores the index and refreshes all cells. The value is not checked, so an index outside the
     * list simply highlights no cell.
     */
    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return converters.size();
    }

    @Override
    public Object getItem(int position) {
        return converters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ConverterViewHolder {
        TextView name;
        TextView value;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // The converter is fetched before the view is resolved, so both new and recycled cells
        // bind this position's data.
        Converter converter = converters.get(position);
        ConverterViewHolder holder;
        if (view == null) {

            LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.converter_grid_item, null);
            holder = new ConverterViewHolder();
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.value = (TextView) view.findViewById(R.id.value);
            view.setTag(holder);
        } else {
            holder = (ConverterViewHolder) view.getTag();
        }
        // Selected item is drawn semi-transparent
        view.setBackgroundColor(Color.argb(selectedPosition == position ? 128 : 255, 25, 25, 42));
        // Rounds to two decimals: 1.23456 becomes 123.456, then 123.0, then 1.23. Math.rint rounds
        // halves to even, so 0.125 becomes 12.5, then 12.0, then 0.12.
        double f = converter.rate;
        f = f * 100;
        f = Math.rint(f);
        f = f / 100;
        // The RUB cell shows only its code with an empty value. Other rates print as doubles, so a
        // rate of 2 shows as "2.0".
        if (converter.code.equals("RUB"))
            holder.value.setText("");
        else
            holder.value.setText(f + "");
        holder.name.setText(converter.code);

        return view;
    }
}
