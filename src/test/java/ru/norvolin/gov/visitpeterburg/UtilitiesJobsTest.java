/*
 * Checks three utilities opened from the drawer, the currency converter, the weather screen and
 * the tourist guidebook page, against answers from the stub backend. holdLoads gives a
 * PausedExecutorService whose runAll releases the held loads, so a test can look at a screen
 * before its data arrives. A response saved in RequestCache beforehand lets the converter read a
 * chosen answer. row and text read the shown values out of list rows and views.
 */
package ru.norvolin.gov.visitpeterburg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowToast;

import ru.norvolin.gov.visitpeterburg.activities.MainActivity;
import ru.norvolin.gov.visitpeterburg.fragments.ConverterFragment;
import ru.norvolin.gov.visitpeterburg.fragments.WeatherFragment;
import ru.norvolin.gov.visitpeterburg.ui.guidebook.TouristGuidebookFragment;
import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;
import ru.norvolin.gov.visitpeterburg.utils.AppState;
import ru.norvolin.gov.visitpeterburg.utils.database.RequestCache;
import stubs.server.BackendServer;

public class UtilitiesJobsTest extends AppTestBase {

    @Test
    public void converterConvertsTheAmountFromTheChosenCurrency() throws Exception {
        MainActivity activity = startApp();
        PausedExecutorService loads = holdLoads();
        openDrawerEntry(activity, R.string.converter_currency);
        assertTrue(shown(activity) instanceof ConverterFragment);
        View screen = shown(activity).getView();
        EditText amount = screen.findViewById(R.id.currency_et);
        // The amount field stays disabled until the rates have loaded.
        assertFalse(amount.isEnabled());
        loads.runAll();
        GridView grid = screen.findViewById(R.id.currency_grid);
        assertTrue(waitFor(() -> grid.getCount() > 1 && amount.isEnabled(), 10000));
        // The date is shown as dd.mm.yyyy.
        assertTrue(text(screen, R.id.on_date).matches("\\d\\d\\.\\d\\d\\.\\d{4}"));
        // Position 1 picks USD as the currency to convert from.
        grid.performItemClick(null, 1, 1);
        assertEquals("USD US dollar", text(screen, R.id.currency_code) + " " + text(screen, R.id.currency_name));
        amount.setText("100");
        // 100 USD gives RUB 9025.0, so one USD is worth 90.25 RUB.
        assertEquals("RUB 9025.0", row(screen, 0));
        assertEquals("EUR 91.72", row(screen, 1));
        // An empty amount counts as 1 unit, giving RUB 90.25.
        amount.setText("");
        assertEquals("RUB 90.25", row(screen, 0));
        // A lone "." also counts as 1.
        amount.setText(".");
        assertEquals("RUB 90.25", row(screen, 0));
        // ".5" is half a dollar: 90.25 / 2 = 45.125, which is shown as 45.12.
        amount.append("5");
        assertEquals("RUB 45.12", row(screen, 0));
    }

    @Test
    public void converterKeepsItsInputOffWithoutRatesAndSurvivesBeingLeftWhileLoading() throws Exception {
        MainActivity activity = startApp();
        // The server's answer, as cached, lists no currencies.
        RequestCache.saveResponse(ApiEndpoints.baseUrl + ApiEndpoints.apiPrefix + AppState.currentLocale + "/" + ApiEndpoints.converterPath,
                "{\"on_date\":\"18.12.2026\",\"items\":[]}", 5);
        openDrawerEntry(activity, R.string.converter_currency);
        View screen = shown(activity).getView();
        // The date comes from the cached answer, but with no currencies the input stays disabled.
        assertTrue(waitFor(() -> text(screen, R.id.on_date).length() > 0, 10000));
        assertFalse(((EditText) screen.findViewById(R.id.currency_et)).isEnabled());

        // With loads held, the converter is opened again and then left for weather; running the
        // loads afterwards must not bring the converter back.
        PausedExecutorService loads = holdLoads();
        openDrawerEntry(activity, R.string.converter_currency);
        openDrawerEntry(activity, R.string.weather);
        loads.runAll();
        waitFor(() -> false, 100);
        assertTrue(shown(activity) instanceof WeatherFragment);
    }

    @Test
    public void weatherShowsCurrentConditionsAndForecast() throws Exception {
        MainActivity activity = startApp();
        openDrawerEntry(activity, R.string.weather);
        assertTrue(shown(activity) instanceof WeatherFragment);
        View screen = shown(activity).getView();
        ListView forecast = screen.findViewById(R.id.weather_forecast);
        assertTrue(waitFor(() -> forecast.getCount() > 1, 10000));
        // The current conditions read as temperature, precipitation and wind.
        assertEquals("-3 °C Light snow 4 m/s", text(screen, R.id.temperature) + " " + text(screen, R.id.precipitation) + " " + text(screen, R.id.wind_speed));
        View first = forecast.getAdapter().getView(0, null, forecast);
        // Forecast row 0 shows the low, then the high.
        assertEquals("-5°C -2°C", text(first, R.id.forecast_temp_low) + " " + text(first, R.id.forecast_temp_high));
    }

    @Test
    public void guidebookLoadsTheServersPageAndTellsOfLoadErrors() throws Exception {
        MainActivity activity = startApp();
        openDrawerEntry(activity, R.string.menu_tourist_guidebook);
        assertTrue(shown(activity) instanceof TouristGuidebookFragment);
        WebView page = activity.findViewById(R.id.webview_guidebook);
        String url = shadowOf(page).getLastLoadedUrl();
        // The WebView loads the current locale's guidebook page from the stub server.
        assertEquals(BackendServer.shared().baseUrl() + "/en/guidebook_ma/", url);
        // The \A delimiter reads the whole page as one token, which must be HTML.
        assertTrue(new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next().contains("<html"));
        // The page fails to load, as the WebView reports it to its client.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : true);
        // The proxy answers getUrl with the page's URL and every other method, such as
        // isForMainFrame, with true, so the error counts as the main page's.
        shadowOf(page).getWebViewClient().onReceivedError(page, request, new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        assertEquals(activity.getString(R.string.webview_guidebook_error), ShadowToast.getTextOfLatestToast());
    }

    /** The converted row at the position, as its code and value. */
    private static String row(View screen, int position) {
        ListView list = screen.findViewById(R.id.currency_list);
        View row = list.getAdapter().getView(position, null, list);
        return text(row, R.id.name) + " " + text(row, R.id.value);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
