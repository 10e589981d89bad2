/*
 * Shows the current weather and a forecast list. onActivityCreated binds a ForecastAdapter to an
 * empty Forecast and starts a WeatherTask. In the background, the task stores the current
 * conditions in the shared AppLists.weather list and then loads the forecast for the current
 * locale. On the UI thread it fills the header views from the first entry of that list, passes the
 * downloaded forecast to the adapter's Forecast and refreshes the list, and onPause cancels the
 * task.
 */
package ru.norvolin.gov.visitpeterburg.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.json.JSONObject;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.MainActivity;
import ru.norvolin.gov.visitpeterburg.activities.MainDrawerActivity;
import ru.norvolin.gov.visitpeterburg.adapters.ForecastAdapter;
import ru.norvolin.gov.visitpeterburg.types.Forecast;
import ru.norvolin.gov.visitpeterburg.types.Weather;
import ru.norvolin.gov.visitpeterburg.d.appbar.screens.WeatherToolbarScreen;
import ru.norvolin.gov.visitpeterburg.controllers.BaseToolbar;
import ru.norvolin.gov.visitpeterburg.controllers.ToolbarOwner;
import ru.norvolin.gov.visitpeterburg.controllers.menu.DrawerToggleAction;
import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;
import ru.norvolin.gov.visitpeterburg.utils.AppLists;
import ru.norvolin.gov.visitpeterburg.utils.AppState;
import ru.norvolin.gov.visitpeterburg.utils.AppUtils;

public class WeatherFragment extends BaseFragment implements ToolbarOwner {
  /**
   * Both URLs are rebuilt inside the task from the current locale each time it runs.
   */
  String forecastUrl; String currentUrl;
  /**
   * This is the same instance the adapter was built with, so onPostExecute updates it in place
   * instead of replacing it.
   */
  private Forecast forecast;
  private AppUtils api;
  private ListView listView;
  private ForecastAdapter adapter;
  private WeatherTask weatherTask;
  BaseToolbar presenter; private String logTag = "fragment_weather";

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    setHasOptionsMenu(true);
    View v = inflater.inflate(R.layout.fragment_weather, null);
    setPresenter(new WeatherToolbarScreen((AppCompatActivity) getActivity(), v));
    // The toolbar's navigation button toggles the drawer, which marks this as a top-level screen.
    presenter.setBackAction(new DrawerToggleAction((AppCompatActivity) getActivity()));
    return v;
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    menu.clear();
  }
  public void setPresenter(BaseToolbar presenter) {
    this.presenter=presenter;
    this.presenter.configure();
  }
  @Override public void onPause() {
    super.onPause();
    if (weatherTask != null) {
      weatherTask.cancel(true);
    }
    weatherTask = null;
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (savedInstanceState != null) {
      AppState.currentLocale = savedInstanceState.getString("lang");
    }
    api = new AppUtils(activity);
    forecast = new Forecast();
    listView = (ListView) getView().findViewById(R.id.weather_forecast);
    try {
      adapter = new ForecastAdapter((MainActivity) activity, forecast);
      listView.setAdapter(adapter);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // The adapter starts over the empty Forecast, so the list is blank until the task finishes.
    adapter.notifyDataSetChanged();
    weatherTask = new WeatherTask();
    weatherTask.execute();
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    presenter.onMenuItemSelected(item);
    return super.onOptionsItemSelected(item);
  }

  @Override public void onStart() {
    super.onStart();
    com.flurry.android.FlurryAgent.logEvent("Погода");
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("lang", AppState.currentLocale);
  }

  class WeatherTask extends AsyncTask<Void, Void, Forecast> {

    @Override
    protected Forecast doInBackground(Void... arg0) {
      String data;
      // The shared static list is created on first use and cleared on every run, so index 0 always
      // holds this run's current weather.
      if (AppLists.weather == null) {
        AppLists.weather = new ArrayList<>();
      }
      AppLists.weather.clear();
      currentUrl = ApiEndpoints.baseUrl + ApiEndpoints.apiPrefix + AppState.currentLocale + ApiEndpoints.weatherPath;
      Log.i(logTag, currentUrl);
      Forecast forecast = new Forecast();
      try {
        data = api.loadWithCache(currentUrl, 1);
        Log.i(logTag, "url= " + data);
        JSONObject jsonobject = new JSONObject(data);
        Weather current = new Weather(jsonobject);
        AppLists.weather.add(current);
      } catch (Exception e) {
        Log.d(logTag, "Exception in doInBackground in DownloaderWorker. Message: " + e.getMessage());
        e.printStackTrace();
        // When the current weather cannot be loaded, the forecast request is skipped and an empty
        // Forecast is returned.
        return forecast;
      }

      forecastUrl = ApiEndpoints.baseUrl + ApiEndpoints.apiPrefix + AppState.currentLocale + ApiEndpoints.weatherForecastPath;
      Log.i(logTag, forecastUrl);

      try {
          data = api.loadWithCache(forecastUrl, 1);
        Log.i(logTag, "url= " + data);
        JSONObject jsonobject = new JSONObject(data);
        // A forecast failure leaves the empty Forecast in place while keeping the current weather
        // already stored.
        forecast = new Forecast(jsonobject);
      } catch (Exception e) {
        Log.d(logTag, "Exception in doInBackground in DownloaderWorker. Message: " + e.getMessage());
        e.printStackTrace();
      }

      return forecast;
    }

    /**
     * Every step sits in one try block. An error in any view update skips the remaining ones,
     * including the forecast refresh.
     */
    @Override
    protected void onPostExecute(Forecast result) {
      try {
        Log.d(logTag, "dataWeather_size: " + AppLists.weather.size());
        ImageView image = (ImageView) getView().findViewById(R.id.weather_img);

        // The image path from the API is appended to baseUrl with no separator, so it is expected
        // to begin with its own "/".
        activity.imageLoader.displayImage(ApiEndpoints.baseUrl + AppLists.weather.get(0).image, image, MainDrawerActivity.displayOptions);
        TextView weatherPrecipitation = (TextView) getView().findViewById(R.id.precipitation);
        weatherPrecipitation.setText(AppLists.weather.get(0).precipitation);
        TextView weatherTemperature = (TextView) getView().findViewById(R.id.temperature);
        weatherTemperature.setText(AppLists.weather.get(0).temperature);
        TextView weatherDate = (TextView) getView().findViewById(R.id.weather_date);
        weatherDate.setText(AppLists.weather.get(0).date);
        TextView weatherWindSpeed = (TextView) getView().findViewById(R.id.wind_speed);
        weatherWindSpeed.setText(AppLists.weather.get(0).wind_speed);
        TextView weatherDirection = (TextView) getView().findViewById(R.id.wind_direction);
        weatherDirection.setText(AppLists.weather.get(0).wind_direction);
        TextView weatherPressure = (TextView) getView().findViewById(R.id.atmosphere_pressure);
        weatherPressure.setText(AppLists.weather.get(0).atmosphere_pressure);
        TextView weatherAtmosphere_humidity = (TextView) getView().findViewById(R.id.atmosphere_humidity);
        weatherAtmosphere_humidity.setText(AppLists.weather.get(0).atmosphere_humidity);

        // The result is passed to the Forecast the adapter already holds, and notifyDataSetChanged
        // then redraws the rows from it.
        forecast.update(result);
        adapter.notifyDataSetChanged();
      } catch (Exception e) {
        Log.v("FragmentWeather", "  onPostExecute");
        e.printStackTrace();
      }
    }
  }

}
