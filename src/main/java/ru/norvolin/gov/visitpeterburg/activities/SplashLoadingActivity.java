/*
 * Shows a splash screen while startup setup runs on a worker thread, then opens either the intro
 * screen or the main screen. onCreate shows the splash image, starts analytics and launches
 * LoadDataTask. Its doInBackground first calls initSettings, which sets up the image loader, opens
 * the database, fills the language list and works out the app language from preferences. On first
 * run it copies per-language JSON assets and a currency file into SharedPreferences. On every run
 * it fetches the main-page list through a cache and preloads each item's image when the response
 * is fresh. onPostExecute runs on the UI thread and either stores the first-run result and opens
 * IntroActivity, or opens MainActivity.
 */
package ru.norvolin.gov.visitpeterburg.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.norvolin.gov.visitpeterburg.AnalyticsTrackers;
import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.types.Languages;
import ru.norvolin.gov.visitpeterburg.types.MainPage;
import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;
import ru.norvolin.gov.visitpeterburg.utils.AppLists;
import ru.norvolin.gov.visitpeterburg.utils.AppState;
import ru.norvolin.gov.visitpeterburg.utils.AppUtils;
import ru.norvolin.gov.visitpeterburg.utils.database.DatabaseHelper;

public class SplashLoadingActivity extends Activity {

    /**
     * Read from preferences in initSettings, and true when the key is absent. It is used later on
     * the UI thread in onPostExecute to choose the next screen.
     */
    private boolean firstRun;
    /**
     * Created in initSettings and used for setting the locale, reading assets and cached network
     * loads, so nothing may use it before initSettings has run.
     */
    private AppUtils dataLoader;
    public String logTag = "splash";
    private Bitmap splashBitmap;
    private Context context;
    private SharedPreferences prefs;
    /**
     * Shared by initSettings and LoadDataTask. Each put is followed by commit, which writes
     * synchronously before the next step.
     */
    private SharedPreferences.Editor prefsEditor;

    private void finishSplash() {
       openMain();

        if (splashBitmap != null) {
            splashBitmap = null;
        }
    }

    private void loadData() {
        // execute runs doInBackground on a worker thread, so the database opening, asset reads and
        // network load stay off the UI thread. onPostExecute then returns to the UI thread to
        // navigate.
        new LoadDataTask().execute();
    }


    /**
     * Runs inside LoadDataTask.doInBackground, not on the UI thread. It must finish before the
     * rest of the task because it sets firstRun, dataLoader and prefsEditor, which the task reads.
     */
    void initSettings() {
        com.flurry.android.FlurryAgent.onStartSession(this, "YOUR_ANALYTICS_API_KEY");

        // кэширование изображений
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        // Every image is cached both in memory and on disk, and EXIF orientation is applied when
        // it is decoded.
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        optionsBuilder.considerExifParams(true);
        DisplayImageOptions defaultOptions = optionsBuilder.build();

        // ImageLoader config
        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(getApplicationContext());
        // Images kept in the memory cache are decoded to at most 480 by 800 pixels.
        configBuilder.memoryCacheExtraOptions(480, 800);
        configBuilder.threadPoolSize(5);
        configBuilder.threadPriority(3);
        configBuilder.denyCacheImageMultipleSizesInMemory();
        // The LRU memory cache is limited to 2 * 1024 * 1024 = 2,097,152 bytes.
        configBuilder.memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(2 * 1024 * 1024));
        // Downloads time out after 5,000 ms when connecting and 30,000 ms when reading.
        configBuilder.imageDownloader(new com.nostra13.universalimageloader.core.download.BaseImageDownloader(this, 5 * 1000, 30 * 1000));
        configBuilder.defaultDisplayImageOptions(defaultOptions);
        ImageLoaderConfiguration config = configBuilder.build();

        // The singleton must be initialized before LoadDataTask calls loadImageSync on it.
        ImageLoader.getInstance().init(config);

        // The database is stored in static fields of MainDrawerActivity, where other screens use
        // it.
        MainDrawerActivity.dbHelper = new DatabaseHelper(this);
        MainDrawerActivity.database = MainDrawerActivity.dbHelper.getWritableDatabase();

