/*
 * Shows object categories as rows with an image, a name and an item count. getView reuses the
 * tagged ViewHolder and loads the category image only when its path names a JPEG or PNG file. It
 * hides the count when the count is zero, then writes the name and count. Images are requested at
 * resolution 640 through the ImageLoader singleton.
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

import java.util.List;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.MainActivity;
import ru.norvolin.gov.visitpeterburg.activities.MainDrawerActivity;
import ru.norvolin.gov.visitpeterburg.types.ObjectCategory;
import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;
import ru.norvolin.gov.visitpeterburg.utils.AppState;

public class ObjectCategoryAdapter extends BaseAdapter {

    List<ObjectCategory> categories;
    MainActivity activity;
    /**
     * A shared holder field, overwritten on each getView call, so it refers only to the row bound
     * most recently.
     */
    ViewHolder holder;

    public ObjectCategoryAdapter(MainActivity activity, List<ObjectCategory> categories) {
        this.activity = activity;
        this.categories = categories;
    }

    /**
     * Only paths ending in lowercase .jpg, .png or .jpeg are loaded. For example,
     * "cat/<resolution>/a.png" becomes baseUrl + "/cat/640/a.png", while "a.PNG" or "a.svg" loads
     * nothing and leaves a recycled row with its previous image.
     */
    private void loadImage(ObjectCategory category, ImageView image) {
        if (category.image.endsWith(".jpg") || category.image.endsWith(".png") || category.image.endsWith(".jpeg")) {
            String url = ApiEndpoints.baseUrl + "/" + category.image.replace("<resolution>","640");
             ImageLoader.getInstance().displayImage(url, image, MainDrawerActivity.displayOptions);
        }
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The category's own id, not its position.
        return categories.get(position).id;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ObjectCategory category = categories.get(position);

        if (view == null) {
            view = ((LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.object_categ_item, null);

            holder = new ViewHolder(view);
            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();

        loadImage(category, holder.image);

        // INVISIBLE keeps the count's space in the layout, so the row keeps the same layout
        // whether or not a count is shown.
        if (category.count == 0)
            holder.count.setVisibility(View.INVISIBLE);
        else
            holder.count.setVisibility(View.VISIBLE);

        // The text is set even when the view is hidden, so a zero count still holds "0".
        holder.count.setText(String.valueOf(category.count));
        holder.name.setText(category.name);

        return view;
    }

    static final class ViewHolder {
        ImageView image;
        TextView count;
        TextView name;

        public ViewHolder(View v) {
            image = (ImageView)v.findViewById(R.id.obj_cat_image);
            count = (TextView)v.findViewById(R.id.obj_cat_count);
            name = (TextView)v.findViewById(R.id.obj_cat_name);

            // The bold typeface is applied once per row, when the holder is created, if boldFont
            // is on at that moment.
            if (AppState.boldFont)
                name.setTypeface(MainActivity.boldTypeface);
        }
    }
}
