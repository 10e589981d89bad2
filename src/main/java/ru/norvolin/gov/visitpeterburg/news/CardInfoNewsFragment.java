/*
 * Shows one news article. onActivityCreated binds the views and starts LoadNewsTask. The task's
 * background step builds the article URL from the shared newsId and locale, fetches it through
 * AppUtils.loadWithCache and parses it into a single PlacesInfo in places; its onPostExecute then
 * copies that entry into the text and image views. onPause cancels an unfinished load and onResume
 * restarts it when places is null. The toolbar hides once the article scrolls past 400 pixels, one
 * button toggles the text size and another shares a link, while newsId and the locale go through
 * the instance state bundle.
 */
package ru.norvolin.gov.visitpeterburg.news;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.MainActivity;
import ru.norvolin.gov.visitpeterburg.activities.MainDrawerActivity;
import ru.norvolin.gov.visitpeterburg.d.appbar.screens.BackToolbarScreen;
import ru.norvolin.gov.visitpeterburg.fragments.BaseFragment;
import ru.norvolin.gov.visitpeterburg.types.PlacesInfo;
import ru.norvolin.gov.visitpeterburg.utils.AppState;
import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;
import ru.norvolin.gov.visitpeterburg.utils.AppUtils;
import ru.norvolin.gov.visitpeterburg.utils.NotifyingScrollView;
import ru.norvolin.gov.visitpeterburg.controllers.BaseToolbar;
import ru.norvolin.gov.visitpeterburg.controllers.ToolbarOwner;

/**
 * News article screen. newsId and newsTitle are static, so they are shared by all instances and the
 * last value set wins.
 */
public class CardInfoNewsFragment extends BaseFragment implements ToolbarOwner {

