/*
 * Lays out main-page tiles, each showing a MainPage image and name, with the image height fixed to
 * half the screen width. The constructor measures the display once. getView reuses the tagged
 * ViewHolder, corrects the height when needed and loads the image through the activity's shared
 * loader. The bold typeface is applied when a holder is created, if the app-wide boldFont flag is
 * on.
 */
package ru.norvolin.gov.visitpeterburg.adapters;

import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.MainActivity;
import ru.norvolin.gov.visitpeterburg.activities.MainDrawerActivity;
import ru.norvolin.gov.visitpeterburg.types.MainPage;
import ru.norvolin.gov.visitpeterburg.utils.AppState;

public class MainPageAdapter extends BaseAdapter {

    MainDrawerActivity activity;
    ArrayList<MainPage> pages;
    /**
     * holder and currentPage are fields overwritten on each getView call, so they refer only to
     * the row bound most recently.
     */
    ViewHolder holder;
    MainPage currentPage;
    int halfWidth;

    public MainPageAdapter(final MainDrawerActivity activity, ArrayList<MainPage> pages) {
        this.activity = activity;
        this.pages = pages;

        Display display = activity.getWindowManager().getDefaultDisplay();
        android.graphics.Point size = new android.graphics.Point();

        display.getSize(size);

        // The width is read in pixels at construction. For example, a display 1080 pixels wide
        // gives tiles 540 pixels tall. The value is not recomputed later, for instance after a
        // rotation.
        this.halfWidth = size.x/2;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object getItem(int i) {
        return pages.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        currentPage = pages.get(i);
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.main_page_item, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();

        try {
            // The height is written only when it differs from the target, so reused rows that are
            // already sized are left alone.
            if (halfWidth != holder.image.getLayoutParams().height)
                holder.image.getLayoutParams().height = halfWidth;

            // The page image is passed unchanged, with no base URL and no resolution substitution,
            // so it is used as a complete URL.
            activity.imageLoader.displayImage(currentPage.image, holder.image, MainDrawerActivity.displayOptions);

            holder.name.setText(currentPage.name);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    static class ViewHolder {
        ImageView image;
        TextView name;

        public ViewHolder(View v) {
            image = (ImageView)v.findViewById(R.id.main_item_image);
            name = (TextView)v.findViewById(R.id.main_item_name);

            // The typeface is applied only when the holder is created, so a later change to
            // boldFont affects only rows inflated after it.
            if (AppState.boldFont)
                name.setTypeface(MainActivity.boldTypeface);
        }
    }
}