        loadFonts();
        dataLoader = new AppUtils(this);
        prefs = getSharedPreferences("visitpeterburg_preferences", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // The list is static and outlives this activity, so the size check stops the two entries
        // from being added twice. Russian ends up at index 0 and English at index 1.
        if (AppLists.languages.size() == 0) {
            AppLists.languages.add(new Languages(getResources().getString(R.string.language_russian),
                    "ru", "ru", false));
            AppLists.languages.add(new Languages(getResources().getString(R.string.language_english),
                    "en", "en", false));
        }

        // настройки приложения по умолчанию
        AppState.isLoaded = prefs.getBoolean(AppState.networkStateKey, true);
        AppState.currentLanguageName = prefs.getString("current_language_app", Locale.getDefault().getLanguage());
        AppState.currentLocale = prefs.getString("current_language_locale", Locale.getDefault().getLanguage());
        AppState.currentLanguageIndex = prefs.getInt("current_language_int", -1);
        AppState.mapType = prefs.getInt("current_maptype_int", 2);
        firstRun = prefs.getBoolean(AppState.firstRunKey, true);

        // The device language is matched against the list. For a device set to "ru", index 0
        // matches and becomes the choice. For a device set to "de", index 0 fails, index 1 is the
        // last entry and also fails, so English with index 1 is chosen.
        if (AppState.currentLanguageIndex == -1) {
            for (int i = 0; i < AppLists.languages.size(); i++) {
                // подставляем локаль, если она доступна в приложении
                if (AppLists.languages.get(i).language.contains(AppState.currentLanguageName)) {
                    Log.d(logTag, "YES!");
                    AppState.currentLocale = AppLists.languages.get(i).locale;
                    AppState.currentLanguageIndex = i;
                    dataLoader.setLocale(AppState.currentLanguageName);
                    break;
                } else if (i == AppLists.languages.size() - 1) {
                    // если это последнее значение, то назначаем английский
                    Log.d(logTag, "NO!");
                    AppState.currentLanguageName = "en";
                    AppState.currentLocale = "en";
                    AppState.currentLanguageIndex = 1;
                    dataLoader.setLocale(AppState.currentLanguageName);
                }
            }

            // записываем настройки по умолчанию
            prefsEditor.putString("current_language_locale", AppState.currentLocale).commit();
            prefsEditor.putString("current_language_app", AppState.currentLanguageName).commit();
            prefsEditor.putInt("current_language_int", AppState.currentLanguageIndex).commit();
        } else {
            // если такая настройка существует, значит установлен язык
            // применяем его
            dataLoader.setLocale(AppState.currentLanguageName);
        }

        // настройки цены и бюджета
        AppState.leisureType = 0;
        AppState.leisureAdvantage = 0;
        AppState.budgetType = 0;

        // устанавливаем тип карты по умолчанию
        prefsEditor.putInt("current_maptype_int", AppState.mapType).commit();

        // The region is loaded only while its id is -1, so a region already set in this process is
        // kept.
        if (AppState.region.id == -1) {
            AppState.region = AppUtils.loadRegion(this);
        }
    }

    /**
     * Only the last two typefaces are kept, in static fields of MainActivity that other screens
     * read; the first two results are discarded.
     */
    public void loadFonts() {
        // загружаем шрифты
        Typeface.createFromAsset(getAssets(), "fonts/arial_regular.ttf");
        Typeface.createFromAsset(getAssets(), "fonts/SegoeUiLight.ttf");
        MainActivity.regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/helvetica.ttf");
        MainActivity.boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/ALSSPb.ttf");
    }

    // открываем главную активность
    public void openMain() {
        Intent intent = new Intent(SplashLoadingActivity.this, MainActivity.class);
        startActivity(intent);
        // finish takes the splash off the back stack, so pressing Back on the main screen does not
        // return here.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_loading);

        // запускаем статистику
        try {
            AnalyticsTrackers.initialize(this);
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }

        ImageView imageView = (ImageView) findViewById(R.id.ivSplash);
        imageView.setImageResource(R.drawable.splash_bg);

        // Kept for building the IntroActivity intent in onPostExecute.
        context = this;

        loadData();
    }


