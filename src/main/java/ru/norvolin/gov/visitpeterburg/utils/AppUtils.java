package ru.norvolin.gov.visitpeterburg.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.MainDrawerActivity;
import ru.norvolin.gov.visitpeterburg.cardinfo.Navigation;
import ru.norvolin.gov.visitpeterburg.fragments.events.EventCardFragment;
import ru.norvolin.gov.visitpeterburg.fragments.events.EventsFragment;
import ru.norvolin.gov.visitpeterburg.fragments2.RouteCardFragment;
import ru.norvolin.gov.visitpeterburg.fragments2.RoutesFragment;
import ru.norvolin.gov.visitpeterburg.news.CardInfoNewsFragment;
import ru.norvolin.gov.visitpeterburg.news.NewsListFragment;
import ru.norvolin.gov.visitpeterburg.tours.AudioguidesFragment;
import ru.norvolin.gov.visitpeterburg.types.Region;
import ru.norvolin.gov.visitpeterburg.utils.database.RequestCache;

/**
 * The app's helpers: the cached GET behind every hand-built API URL (kept in RequestCache for the
 * given number of hours), assets, locale, region, sharing, keyboard, sizes, bitmaps, and
 * openSection, which opens the screen for an item's type.
 */
public class AppUtils {

    private static final String TAG = "app_utils";
    private static final String PREFS = "visitpeterburg_preferences";

    private Context context;
    /** True when the last loadWithCache answer came from the cache, not from the network. */
    public boolean fromCache;

    public AppUtils(Context context) {
        this.context = context;
    }

    /**
     * GET of url, body as UTF-8 text. With hours above 0 a cached answer is used while it lasts,
     * and a fresh one is cached for that many hours. A failed request gives "".
     */
    public String loadWithCache(String url, int hours) {
        fromCache = false;
        if (hours > 0) {
            String cached = RequestCache.getResponse(url);
            if (!cached.isEmpty()) {
                fromCache = true;
                return cached;
            }
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                String response = readStream(connection.getInputStream());
                if (hours > 0) {
                    RequestCache.saveResponse(url, response, hours);
                }
                return response;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            Log.d(TAG, "GET " + url + " failed: " + e);
            return "";
        }
    }

    public String readAsset(String path) throws IOException {
        return readStream(context.getAssets().open(path));
    }

    private static String readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Applies the language ("ru", "en") to the default locale and to the resources' configuration.
     */
    public void setLocale(String languageName) {
        Locale locale = new Locale(languageName);
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /** Hides the soft keyboard of the activity's focused view, if any. */
    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Opens the screen for a type in the plural form used in API paths: "events", "routes",
     * "audioguides", "news", else a place type ("showplaces", "stayplaces", ...). A non-zero id
     * opens that item's card; otherwise a place type opens the objects of category, or the
     * section's categories when category is 0, and the other types open their section.
     */
    public static void openSection(MainDrawerActivity activity, int id, String type, int category, String name) {
        Fragment fragment;
        Bundle args = new Bundle();
        args.putInt("CATID", id);
        args.putString("CATNAME", name);
        switch (type) {
            case "events":
                if (id == 0) {
                    activity.openFragment(new EventsFragment(), true, false, true);
                    return;
                }
                fragment = new EventCardFragment();
                ((EventCardFragment) fragment).eventId = id;
                break;
            case "routes":
                if (id == 0) {
                    activity.openFragment(new RoutesFragment(), true, false, true);
                    return;
                }
                fragment = new RouteCardFragment();
                fragment.setArguments(args);
                break;
            case "audioguides":
                if (id == 0) {
                    activity.openFragment(new AudioguidesFragment(), true, false, true);
                    return;
                }
                fragment = new ru.norvolin.gov.visitpeterburg.tours.CardInfoFragment();
                fragment.setArguments(args);
                break;
            case "news":
                if (id == 0) {
                    activity.openFragment(new NewsListFragment(), true, false, true);
                    return;
                }
                CardInfoNewsFragment.newsId = id;
                CardInfoNewsFragment.newsTitle = name;
                fragment = new CardInfoNewsFragment();
                break;
            default:
                if (id != 0) {
                    Navigation.openCategoryDetail(activity, type, name, id);
                } else if (category != 0) {
                    Navigation.openObjectsList(activity, type, name, category);
                } else {
                    Navigation.openTyped(activity, type, name);
                }
                return;
        }
        activity.openFragment(fragment, false, true, false);
    }

    public static double pxToSp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static float spToPx(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /** Shares the site link of an item: kind is "event", "route", "news" or "audioguide". */
    public static void shareLink(Activity activity, String kind, String id) {
        shareText(activity, ApiEndpoints.baseUrl + "/" + kind + "/" + id + "/");
    }

    public static void shareText(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }

    public static Bitmap decodeBase64Image(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static Region loadRegion(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        Region region = new Region();
        region.id = prefs.getInt("region_id", -1);
        region.name = prefs.getString("region_name", "");
        region.parent = prefs.getInt("region_parent", -1);
        return region;
    }

    /** Stores AppState.region, which loadRegion reads back on the next start. */
    public static void saveRegion(Activity activity) {
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putInt("region_id", AppState.region.id)
                .putString("region_name", AppState.region.name)
                .putInt("region_parent", AppState.region.parent)
                .commit();
    }

    /** Gives a list inside a scrolling screen the height of all its rows. */
    public static void setListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, listView);
            row.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += row.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }

    /** The bitmap scaled to size x size inside a white border of border pixels. */
    public static Bitmap getBitmapWithBorder(Bitmap bitmap, int size, int border) {
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, null, new Rect(border, border, size - border, size - border), null);
        return result;
    }

    /** The bitmap with its corners rounded by radius pixels. */
    public static Bitmap getCircularBitmap(Bitmap bitmap, int radius) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return result;
    }
}
