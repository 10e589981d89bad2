/*
 * Lists articles as rows from news_item, each with a 256-resolution image, a date and a title. Row
 * views are found once and cached in an ItemViewHolder tag. Text is written through a shared
 * AQuery instance, which id() points at a view before text() fills it. Images go through the
 * MainActivity's loader with MainDrawerActivity's static display options.
 */
package ru.norvolin.gov.visitpeterburg.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.List;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.MainActivity;
import ru.norvolin.gov.visitpeterburg.activities.MainDrawerActivity;
import ru.norvolin.gov.visitpeterburg.holders.ItemViewHolder;
import ru.norvolin.gov.visitpeterburg.types.Places;
import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;
import ru.norvolin.gov.visitpeterburg.utils.AppState;

/**
 * Класс, реализующий адаптер для отображения статей
 */
public class NewsAdapter extends BaseAdapter{

    /**
     * One AQuery instance serves every row. Each id() call changes its target, so the
     * id/text/typeface calls below depend on their order.
     */
    private AQuery formatter;
    public Context context;
    private List<Places> places;
    /**
     * The typeface comes from the caller and is applied only to the date view.
     */
    private Typeface typeface;
    private LayoutInflater inflater;
    private MainActivity activity;

    /**
     * Конструктор класса
     * @param c - контекст
     * @param pl - список статей
     */
    public NewsAdapter(Context c, AQuery formatter, Typeface tf, List<Places> pl, MainActivity activity)
    {
        this.places = pl;
        this.context = c;
        this.formatter = formatter;
        typeface = tf;
        // The inflater is fetched once here and reused for every new row.
        inflater = (LayoutInflater) this.context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return places.size();
    }

    @Override
    public Object getItem(int arg0) {
        return places.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The position doubles as the id.
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        ItemViewHolder holder = null;

        if(v == null)
        {
            v = inflater.inflate(R.layout.news_item, parent, false);

            holder = new ItemViewHolder();

            holder.image = (ImageView)v.findViewById(R.id.searchAB);
            holder.description = (TextView)v.findViewById(R.id.TextView01);
            holder.title = (TextView)v.findViewById(R.id.TextView02);

            // When boldFont is on, the title gets the bold typeface once, at the moment the row is
            // first inflated.
            if (AppState.boldFont)
                holder.title.setTypeface(MainActivity.boldTypeface);

            v.setTag(holder);
        }
        else
            holder = (ItemViewHolder) v.getTag();

        // "<resolution>" becomes "256", joined to the base URL with "/". This call sits outside
        // the try block, so an exception here, such as from a null image path, is not caught.
        activity.imageLoader.displayImage( ApiEndpoints.baseUrl + "/" + places.get(position).image.replace("<resolution>", "256"), holder.image, MainDrawerActivity.displayOptions);

        try
        {
            // This targets the description view, which holds the article's date, and then sets its
            // typeface. The next id() switches the target to the title.
            formatter.id(holder.description);
            formatter.text(places.get(position).date);
            formatter.typeface(typeface);
            formatter.id(holder.title);
            formatter.text(places.get(position).text);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return v;
    }
}
