/*
 * Adapts favourite categories to grid cells with an image, a name and a count badge, and publishes
 * the category behind a tapped cell on a subject returned by getClicks(). Guide categories take
 * their picture from bitmaps that addImage() decodes from base64, matched by id. Every other
 * category loads its image by URL through the shared image loader. Categories and images are added
 * separately, and neither the add methods nor clear() notify the view, so the owner must refresh
 * it.
 */
package ru.norvolin.gov.visitpeterburg.favourites;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.Pair;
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
import ru.norvolin.gov.visitpeterburg.activities.MainActivity;
import ru.norvolin.gov.visitpeterburg.activities.MainDrawerActivity;
import ru.norvolin.gov.visitpeterburg.types.ObjectCategory;
import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;
import ru.norvolin.gov.visitpeterburg.utils.AppState;
import ru.norvolin.gov.visitpeterburg.utils.AppUtils;

final class ObjectCategoryAdapter extends RecyclerView.Adapter<ObjectCategoryAdapter.CategoryHolder> {
    private static final String TAG = "h";
    private final List<ObjectCategory> categories = new ArrayList<>();
    private final List<Pair<Integer, Bitmap>> images = new ArrayList<>();
    private final rx.subjects.PublishSubject<ObjectCategory> clickSubject = rx.subjects.PublishSubject.create();

    /**
     * The activity argument is not kept.
     */
    ObjectCategoryAdapter(MainActivity activity) {
    }

    private void loadCachedImage(ObjectCategory category, ImageView imageView) {
        // Clears the view first so a recycled cell does not keep the previous category's bitmap.
        // If several pairs share the id, the last one in the list wins.
        imageView.setImageDrawable(null);
        for (Pair<Integer, Bitmap> im : images) {
            // Compares boxed Integer to int, so the id is unboxed and compared by value. No match
            // leaves the image view empty.
            if (im.first == category.id) {
                imageView.setImageBitmap(im.second);
            }
        }
    }

    private void loadImage(ObjectCategory category, ImageView imageView) {
        // Only paths ending in .jpg or .png are loaded; any other value leaves the image view
        // empty.
        if (category.image.endsWith(".jpg") || category.image.endsWith(".png")) {
            // A relative path such as "/img/<resolution>/a.jpg" becomes "/img/640/a.jpg" with the
            // base URL put in front; a path that already holds the site's host is used as it is.
            String url = category.image.replace("<resolution>", "640");
            if (!url.contains("visit-petersburg.ru")) {
                url = ApiEndpoints.baseUrl.concat(url);
            }
            ImageLoader.getInstance().displayImage(url, imageView, MainDrawerActivity.displayOptions);
        } else {
            // A null URL is passed, so the loader handles this view with no image to fetch.
            ImageLoader.getInstance().displayImage(null, imageView, MainDrawerActivity.displayOptions);
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public void addImage(Integer id, String base64) {
        // Each photo is decoded here once, rather than on every bind.
        images.add(new Pair<>(id, AppUtils.decodeBase64Image(base64)));
    }

    public void addCategories(List<ObjectCategory> newCategories) {
        categories.addAll(newCategories);
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, int position) {
        ObjectCategory category = categories.get(position);
        Log.d(TAG, String.format("Binding {%s}", category.image));
        // The badge is reset on every bind because holders are reused. INVISIBLE keeps its space
        // in the cell, and a count of 0 leaves it hidden.
        holder.countView.setVisibility(View.INVISIBLE);
        if (category.count > 0) {
            holder.countView.setVisibility(View.VISIBLE);
        }
        holder.countView.setText(String.valueOf(category.count));
        holder.nameView.setText(category.name);
        // The position is read at tap time, so the emitted category matches the cell's current
        // place in the list.
        holder.itemView.setOnClickListener(v ->
                clickSubject.onNext(categories.get(holder.getAdapterPosition())));

        if (category.type.equals("guides")) {
            loadCachedImage(category, holder.imageView);
        } else {
            loadImage(category, holder.imageView);
        }
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return CategoryHolder.create(parent);
    }

    public void clear() {
        categories.clear();
    }

    public rx.subjects.PublishSubject<ObjectCategory> getClicks() {
        return clickSubject;
    }

    static final class CategoryHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView countView;
        TextView nameView;

        CategoryHolder(View view) {
            super(view);

            imageView = (ImageView) view.findViewById(R.id.obj_cat_image);
            countView = (TextView) view.findViewById(R.id.obj_cat_count);
            nameView = (TextView) view.findViewById(R.id.obj_cat_name);

            // The bold face is applied only while AppState.boldFont is set, when the holder is
            // created; holders made later keep the default face.
            if (AppState.boldFont) {
                nameView.setTypeface(MainActivity.boldTypeface);
            }
        }

        public static CategoryHolder create(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.object_categ_item, parent, false);
            return new CategoryHolder(view);
        }
    }
}
