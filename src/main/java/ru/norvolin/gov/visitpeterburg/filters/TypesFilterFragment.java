/*
 * Shows a checklist that filters objects by type or by category and keeps the choice in shared
 * preferences. With isFilter false, TypesLoader fetches the types of objectType. With isFilter
 * true, CategoriesLoader fetches the leisure and showplace categories, tags each with its list and
 * puts a "select all" row first. Both loaders refill the one items list bound to the adapter in
 * onActivityCreated and tick rows from the stored sets. onPause writes the ticked rows back into
 * the "filters_<objectType>s" preferences.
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
import ru.norvolin.gov.visitpeterburg.adapters.ServiceFilterAdapter;
import ru.norvolin.gov.visitpeterburg.d.appbar.screens.FiltersToolbar;
import ru.norvolin.gov.visitpeterburg.controllers.BaseToolbar;
import ru.norvolin.gov.visitpeterburg.controllers.ToolbarOwner;
import ru.norvolin.gov.visitpeterburg.fragments.BaseFragment;
import ru.norvolin.gov.visitpeterburg.types.FilterTypesItem;
import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;
import ru.norvolin.gov.visitpeterburg.utils.AppState;
import ru.norvolin.gov.visitpeterburg.utils.AppUtils;

public class TypesFilterFragment extends BaseFragment implements ToolbarOwner {
    /**
     * Wraps the items list itself, so a loader's refill followed by notifyDataSetChanged redraws
     * the rows.
     */
    ServiceFilterAdapter adapter;
    ListView listView;
    /**
     * Filled only by a loader's onPostExecute; onPause reads each row's isChecked, id, name and
     * type from here.
     */
    ArrayList<FilterTypesItem> items;
    AppUtils downloader;
    /**
     * Only one of the two loaders is created per fragment, chosen by isFilter in
     * onActivityCreated.
     */
    TypesLoader typesLoader;
    CategoriesLoader categoriesLoader;

    private String tag = "fragment_types";
    /**
     * Names the preferences file and, for TypesLoader, the URL; with the empty default the file is
     * "filters_s".
     */
    public String objectType = "";
    private BaseToolbar toolbar;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Must be set before onActivityCreated() runs; it chooses the loader and the title.
     */
    public boolean isFilter = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.baseobject_filter_types, null);
        setToolbar(new FiltersToolbar((AppCompatActivity) getActivity(), view));

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        toolbar.inflateMenu(menu, inflater);
    }

    public void setToolbar(BaseToolbar toolbar) {
        this.toolbar = toolbar;
        this.toolbar.configure();
    }

    @Override
    public void onPause() {
        super.onPause();
        activity.unlockDrawer();
        if (items.isEmpty()) return;

        // "types_f" and "types_n" take every checked row; "types_t" skips the id-0 "select all"
        // row and keys each entry as "<type>_<id>", e.g. "leisures_5". A list not loaded yet
        // leaves the stored selection as it is.
        Set<String> filterSet = new HashSet<>();
        Set<String> nameSet = new HashSet<>();
        Set<String> typeSet = new HashSet<>();
        for (int i=0; i<items.size(); i++){
            if (items.get(i).isChecked){
                filterSet.add(String.valueOf(items.get(i).id));
                nameSet.add(items.get(i).name);
                if (items.get(i).id != 0)
                    typeSet.add(items.get(i).type + "_" + items.get(i).id);
            }
        }
        // putStringSet replaces each stored set, so rows that were unticked drop out of all three.
        prefsEditor.putStringSet("types_f", filterSet);
        prefsEditor.putStringSet("types_n", nameSet);
        prefsEditor.putStringSet("types_t", typeSet);
        // commit writes synchronously, so the sets are stored before onPause returns.
        prefsEditor.commit();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            AppState.currentLocale = savedInstanceState.getString("lang");
        }
        downloader = new AppUtils(activity);

        toolbar.setTitle(isFilter? "Фильтр" : "Категории");
        toolbar.setBackgroundColor(getResources().getColor(R.color.white_classic));

        // Even in category mode the selection goes into the file named after objectType.
        prefs = activity.getSharedPreferences("filters_" + objectType + "s", Context.MODE_PRIVATE);
        Log.e("files url - " , objectType);
        prefsEditor = prefs.edit();

        items = new ArrayList<FilterTypesItem>();
        adapter = new ServiceFilterAdapter(activity, items);
        // Looked up through the activity, whose view hierarchy contains this fragment's layout
        // once the fragment is attached.
        listView = (ListView) activity.findViewById(R.id.typeListView);
        listView.setAdapter(adapter);
        // Both loaders build their URLs from AppState.currentLocale when they are constructed, so
        // this has to come after the locale restore above.
        if (isFilter) {
            categoriesLoader = new CategoriesLoader();
            categoriesLoader.execute();
        } else {
            typesLoader = new TypesLoader(objectType);
            typesLoader.execute();
        }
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

    class TypesLoader extends AsyncTask<Void, Void, JSONArray> {
        private String url;

        public TypesLoader(String type){
            // E.g. type "leisure" gives base + prefix + locale + "/objects/leisures/", and
            // doInBackground appends "types" to it.
            this.url = ApiEndpoints.baseUrl + ApiEndpoints.apiPrefix + AppState.currentLocale + "/objects/" + type + "s/";
        }

        protected JSONArray doInBackground(Void... voids) {

            try {
                Log.d("url", "url = " + url + "types");
                // Any failure, in loading or in parsing, is caught and turned into a null result.
                String jsonRequest = downloader.loadWithCache(url + "types", 240);
                return new JSONArray(jsonRequest);
            } catch (Exception e) {
                Log.d(tag, "Exception in doInBackground in DownloaderWorker. Message: " + e.getMessage());
                e.printStackTrace();
                return null;
            }
        }

        /**
         * A null result from doInBackground makes result.length() throw; the catch then leaves the
         * list empty, so onPause keeps the stored sets.
         */
        protected void onPostExecute(JSONArray result) {
            try {
                // Ids are matched as strings, as stored in onPause().
                Set<String> filterSet = prefs.getStringSet("types_f", (new LinkedHashSet<String>()));
                items.clear();
                for (int i=0; i<result.length(); i++){
                    FilterTypesItem item = new FilterTypesItem();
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

    class CategoriesLoader extends AsyncTask<Void, Void, JSONArray> {

        /**
         * Both URLs point to leisures and showplaces whatever objectType is, and they take the
         * locale that is current when the loader is constructed.
         */
        private String leisuresUrl = ApiEndpoints.baseUrl + ApiEndpoints.apiPrefix + AppState.currentLocale + "/objects/leisures/categories/";
        private String showplacesUrl = ApiEndpoints.baseUrl + ApiEndpoints.apiPrefix + AppState.currentLocale + "/objects/showplaces/categories/";

        protected JSONArray doInBackground(Void... voids) {
            try {
                // Both lists are loaded before either is parsed; a failure in either one makes the
                // whole result null.
                String showplacesJsonRequest = downloader.loadWithCache(showplacesUrl, 240);
                String leisuresJsonRequest = downloader.loadWithCache(leisuresUrl, 240);

                JSONArray showplacesRequest = new JSONArray(showplacesJsonRequest);
                for (int i=0; i< showplacesRequest.length(); i++){
                    // The added "type" field becomes item.type and the prefix of the "types_t"
                    // keys, e.g. "showplaces_7".
                    showplacesRequest.getJSONObject(i).put("type", "showplaces");
                }

                JSONArray leisuresRequest = new JSONArray(leisuresJsonRequest);
                for (int i=0; i< leisuresRequest.length(); i++){
                    leisuresRequest.getJSONObject(i).put("type", "leisures");
                }

                // Joins both arrays textually: leisures first, then showplaces
                String mergedString = leisuresRequest.toString().substring(0, leisuresRequest.toString().length()-1) + "," + showplacesRequest.toString().substring(1);

                // E.g. leisures [{"id":1}] and showplaces [{"id":7}] become "[{"id":1}" + "," +
                // "{"id":7}]", one array of two objects.
                return new JSONArray(mergedString);

            } catch (Exception e) {
                Log.d(tag, "Exception in doInBackground in DownloaderWorker. Message: " + e.getMessage());
                e.printStackTrace();
                return null;
            }
        }

        protected void onPostExecute(JSONArray result) {
            // Null means the load or the parse failed. The list stays empty, so onPause leaves the
            // stored sets untouched.
            if (result == null) return;
            try {
                Set<String> filterSet = prefs.getStringSet("types_f", (new LinkedHashSet<String>()));
                items.clear();

                // Synthetic "select all" row with id 0; onPause() keeps id 0 out of "types_t". A real
                // category with id 0 would be treated the same way.
                FilterTypesItem typesItem = new FilterTypesItem();
                typesItem.name = "Выбрать все";
                typesItem.id = 0;
                // Its checked state is restored from "types_f" like any other row, since onPause()
                // stores "0" there.
                typesItem.isChecked = filterSet.contains(String.valueOf(typesItem.id));
                items.add(typesItem);

                // Real categories follow the "select all" row, so the list has one row more than
                // the merged array.
                for (int i=0; i<result.length(); i++){
                    FilterTypesItem item = new FilterTypesItem();
                    item.name = result.getJSONObject(i).getString("name");
                    item.id = result.getJSONObject(i).getInt("id");
                    item.type = result.getJSONObject(i).getString("type");
                    // Matched by type and id, as stored in "types_t", since the ids of the two
                    // lists may overlap.
                    item.isChecked = prefs.getStringSet("types_t", new LinkedHashSet<String>()).contains(item.type + "_" + item.id);
                    items.add(item);
                }
                // Redraws once, after all rows are added.
                adapter.notifyDataSetChanged();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
