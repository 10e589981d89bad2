/*
 * Holds the server base address and the path fragments used to build request URLs, plus a builder
 * that turns the current filter choices stored in AppState into a query string. The base address
 * comes from the visitpeterburg.baseUrl system property when the class loads, with a fixed
 * fallback address.
 */
package ru.norvolin.gov.visitpeterburg.utils;

public class ApiEndpoints {
    public static String baseUrl = System.getProperty("visitpeterburg.baseUrl", "http://www.city-guide.example");
    public static String splashPath = "splash/intro/";
    public static String apiPrefix = "/api/v2.1/";
    public static String mainPath = "/main/";
    public static String eventsPath = "/events/";
    public static String newsPath = "/news/";
    public static String weatherPath = "/services/weather/";
    public static String weatherForecastPath = "/services/weather/forecast/";
    public static String converterPath = "services/converter/";

    public static String routesPath ="/routes";
    public static String audioguidesPath = "/audioguides";

    /**
     * Reads AppState on every call. Example: leisureType 1, leisureAdvantage 2, budgetType 3, with
     * groups at index 0 and 2 set, gives
     * "leisure_type=1&leisure_advatage=2&budget_type=3&social_groups=1,3".
     */
    public static String buildFilterQuery(){
        String result = "leisure_type=" + AppState.leisureType;
        result += "&leisure_advatage=" + AppState.leisureAdvantage;
        result += "&budget_type=" + AppState.budgetType;
        String socialIds = "";
        // Group ids are 1-based, so array index s becomes id s+1, and only the first id is written
        // without a leading comma.
        for (int s=0;s<AppState.socialGroups.length;s++){
            if (AppState.socialGroups[s]){
                if (socialIds.equals("")) socialIds+=(s+1);
                else socialIds+=","+(s+1);
            }
        }
        // When no group is selected, the social_groups parameter is left out entirely.
        if (!socialIds.equals("")) result += "&social_groups="+socialIds;
        return result;
    }
}
