/*
 * Shows a checklist of the services offered for one object type and keeps the user's choice in
 * shared preferences. onCreateView inflates the layout and builds the toolbar. onActivityCreated
 * then opens the preferences, binds an empty list to the adapter and starts ServicesLoader. The
 * loader fetches the service array from the API in the background, then in onPostExecute refills
 * that same list, ticks the rows whose id is in "services_f" and redraws. The fragment and its
 * inner loader share items, adapter and prefs, so these must exist before the loader starts, and
 * onPause reads the ticked rows back out of items.
 */
package ru.norvolin.gov.visitpeterburg.filters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.MainActivity;
import ru.norvolin.gov.visitpeterburg.d.appbar.screens.FiltersToolbar;
import ru.norvolin.gov.visitpeterburg.adapters.FilterServicesAdapter;
import ru.norvolin.gov.visitpeterburg.controllers.BaseToolbar;
import ru.norvolin.gov.visitpeterburg.controllers.ToolbarOwner;
import ru.norvolin.gov.visitpeterburg.fragments.BaseFragment;
import ru.norvolin.gov.visitpeterburg.types.FilterServiceItem;
import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;
import ru.norvolin.gov.visitpeterburg.utils.AppState;
import ru.norvolin.gov.visitpeterburg.utils.AppUtils;

/**
 * Lets the user tick services for one object type; the ticked ids and names are stored in the
 * "filters_<objectType>s" preferences when the fragment pauses, so objectType must be set before
 * onActivityCreated() runs.
 */
public class ServicesFilterFragment extends BaseFragment implements ToolbarOwner {
    /**
     * Wraps the same items list, so refilling items and calling notifyDataSetChanged is enough to
     * redraw the rows.
     */
    FilterServicesAdapter adapter;
    ListView listView;
    /**
     * Created in onActivityCreated and filled only by ServicesLoader.onPostExecute; onPause reads
     * each row's isChecked from here.
     */
    ArrayList<FilterServiceItem> items;
    AppUtils downloader;
    ServicesLoader loader;

    /**
     * Used only as the log tag for load failures.
     */
    private String tag = "fragment_services";
    public String objectType = "";
    private BaseToolbar toolbar;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Asks for the options menu, so onCreateOptionsMenu() with the Menu is called and the toolbar can add its
        // items.
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.baseobject_filter_services, null);
        // The toolbar is created here, before onActivityCreated sets its title and colour, and
        // setToolbar configures it at once.
        setToolbar(new FiltersToolbar((AppCompatActivity) getActivity(), view));

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Menu items come from the toolbar, and onOptionsItemSelected hands the clicks back to it.
        toolbar.inflateMenu(menu, inflater);
    }

    public void setToolbar(BaseToolbar toolbar) {
        this.toolbar = toolbar;
        this.toolbar.configure();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with lockDrawer in onResume(): the drawer stays locked only while this screen is in
        // front.
        activity.unlockDrawer();
        if (items.isEmpty()) return;

        Set<String> filterSet = new HashSet<>();
        Set<String> nameSet = new HashSet<>();
        // Saves only checked items; while the list is empty (not loaded, or the load failed) the
        // earlier selection stays as stored.
        for (int i=0; i<items.size(); i++){
            if (items.get(i).isChecked){
                filterSet.add(String.valueOf(items.get(i).id));
                nameSet.add(items.get(i).name);
            }
        }
        // putStringSet replaces the whole stored set, so rows that were unticked drop out. Ids are
        // saved as decimal strings, e.g. id 12 as "12".
        prefsEditor.putStringSet("services_f", filterSet);
        prefsEditor.putStringSet("services_n", nameSet);
        // commit writes synchronously, so the selection is stored by the time onPause returns.
        prefsEditor.commit();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the locale saved in onSaveInstanceState(Bundle), since the request URL is built from
            // AppState.currentLocale.
            AppState.currentLocale = savedInstanceState.getString("lang");
        }
        downloader = new AppUtils(activity);

        toolbar.setTitle("Услуги");
        toolbar.setBackgroundColor(getResources().getColor(R.color.white_classic));

        // For objectType "stayplace" this opens "filters_stayplaces", the same file
        // StarsFilterFragment uses.
        prefs = activity.getSharedPreferences("filters_" + objectType + "s", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        items = new ArrayList<FilterServiceItem>();
        adapter = new FilterServicesAdapter((MainActivity)activity,items);
        listView = (ListView) activity.findViewById(R.id.servListView);
        listView.setAdapter(adapter);
        // The loader builds its URL in its constructor from AppState.currentLocale, so the locale
        // restore above has to come first.
        loader = new ServicesLoader(objectType);
        loader.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        toolbar.onMenuItemSelected(item);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.lockDrawer();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("lang", AppState.currentLocale);
    }

    class ServicesLoader extends AsyncTask<Void, Void, JSONArray> {
        private String url;

        public ServicesLoader(String type){
            // E.g. type "leisure" gives base + prefix + locale + "/objects/leisures/", and
            // doInBackground appends "services" to it.
            this.url = ApiEndpoints.baseUrl + ApiEndpoints.apiPrefix + AppState.currentLocale + "/objects/" + type + "s/";
        }

        protected JSONArray doInBackground(Void... voids) {

            try {
                // Any failure, in loading or in parsing, is caught and turned into a null result.
                String jsonRequest = downloader.loadWithCache(url + "services", 240);
                return new JSONArray(jsonRequest);

            } catch (Exception e) {
                Log.d(tag, "Exception in doInBackground in DownloaderWorker. Message: " + e.getMessage());
                e.printStackTrace();
                return null;
            }
        }

        protected void onPostExecute(JSONArray result) {
            try {
                // With nothing stored, the empty default leaves every row unticked.
                Set<String> filterSet = prefs.getStringSet("services_f", (new LinkedHashSet<String>()));
                items.clear();
                // A null result makes result.length() throw; the catch then leaves the list as it
                // was, and onPause keeps the stored sets while it stays empty.
                for (int i=0; i<result.length(); i++){
                    FilterServiceItem item = new FilterServiceItem();
                    item.name = result.getJSONObject(i).getString("name");
                    item.id = result.getJSONObject(i).getInt("id");
                    item.isChecked = filterSet.contains(String.valueOf(item.id));
                    items.add(item);
                }
                adapter.notifyDataSetChanged();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
