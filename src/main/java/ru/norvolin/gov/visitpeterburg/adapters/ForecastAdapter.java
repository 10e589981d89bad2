/*
 * Lists forecast days, each row showing date, weekday, high and low temperatures and an icon
 * loaded by the activity's image loader. Rows are inflated once, given a ForecastViewHolder as
 * their tag, and rebound from the forecast item at each position. The last bound holder and item
 * are kept in fields that every getView call overwrites, so they only mean something during that
 * call.
 */
package ru.norvolin.gov.visitpeterburg.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.MainActivity;
import ru.norvolin.gov.visitpeterburg.activities.MainDrawerActivity;
import ru.norvolin.gov.visitpeterburg.types.Forecast;

public class ForecastAdapter extends BaseAdapter {

    Forecast forecast;
    private MainActivity activity;
    /**
     * Shared across calls, so it holds whichever row was bound last.
     */
    ForecastViewHolder holder;
    Forecast.ForecastItem currentItem;

    public ForecastAdapter(MainActivity context, Forecast data) {

        ImageLoader.getInstance();
        forecast = data;
        activity = context;
    }

    @Override
    public int getCount() {
        // The count and items come from the forecast object, which is held by reference.
        return forecast.items.size();
    }

    @Override
    public Object getItem(int position) {
        return forecast.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ForecastViewHolder {
        ImageView icon;
        TextView date;
        TextView weekday;
        TextView lowTemp;
        TextView highTemp;

        /**
         * Looks up all five child views once per inflated row.
         */
        public ForecastViewHolder(View item) {
            this.icon = (ImageView) item.findViewById(R.id.forecast_img);
            this.lowTemp = (TextView) item.findViewById(R.id.forecast_temp_low);
            this.highTemp = (TextView) item.findViewById(R.id.forecast_temp_high);
            this.date = (TextView) item.findViewById(R.id.forecast_date);
            this.weekday = (TextView) item.findViewById(R.id.forecast_weekday);
        }


    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Set before the view is resolved, so every setText call below reads this position's item.
        currentItem = forecast.items.get(position);

        if (view == null) {
            LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.forecast_item, null);
            holder = new ForecastViewHolder(view);
            view.setTag(holder);
            // Applied only to newly inflated rows. Recycled rows got the same setup when created,
            // so every row stays disabled.
            view.setEnabled(false);
            view.setOnClickListener(null);
        } else {
            holder = (ForecastViewHolder) view.getTag();
        }
        holder.weekday.setText(currentItem.weekDay);
        holder.date.setText(currentItem.date);
        // max and min are passed through unchanged, with no unit or rounding added here.
        holder.highTemp.setText(currentItem.max);
        holder.lowTemp.setText(currentItem.min);
        // The icon value already holds the base URL (see ForecastItem).
        activity.imageLoader.displayImage(currentItem.image,
                holder.icon, MainDrawerActivity.displayOptions);

        return view;
    }

}
