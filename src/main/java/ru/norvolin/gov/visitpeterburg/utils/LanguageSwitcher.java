/*
 * Switches the app language by locale. It finds the matching entry in AppLists.languages, records
 * it in AppState, persists it to shared preferences, applies the locale to the resources, and
 * recreates the activity so the screens reload. A request for an unknown locale or the already
 * active one is logged and ignored.
 */
package ru.norvolin.gov.visitpeterburg.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.List;
import java.util.Locale;

import ru.norvolin.gov.visitpeterburg.activities.MainActivity;
import ru.norvolin.gov.visitpeterburg.types.Languages;

/**
 * The class to switch language in application environment
 */
public class LanguageSwitcher {

    private static String prefsName = "visitpeterburg_preferences";
    private static final String TAG = "i";

    /**
     * Finds language
     *
     * @param locale language locale
     * @return language data
     */
    private static Languages findLanguage(CharSequence locale){
        // Matches on the first two lowercased characters, so "RU_ru" matches "ru"; with a
        // non-empty list, a locale shorter than two characters makes substring throw.
        for (Languages lang: AppLists.languages){
            String selectedLocale = locale.toString().toLowerCase().substring(0,2);
            if (lang.locale.equals(selectedLocale)){
                return lang;
            }
        }
        return null;
    }

    /**
     * Sets language
     *
     * @param activity invoker activity
     * @param locale language locale
     */
    public static void setLanguage(MainActivity activity, CharSequence locale){
        List<Languages> languages = AppLists.languages;
        Languages langToSet = findLanguage(locale);
        // Null means no language has that prefix, and equality means it is already active; both
        // exit before any state changes.
        if (langToSet == null || AppState.currentLocale.equals(langToSet.locale)){
            String message = String.format("error while changing language (%s,  int=%s,app=%s,locale=%s)", locale, AppState.currentLanguageIndex, AppState.currentLanguageName, AppState.currentLocale);
            Log.e(TAG, message);
            return;
        }
        // indexOf cannot return -1 here, because langToSet was taken from this same list.
        AppState.currentLanguageIndex = languages.indexOf(langToSet);
        AppState.currentLanguageName = langToSet.language;
        AppState.currentLocale = langToSet.locale;

        new AppUtils(activity).setLocale(AppState.currentLanguageName);

        SharedPreferences prefs = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // commit writes synchronously, so the values are stored before the activity is recreated.
        prefs.edit()
                .putInt("current_language_int", AppState.currentLanguageIndex)
                .putString("current_language_app", AppState.currentLanguageName)
                .putString("current_language_locale", AppState.currentLocale)
                .commit();

        // Reads the stored values back only for the debug log.
        String message = String.format("language edited(language_int=%s,language_app=%s,language_locale=%s",
                prefs.getInt("current_language_int", -1),
                prefs.getString("current_language_app", null),
                prefs.getString("current_language_locale", null));
        Log.d(TAG, message);

        Locale nextLocale = new Locale(AppState.currentLocale);
        Resources res = activity.getResources();
        Configuration conf = res.getConfiguration();
        DisplayMetrics dm = res.getDisplayMetrics();
        conf.setLocale(nextLocale);
        // On releases newer than Android N a configuration context is created; on older ones the
        // resources are updated in place.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            activity.getApplicationContext().createConfigurationContext(conf);
        } else {
            res.updateConfiguration(conf, dm);
        }
        // Recreating the activity rebuilds its views so they pick up the new locale.
        activity.recreate();
    }
}