    // получаем список главных экранов в отдельном потоке
    class LoadDataTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Returns whether the first-run asset copy is done: true on later runs, and on a first run
         * only when every copy step succeeded.
         */
        @Override
        protected Boolean doInBackground(Void ... voids) {
            initSettings();
            // Stays false when the first-run copy below fails, so it is tried again next launch.
            boolean copied = !firstRun;

            try {
                Log.d(logTag, "first_run: " + firstRun);

                // это выполнится только тогда, когда файлы надо переместить из ассетов
                if (firstRun) {
                    // For each language, four files are read from json/json plus the language
                    // code, for example json/jsonen/routes.json for English. Each file is parsed
                    // before it is stored, so malformed JSON throws into the catch below and
                    // copied stays false.
                    for (int i = 0; i < AppLists.languages.size(); i++) {
                        JSONArray jsonPlaceArray = new JSONArray(dataLoader.readAsset("json/json" +
                                AppLists.languages.get(i).language + "/ofJSONWorthSeeing.json"));

                        JSONArray jsonRouteArray = new JSONArray(dataLoader.readAsset("json/json" +
                                AppLists.languages.get(i).language + "/routes.json"));

                        JSONArray jsonGuideArray = new JSONArray(dataLoader.readAsset("json/json" +
                                AppLists.languages.get(i).language + "/ofJSONTouristGuide.json"));

                        JSONObject jsonHistoryObject = new JSONObject(dataLoader.readAsset("json/json" +
                                AppLists.languages.get(i).language + "/ofJSONHistory.json"));

                        prefsEditor.putString(AppState.worthSeeingPrefix +
                                AppLists.languages.get(i).language, jsonPlaceArray.toString()).commit();
                        prefsEditor.putString(AppState.routePrefix + AppLists.languages.get(i).language, jsonRouteArray.toString()).commit();
                        prefsEditor.putString(AppState.touristGuidePrefix + AppLists.languages.get(i).language, jsonGuideArray.toString()).commit();
                        prefsEditor.putString(AppState.historyPrefix + AppLists.languages.get(i).language, jsonHistoryObject.toString()).commit();
                    }

                    // The currency file is shared by all languages and is copied once, after the
                    // loop. copied is set only once every step above has succeeded.
                    JSONObject jsonCurrencyObject = new JSONObject(dataLoader.readAsset(
                            "json/currency.json"));
                    prefsEditor.putString(AppState.currencyKey, jsonCurrencyObject.toString()).commit();
                    copied = true;
                    // здесь конец перемещения файлов
                }

                // The current locale sits between the API prefix and the main path, so each
                // language fetches its own main-page list.
                String url = ApiEndpoints.baseUrl + ApiEndpoints.apiPrefix + AppState.currentLocale + ApiEndpoints.mainPath;
                Log.d(logTag + " url", url);
                String response = dataLoader.loadWithCache(url, 1);

                JSONArray jsonMainArray = new JSONArray(response);

                // Images are preloaded only when the response came over the network, not from the
                // cache. loadImageSync blocks this worker thread until each image is in the
                // configured caches.
                if (!dataLoader.fromCache) {
                    for (int i = 0; i < jsonMainArray.length(); i++) {
                        MainPage main = new MainPage(jsonMainArray.optJSONObject(i));
                        ImageLoader.getInstance().loadImageSync(main.image);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return copied;
        }

        @Override
        protected void onPostExecute(Boolean loaded) {
            // The first-run flag is cleared only after the background work ends and the copy
            // succeeded, so a crash or failure during the copy repeats it on the next launch; the
            // first run opens the intro screen instead of the main one.
            if (firstRun) {
                firstRun = !loaded;
                prefsEditor.putBoolean(AppState.firstRunKey, firstRun).commit();
                Intent intent = new Intent(context, IntroActivity.class);
                startActivity(intent);
                finish();
            } else finishSplash();
        }
    }
}
