/*
 * Process-wide mutable settings: the current language, map type, preference key names, and the
 * filter choices that ApiEndpoints.buildFilterQuery serializes.
 */
package ru.norvolin.gov.visitpeterburg.utils;

import ru.norvolin.gov.visitpeterburg.types.Region;

public class AppState {
    /**
     * -1 means no language is chosen yet; LanguageSwitcher replaces it with the position in
     * AppLists.languages.
     */
    public static int currentLanguageIndex = -1;
    public static int mapType = 2;
    public static String currentLanguageName = "";
    public static String currentLocale = "";
    public static boolean isLoaded = false;
    public static String worthSeeingPrefix = "worth_seeng_";
    public static String routePrefix = "route_";
    public static String touristGuidePrefix = "tourist_guide_";
    public static String historyPrefix = "history_";
    public static String currencyKey = "currency";
    public static String networkStateKey = "network_state";
    public static String firstRunKey = "is_first_run";

    //filters
    public static int leisureType;
    public static int leisureAdvantage;
    public static int budgetType;
    /**
     * Five flags; index s stands for social group id s+1 in the filter query.
     */
    public static Boolean[] socialGroups = {false,false,false,false,false};
    public static Region region = new Region();

    //bold font
    public static Boolean boldFont = true;


}
