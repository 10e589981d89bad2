/*
 * Searches places through the objects API and lists them. Each SearchTask builds its request URL
 * when it is constructed, from the locale, the optional TYPE argument, the shared filter query, a
 * page size of 100 and the encoded query text. It then downloads in the background, parses the
 * results array into PlacesClick items and swaps a new adapter into the list on the UI thread. A
 * task starts when the activity is created, when a query is submitted, when the text is cleared
 * and when the search view closes, and onPause cancels the running one.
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
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.MainActivity;
import ru.norvolin.gov.visitpeterburg.adapters.SearchResultsAdapter;
import ru.norvolin.gov.visitpeterburg.types.PlacesClick;
import ru.norvolin.gov.visitpeterburg.d.appbar.screens.VisitPetersburgToolbarScreen;
import ru.norvolin.gov.visitpeterburg.controllers.BaseToolbar;
import ru.norvolin.gov.visitpeterburg.controllers.ToolbarOwner;
import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;
import ru.norvolin.gov.visitpeterburg.utils.AppState;
import ru.norvolin.gov.visitpeterburg.utils.AppUtils;

public class SearchFragment extends BaseFragment implements ToolbarOwner {
  /**
   * onPostExecute replaces this list as a whole. The row-click handler reads it, so positions
   * always index the list behind the current adapter.
   */
  List<PlacesClick> places;
  boolean loading;
  private AppUtils api;
  private LayoutInflater inflater;

  ListView listView;
  SearchResultsAdapter adapter;
  private SearchTask searchTask;

  BaseToolbar presenter;
  SearchView searchView;
  /**
   * Must be non-null before any SearchTask is constructed, since the constructor URL-encodes it.
   * onActivityCreated sets it to "" before the first task.
   */
  String query;
  String logTag = "fragment_search";
  /**
   * Used as a path segment of the endpoint, where "" means all object types. It defaults to "" in
   * onCreateView and is overwritten from the TYPE argument when one is supplied.
   */
  String type;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    type = "";
    setHasOptionsMenu(true);
    View v = inflater.inflate(R.layout.fragment_search, null);
    setPresenter(new VisitPetersburgToolbarScreen((AppCompatActivity) getActivity(), v));
    return v;
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    presenter.inflateMenu(menu, inflater);
    // setIconified(false) opens the search field straight away instead of showing only the icon.
    searchView = (SearchView) androidx.core.view.MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
    searchView.setIconified(false);
    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      // Only clearing the text starts a search, which reloads the unfiltered list. Other
      // keystrokes just store the query until it is submitted.
      @Override public boolean onQueryTextChange(String query) {
        SearchFragment.this.query = query;
        if (SearchFragment.this.query.equals("")) {
          searchTask = new SearchTask(false);
          searchTask.execute();
        }
        return false;
      }

      @Override public boolean onQueryTextSubmit(String query) {
        SearchFragment.this.query = query;
        searchTask = new SearchTask(false);
        searchTask.execute();
        AppUtils.hideKeyboard(activity);
        return false;
      }
    });
    searchView.setOnCloseListener(new SearchView.OnCloseListener() {
      @Override public boolean onClose() {
        query = "";
        searchTask = new SearchTask(false);
        searchTask.execute();
        return false;
      }
    });
  }

  public void setPresenter(BaseToolbar presenter) {
    this.presenter = presenter;
    this.presenter.configure();
  }

  /**
   * cancel(true) may interrupt the download. A cancelled AsyncTask never reaches onPostExecute, so
   * the list is not touched after the fragment pauses.
   */
  @Override public void onPause() {
    super.onPause();
    if (searchTask != null) {
      searchTask.cancel(true);
    }
    searchTask = null;
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (savedInstanceState != null) {
      AppState.currentLocale = savedInstanceState.getString("lang");
    }
    query = "";
    try {
      // When no arguments bundle is present, the exception is caught and type keeps the "" set in
      // onCreateView.
      type = getArguments().getString("TYPE", "");
    } catch (Exception e) {
      e.printStackTrace();
    }
    places = new ArrayList<>();
    api = new AppUtils(activity);
    inflater = activity.getLayoutInflater();
    inflater.inflate(R.layout.header, null, false);
    inflater.inflate(R.layout.no_items, null, false);
    listView = (ListView) getView().findViewById(R.id.lv_search);
    adapter = new SearchResultsAdapter(activity, activity.aQuery, places, (MainActivity) activity);
    listView.setAdapter(adapter);
    // слушатель для ListView
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view,
                              int pos, long id) {
        // The place type is pluralised by appending "s" to form the section name, for example
        // "museum" becomes "museums".
        AppUtils.openSection((MainActivity) activity, places.get(pos).id, places.get(pos).type + "s", 0, places.get(pos).name);
      }
    });
    searchTask = new SearchTask(false);
    searchTask.execute();
  }

  class SearchTask extends
      AsyncTask<Void, Void, Boolean> {
    private String url;
    List<PlacesClick> results;

    /**
     * The URL is fixed at construction from the current query, type and locale, so later edits to
     * the query do not affect a task that is already created. For example, with type "museums",
     * the request goes to .../objects/museums/?<filters>&page_size=100&search=<encoded query>.
     */
    public SearchTask(Boolean base) {
      String request = ApiEndpoints.baseUrl + ApiEndpoints.apiPrefix + AppState.currentLocale + "/objects/";
      if (!type.equals("")) {
        request += type + "/";
      }
      request += "?" + ApiEndpoints.buildFilterQuery();

      request += "&page_size=100";
      try {
        request += "&search=" + URLEncoder.encode(query, "UTF-8");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
      url = request;

      results = new ArrayList<>();
    }

    /**
     * The response is fetched through the cached loader. Any download or parse error returns
     * false. onPostExecute does not read that flag, so it shows whatever had been parsed, which is
     * nothing if the download itself failed.
     */
    @Override
    protected Boolean doInBackground(Void... arg0) {
      String url_result;
      try {
        url_result = api.loadWithCache(url, 5);
        Log.i("objects url", url);
        results.clear();
        Log.i("objects url_result", url_result);
        JSONObject jsonobject = new JSONObject(url_result);
        JSONArray arr = jsonobject.getJSONArray("results");

        for (int i = 0; i < arr.length(); i++) {

          // The image path gets a leading "/" so that it can be appended directly to a base URL.
          PlacesClick place = new PlacesClick(arr.getJSONObject(i).getInt("id")
              , arr.getJSONObject(i).getString("name")
              , "/" + arr.getJSONObject(i).getString("image"), "");
          // When an item has no "type", it falls back to the fragment's type minus its last
          // character. For example, "museums" gives "museum", which the click handler turns back
          // into "museums".
          place.type = arr.getJSONObject(i).optString("type", type.equals("") ? "" : type.substring(0, type.length() - 1));
          results.add(place);

        }
      } catch (Exception e) {
        Log.d(logTag, "Exception in doInBackground in DownloaderWorker. Message: " + e.getMessage());
        e.printStackTrace();
        return false;
      }

      return true;
    }

    /**
     * Runs on the UI thread. It installs a new adapter over the new list instead of updating the
     * old one.
     */
    @Override
    protected void onPostExecute(Boolean result) {
      try {
        loading = false;
        places = results;
        adapter = new SearchResultsAdapter(activity, activity.aQuery, places, (MainActivity) activity);
        listView.setAdapter(adapter);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    presenter.onMenuItemSelected(item);
    return super.onOptionsItemSelected(item);
  }

  @Override public void onStart() {
    super.onStart();
    com.flurry.android.FlurryAgent.logEvent("Общий поиск");
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("lang", AppState.currentLocale);
  }
}
