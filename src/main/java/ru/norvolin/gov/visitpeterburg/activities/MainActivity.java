/*
 * Main screen built on MainDrawerActivity's drawer. It loads saved language and map settings when
 * no locale is set, shows MainPageFragment and refreshes the drawer's counters each time the
 * drawer opens. It also caches the server's exhibit lists for BeaconScanner. Intents carrying the
 * "notification" extra open ExhibitsFragment, from onResume for the launch intent or from
 * onNewIntent when the activity is already on top. Activity and permission results go to every
 * attached fragment, except a successful request code 999 result, which opens the chosen place's
 * card.
 */
package ru.norvolin.gov.visitpeterburg.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import java.util.List;

import ru.norvolin.gov.visitpeterburg.App;
import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.auth.model.session.SessionManager;
import ru.norvolin.gov.visitpeterburg.fragments.MainPageFragment;
import ru.norvolin.gov.visitpeterburg.fragments.SettingsFragment;
import ru.norvolin.gov.visitpeterburg.fragments.exhibits.BeaconScanner;
import ru.norvolin.gov.visitpeterburg.exhibits.ExhibitsFragment;
import ru.norvolin.gov.visitpeterburg.model.ApiFactory;
import ru.norvolin.gov.visitpeterburg.model.exhibits.list.ExhibitItem;
import ru.norvolin.gov.visitpeterburg.model.exhibits.list.ExhibitsResponse;
import ru.norvolin.gov.visitpeterburg.types.PlacesClick;
import ru.norvolin.gov.visitpeterburg.utils.AppState;
import ru.norvolin.gov.visitpeterburg.utils.AppUtils;
import ru.norvolin.gov.visitpeterburg.utils.database.AudioDb;
import ru.norvolin.gov.visitpeterburg.utils.database.ExhibitsCache;
import ru.norvolin.gov.visitpeterburg.utils.database.FavoriteDb;
import ru.norvolin.gov.visitpeterburg.utils.database.FavoriteGuideDb;

public class MainActivity extends MainDrawerActivity {
    public static Typeface regularTypeface;
    public static Typeface boldTypeface;
    private SharedPreferences preferences;
    private String tag = "main_activity";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 999 with RESULT_OK expects a PlacesClick under "item" and opens its object card.
        // Every other result, including a cancelled 999, goes on to the fragments.
        if (requestCode == 999 && resultCode == Activity.RESULT_OK) {

            PlacesClick item = data.getParcelableExtra("item");
            item.goToObjCard(this);

        } else {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment f : fragments) {
                // Each non-null fragment gets the result, so a fragment that started a request
                // through the activity receives the answer.
                if (f != null)
                    f.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /** Permission answers to requests made through this activity go on to the fragments too (the card's camera, 127). */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f != null)
                f.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(tag, "On Create");


        // An empty locale is taken to mean the settings are not loaded, so loadPreferences fills
        // AppState. A locale that is already set is kept.
        if (AppState.currentLocale.equals("")) {
            loadPreferences();
        }

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int i) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                TextView fav_num = findViewById(R.id.menu_fav_num);
                int faves_num = FavoriteDb.countFavorites(MainActivity.this);
                fav_num.setText(String.valueOf(faves_num));
                // With a session, saved guides join the count: 3 favorites and 2 guides show 5.
                // Without a session only the favorites are shown.
                if (!SessionManager.getInstance().getSessionId().isEmpty()) {
                    fav_num.setText("" + (faves_num + FavoriteGuideDb.getGuides(MainActivity.this).size()));
                }

                TextView audio_num = findViewById(R.id.menu_audio_num);
                audio_num.setText("" + AudioDb.getAudioCount(MainActivity.this));
                AppUtils.hideKeyboard(MainActivity.this);

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

        });

        drawerList.setOnItemClickListener(new MenuItemClickListener());
        setTitle("");
        showFragment(null, MainPageFragment.class, R.id.simple_fragment, true);
        loadExhibits();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Reached when the notification's SINGLE_TOP intent finds this activity on top. setIntent
        // is not called, so the onResume check still reads the older intent, whose extra onResume
        // removes after using it.
        super.onNewIntent(intent);
        if (isNotificationIntent(intent)) {
            openFragment(ExhibitsFragment.newInstance(false), true, false, false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check covers a pause before any location subscription exists.
        if (locationSubscription != null) {
            locationSubscription.unsubscribe();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestLocation();
        setupDrawer();

        // The extra is dropped once exhibits are open, so later resumes do not open them again.
        if (isNotificationIntent(getIntent())) {
            // The fragment gets true here and false when opened from onNewIntent.
            openFragment(ExhibitsFragment.newInstance(true), true, false, false);
            getIntent().removeExtra("notification");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.e(tag, "On Save");
    }

    private boolean isNotificationIntent(Intent intent) {
        String notification = intent.getStringExtra("notification");
        // Only the exact value "yes" counts; a missing extra gives false.
        return notification != null && notification.equals("yes");
    }

    /**
     * Each response is stored under its UUID as Gson JSON of its exhibit list, inserted when the
     * UUID is new and updated when it is already cached. BeaconScanner reloads only on completion,
     * after every response is cached. An error only prints its message, and RxJava then skips the
     * completion step.
     */
    private void loadExhibits() {
        // The request runs on the io scheduler and results arrive on the main thread, where
        // flatMap splits the returned list into single responses.
        ApiFactory.getExhibits()
                .getAllExhibits()
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(Observable::from)
                .subscribe(
                        response -> {
                            if (!ExhibitsCache.hasExhibit(this, response.UUID)) {
                                ExhibitsCache.saveExhibit(this, response.UUID, serializeExhibits(response.exhibits));
                            } else {
                                ExhibitsCache.updateExhibit(this, response.UUID, serializeExhibits(response.exhibits));
                            }
                        },
                        error -> System.out.println(error.getMessage()),
                        () -> BeaconScanner.getInstance(App.getContext()).loadExhibitResponses());
    }

    private String serializeExhibits(List<ExhibitItem> items) {
        final Gson gson = new Gson();

        return gson.toJson(items);
    }

    public void onLanguageChanged() {
        // The menu adapter is refreshed so its labels follow the new language, then the settings
        // screen is opened again.
        menuAdapter.notifyDataSetChanged();
        openFragment(new SettingsFragment(), false, false, true);
    }


    public void loadPreferences() {
        // Get existing SharedPreferences instance

        preferences = getSharedPreferences("visitpeterburg_preferences", Context.MODE_PRIVATE);

        // Defaults used when nothing was saved: "en" for the language name and the locale, -1 for
        // the language index and 2 for the map type.
        AppState.currentLanguageName = preferences.getString("current_language_app", "en");
        AppState.currentLocale = preferences.getString("current_language_locale", "en");
        AppState.currentLanguageIndex = preferences.getInt("current_language_int", -1);
        AppState.mapType = preferences.getInt("current_maptype_int", 2);

    }


    //подключаем обработчик нажатий
    private class MenuItemClickListener implements android.widget.AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped item's action runs first, then the row is checked and the drawer is
            // closed.
            menuAdapter.getItem(position).execute();
            drawerList.setItemChecked(position, true);
            drawerLayout.closeDrawer(drawerMenu);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The analytics session opened here is ended in onStop.
        com.flurry.android.FlurryAgent.onStartSession(this, "FLURRY_API_KEY");

    }

    @Override
    public void onStop() {
        super.onStop();
        com.flurry.android.FlurryAgent.onEndSession(this);
    }


}