    public static int newsId;
    public static String newsTitle;
    /**
     * Toolbar controller set from onCreateView; the scroll listener and onOptionsItemSelected call
     * it without a null check.
     */
    private BaseToolbar presenter;
    NewsViews views;
    private String tag = "fragment_card_info_news";
    /**
     * Holds the parsed article: the task clears it and adds one entry, and null means a load still
     * has to be started for this instance.
     */
    private List<PlacesInfo> places;
    private AppUtils downloader;
    private LoadNewsTask loadTask;
    /**
     * Last article URL built by LoadNewsTask, written on its background thread.
     */
    String newsUrl;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        final View v = inflater.inflate(R.layout.fragment_card_news, null);
        setPresenter(new BackToolbarScreen((AppCompatActivity) getActivity(), v));
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes any items already in the menu, so this screen shows no option items of its own.
        menu.clear();
    }

    /**
     * Stores the toolbar controller and configures it at once, so each call replaces the toolbar
     * that the scroll listener and menu handling use.
     */
    public void setPresenter(final BaseToolbar presenter) {
        this.presenter = presenter;
        this.presenter.configure();
    }

    /**
     * Looks up and holds the article widgets from the inflated view; it must be created only after
     * the view exists, as onActivityCreated does with getView().
     */
    public class NewsViews {
        NotifyingScrollView scrollView;
        TextView titleView;
        TextView subtitleView;
        TextView introView;
        TextView bodyView;
        ImageView imageView;
        ImageView fontSizeButton;
        ImageView shareButton;

        public NewsViews(final View v) {
            scrollView = ((NotifyingScrollView)v.findViewById(R.id.sv));
            titleView = ((TextView)v.findViewById(R.id.TextView01));
            subtitleView = ((TextView)v.findViewById(R.id.TextView02));
            // With the bold-font setting on, only the subtitle switches to the app's bold
            // typeface.
            if (AppState.boldFont) {
                subtitleView.setTypeface(MainActivity.boldTypeface);
            }
            introView = ((TextView) v.findViewById(R.id.tvIntro));
            bodyView = (TextView)v.findViewById(R.id.tvDesc);
            imageView = ((ImageView)v.findViewById(R.id.news_img));
            fontSizeButton = ((ImageView)v.findViewById(R.id.aa));
            shareButton = ((ImageView)v.findViewById(R.id.share));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reverses the drawer lock that onResume applies.
        activity.unlockDrawer();
        //убиваем поток на время паузы приложения
        // A load cancelled before it delivered leaves places null, so onResume starts it again.
        if (null != loadTask && loadTask.getStatus() != AsyncTask.Status.FINISHED) places = null;
        // cancel(true) may interrupt the background step, and a cancelled AsyncTask does not call
        // onPostExecute, so the views keep their current contents.
        if (null != loadTask) loadTask.cancel(true);
        loadTask = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Keys match those written in onSaveInstanceState; locale and id are static, so the
        // restored values affect every later load.
        if (null != savedInstanceState) {
            AppState.currentLocale = savedInstanceState.getString("lang");
            newsId = savedInstanceState.getInt("id");
        }
        // The task reads downloader, so it must be set before loadTask.execute().
        downloader = new AppUtils(activity);
        views = new NewsViews(getView());
        // places is null on the first run for this instance and after a pause that cancelled its
        // load. Creating it here keeps onResume from starting a second load.
        if (places == null) {
            places = new ArrayList<>();

            loadTask = new LoadNewsTask();
            loadTask.execute();
        }
        views.scrollView.setOnScrollChangedListener(new NotifyingScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(final ScrollView who, final int l, final int t, final int oldl, final int oldt) {
                // t is the new vertical scroll offset in pixels: at t = 401 the toolbar hides, at
                // 400 or less it shows again.
                if (t > 400) {
                    presenter.hide();
                } else {
                    presenter.show();
                }
            }

        });
        views.fontSizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // getTextSize returns pixels, so the value is converted to sp before the
                // comparison; the click toggles between body 15sp with intro 16sp and body 20sp
                // with intro 20sp.
                float pt = views.bodyView.getTextSize();
                double sp = AppUtils.pxToSp(activity, pt);
                // Only an exact 15 counts as the small size: a body at 15sp goes to 20sp, and the
                // next tap finds 20 and returns both views to the small sizes.
                if (sp == 15) {
                    views.introView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    views.bodyView.setTextSize( TypedValue.COMPLEX_UNIT_SP,20);
                } else {
                    views.introView.setTextSize( TypedValue.COMPLEX_UNIT_SP,16);
                    views.bodyView.setTextSize( TypedValue.COMPLEX_UNIT_SP,15);
                }
            }

        });
        views.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The article id is sent as a string built from the static newsId.
                AppUtils.shareLink(activity, "news", newsId+"");
            }

        });
        downloader = new AppUtils(activity);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        // The presenter handles the item first, then the default handling runs and its result is
        // returned.
        presenter.onMenuItemSelected(menuItem);

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.lockDrawer();
        if (null == places) {
            places = new ArrayList<>();

            loadTask = new LoadNewsTask();
            loadTask.execute();
        }
    }


    class LoadNewsTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // The URL is baseUrl + apiPrefix + locale + newsPath + newsId, using the static
                // values current when the task runs.
                newsUrl = ApiEndpoints.baseUrl + ApiEndpoints.apiPrefix + AppState.currentLocale + ApiEndpoints.newsPath + newsId;
                String json = downloader.loadWithCache(newsUrl, 240);
                Log.i(tag+" url", ApiEndpoints.baseUrl + ApiEndpoints.apiPrefix + AppState.currentLocale + ApiEndpoints.newsPath + newsId);
                JSONObject jsonObject = new JSONObject(json);
                // Cleared before the add, so places holds at most one article.
                places.clear();
                PlacesInfo newPlace = new PlacesInfo();
                newPlace.id = jsonObject.getInt("id");
                newPlace.name = jsonObject.getString("title");
                newPlace.image = new ArrayList<>(1);
                String baseUrl = ApiEndpoints.baseUrl+"/";
                // The image path carries a <resolution> placeholder; 1024 is put in and baseUrl
                // plus a slash is prefixed, so "img/<resolution>/a.jpg" becomes baseUrl +
                // "/img/1024/a.jpg".
                String imagePath = jsonObject.getString("image").replace("<resolution>", "1024");
                String imageUrl = baseUrl + imagePath;
                newPlace.image.add(imageUrl);
                newPlace.intro = jsonObject.getString("intro");
                newPlace.description = jsonObject.getString("text");
                newPlace.date_from = jsonObject.getString("created");
                places.add(newPlace);

            } catch (Exception e) {
                // Any network or JSON failure returns false, and if it comes after clear(), places
                // stays empty.
                Log.d(tag, "Exception in doInBackground in DownloaderWorker. Message: " + e.getMessage());
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // result is not checked: with an empty places, get(0) throws and the catch only logs,
            // so the views stay unchanged.
            try {
                // aQuery selects a view with id() and then sets its text; the title view gets the
                // creation date and the subtitle view the HTML-decoded title.
                activity.aQuery.id(views.titleView);
                activity.aQuery.text(places.get(0).date_from);
                activity.aQuery.id(views.subtitleView);
                activity.aQuery.text(Html.fromHtml(places.get(0).name));
                views.introView.setText(Html.fromHtml(places.get(0).intro));
                // The literal string "null", which getString returns for a JSON null value, leaves
                // the body text unchanged.
                if (!places.get(0).description.equals("null")) {

                    views.bodyView.setText(Html.fromHtml(places.get(0).description));
                }
                // Loads the single image URL built in doInBackground, using the activity's shared
                // display options.
                activity.imageLoader.displayImage(places.get(0).image.get(0), views.imageView, MainDrawerActivity.displayOptions);

            } catch (Exception e) {
                Log.v("FragmentCardInfoNews", "  onPostExecute");
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onActivityCreated can restore the article and its language after the
        // fragment is recreated.
        outState.putInt("id", newsId);
        outState.putString("lang", AppState.currentLocale);
    }
}
