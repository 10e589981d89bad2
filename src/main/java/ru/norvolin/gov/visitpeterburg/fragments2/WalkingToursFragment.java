/*
 * Lists the walking tours or audio guides of one category and opens a RouteCardFragment for the
 * tapped tour. newInstance stores the category id in the arguments, onCreateView reads it, and
 * ToursLoadTask uses it to build the request in the background. onPostExecute refills the same
 * tours list the RoutesAdapter was built with and then notifies the adapter. The endpoint choice
 * follows the static RoutesFragment.audioGuides flag.
 */
package ru.norvolin.gov.visitpeterburg.fragments2;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.MainActivity;
import ru.norvolin.gov.visitpeterburg.adapters.RoutesAdapter;
import ru.norvolin.gov.visitpeterburg.fragments.BaseFragment;
import ru.norvolin.gov.visitpeterburg.types.WalkingTours;
import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;
import ru.norvolin.gov.visitpeterburg.utils.AppState;
import ru.norvolin.gov.visitpeterburg.utils.AppUtils;

public class WalkingToursFragment extends BaseFragment {


    private ToursLoadTask loadTask;
    private ListView listView;
    private String logTag = "fragment_routes_cat";
    private RoutesAdapter adapter;
    private List<WalkingTours> tours;
    private AppUtils httpLoader;
    /**
     * Category 0 means all tours, matching the first tab that RoutesFragment prepends.
     */
    private int categoryId;

    public static WalkingToursFragment newInstance(int id) {
        WalkingToursFragment f = new WalkingToursFragment();

        Bundle args = new Bundle();
        // The category id travels under the key "someInt", which onCreateView reads back.
        args.putInt("someInt", id);
        f.setArguments(args);

        return f;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_walking_tours, container, false);

        categoryId = getArguments().getInt("someInt", 0);

        return v;
    }


    /**
     * Each tour is built from the JSON fields id, name, transport_type, intro and duration; any of
     * these missing throws and aborts the whole list, while a missing image only becomes an empty
     * string.
     */
    public List<WalkingTours> parseTours(JSONArray places) throws Exception {
        List<WalkingTours> result = new ArrayList<WalkingTours>();

        for (int i = 0; i < places.length(); i++) {
            String des = places.getJSONObject(i).getString("intro");

            // getString returns a JSON null as the text "null", which is turned into an empty
            // description here.
            if (des.equals("null")) {
                des = "";
            }
            WalkingTours w = new WalkingTours(places.getJSONObject(i).getInt("id"), places.getJSONObject(i).getString("name"), categoryId, places.getJSONObject(i).getString("transport_type"), des);
            w.duration = places.getJSONObject(i).getString("duration");
            w.audio = "";
            try {
                w.image = places.getJSONObject(i).getString("image");
            } catch (JSONException e) {
                w.image = "";
                e.printStackTrace();
            }
            result.add(w);
        }
        return result;
    }

    class ToursLoadTask extends AsyncTask<Void, Void, Boolean> {
        List<WalkingTours> loadedTours = new ArrayList<WalkingTours>();

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = false;
            try {
                String url = ApiEndpoints.baseUrl + ApiEndpoints.apiPrefix + AppState.currentLocale;
                if (RoutesFragment.audioGuides) {
                    url = url + ApiEndpoints.audioguidesPath + "/";
                } else {
                    url = url + ApiEndpoints.routesPath + "/";
                }

                // Category 5 gives "...?category=5&page_size=100", category 0 gives
                // "...?page_size=100"; only the results array of this single response is read.
                if (categoryId != 0) {
                    url = url + "?category=" + categoryId + "&page_size=100";
                } else {
                    url = url + "?page_size=100";
                }
                String string = httpLoader.loadWithCache(url, 72);
                Log.d(logTag, "string: " + string);
                JSONObject data = new JSONObject(string);
                JSONArray toursJson = data.getJSONArray("results");
                loadedTours.clear();
                loadedTours.addAll(parseTours(toursJson));
                result = true;
            } catch (Exception e) {
                Log.d(logTag, "Exception in doInBackground in DownloaderWorker. Message: " + e.getMessage());
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Refills the list object the adapter already holds, so notifying it is enough; a
            // failed load leaves the list empty.
            tours.clear();
            tours.addAll(loadedTours);

            adapter.notifyDataSetChanged();
        }

    }


    @Override
    public void onPause() {
        super.onPause();
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = null;

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            AppState.currentLocale = savedInstanceState.getString("lang");
            // A restored category id replaces the one read from the arguments in onCreateView.
            categoryId = savedInstanceState.getInt("cat_id");
            RoutesFragment.audioGuides = savedInstanceState.getBoolean("audio_guides");
        }

        httpLoader = new AppUtils(activity);

        listView = (ListView) getView().findViewById(R.id.lvWalkingTours);

        // tours is null only on first creation, so a retained instance keeps its loaded list and
        // does not reload.
        if (tours == null) {
            tours = new ArrayList<>();
            loadTask = new ToursLoadTask();
            loadTask.execute();

        }

        adapter = new RoutesAdapter(tours, (MainActivity) activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The size check skips taps while the list is still empty.
            if (tours.size() > 0) {
                Bundle args = new Bundle();
                // The tour's id is passed under "CATID" to the route card screen.
                args.putInt("CATID", tours.get(position).id);
                Fragment toWalkingToursPlaces = new RouteCardFragment();
                toWalkingToursPlaces.setArguments(args);
                activity.openFragment(toWalkingToursPlaces, true, false, false);
            }
        });
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onResume() {
        super.onResume();
        if (tours == null) {
            tours = new ArrayList<>();
        }
        // A load that onPause cancelled before it delivered starts again.
        if (loadTask == null && tours.isEmpty()) {
            loadTask = new ToursLoadTask();
            loadTask.execute();
        }

    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);

        // Retention is switched on only once state is first saved, so earlier recreations still
        // build a fresh instance.
        setRetainInstance(true);
        savedInstanceState.putString("lang", AppState.currentLocale);
        // Category and the shared audio guide flag are saved so onActivityCreated can rebuild the
        // same request after recreation.
        savedInstanceState.putInt("cat_id", categoryId);
        savedInstanceState.putBoolean("audio_guides", RoutesFragment.audioGuides);

    }


}
