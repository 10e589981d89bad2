/*
 * Lists the audioguides of one category. newInstance stores the category id in the arguments,
 * onCreateView reads it, and onActivityCreated binds an AudioGuideAdapter to the tours list,
 * starting LoadToursTask when that list is first created. The task builds a URL filtered by
 * category, with 0 meaning no filter, downloads it through AppUtils, and parses the "results"
 * array with parseTours. onPostExecute then replaces the list contents and notifies the adapter.
 * Tapping a row opens CardInfoFragment with that tour's id. onPause cancels a running load,
 * onResume restarts it while the list is empty, and locale and category id are saved in the
 * instance state.
 */
package ru.norvolin.gov.visitpeterburg.tours;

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
import ru.norvolin.gov.visitpeterburg.adapters.AudioGuideAdapter;
import ru.norvolin.gov.visitpeterburg.fragments.BaseFragment;
import ru.norvolin.gov.visitpeterburg.types.WalkingTours;
import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;
import ru.norvolin.gov.visitpeterburg.utils.AppState;
import ru.norvolin.gov.visitpeterburg.utils.AppUtils;

public class TourListFragment extends BaseFragment {

    private AppUtils downloader;
    private List<WalkingTours> tours;
    private LoadToursTask loadTask = null;
    private AudioGuideAdapter adapter;
    private ListView listView;
    private int categoryId;

    public static TourListFragment newInstance(int categoryId) {
        TourListFragment fragment = new TourListFragment();
        Bundle args = new Bundle();
        // The category id travels under the key "someInt", which onCreateView() reads back.
        args.putInt("someInt", categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    private String logTag = "FragmentTabAudioGuides";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_walking_tours, container, false);
        // Defaults to 0, the "all" category, when the argument is missing.
        categoryId = getArguments().getInt("someInt", 0);
        return v;
    }

    /**
     * Each object must have id, name, transport_type, intro and duration; a missing key throws and
     * aborts the whole parse. Only image is optional.
     */
    public List<WalkingTours> parseTours(JSONArray toursJson) throws Exception {
        List<WalkingTours> l = new ArrayList<>();
        for (int i = 0; i < toursJson.length(); i++) {
            String intro = toursJson.getJSONObject(i).getString("intro");
            // A JSON null intro is read by getString as the text "null", which is turned into an
            // empty string.
            if(intro.equals("null")){
                intro = "";
            }
            WalkingTours tour = new WalkingTours(
                    toursJson.getJSONObject(i).getInt("id"),
                    toursJson.getJSONObject(i).getString("name"),
                    categoryId,
                    toursJson.getJSONObject(i).getString("transport_type"),
                    intro);
            tour.duration = toursJson.getJSONObject(i).getString("duration");
            tour.audio = "";

            try{
                // A tour without an "image" key gets an empty image and is still added.
                tour.image = toursJson.getJSONObject(i).getString("image");
            } catch(JSONException e){
                tour.image = "";
                e.printStackTrace();
            }
            l.add(tour);
        }
        return l;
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
            // The saved category overrides the argument read in onCreateView().
            categoryId = savedInstanceState.getInt("cat_id");
        }
        downloader = new AppUtils(activity);
        listView = getView().findViewById(R.id.lvWalkingTours);
        // The list is created, and the load started, only once per instance; a retained instance
        // keeps its list and skips this.
        if (tours == null) {
            tours = new ArrayList<>();
            loadTask = new LoadToursTask();
            loadTask.execute();
        }

        // The adapter shares the list that onPostExecute refills, so notifyDataSetChanged is
        // enough to show new data.
        adapter = new AudioGuideAdapter(tours, (MainActivity)activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            if (tours.size() > 0) {
                Bundle args = new Bundle();
                // Only the tour id is passed; CardInfoFragment then shows an empty category label.
                args.putInt("CATID", tours.get(i).id);
                Fragment cardFragment = new CardInfoFragment();
                cardFragment.setArguments(args);
                activity.openFragment(cardFragment, true, false, false);
            }
        });
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(tours == null){
            tours = new ArrayList<>();
        }
        // A load that onPause cancelled before it delivered starts again.
        if(loadTask == null && tours.isEmpty()) {
            loadTask = new LoadToursTask();
            loadTask.execute();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Asking to retain the instance here keeps fields such as tours alive across a
        // configuration change.
        setRetainInstance(true);
        outState.putString("lang", AppState.currentLocale);
        outState.putInt("cat_id", categoryId);
    }

    class LoadToursTask extends AsyncTask<Void, Void, Boolean> {
        List<WalkingTours> loadedTours = new ArrayList<>();
        public LoadToursTask() {
        }

        protected Boolean doInBackground(Void... args) {
            try {
                String url = ApiEndpoints.baseUrl + ApiEndpoints.apiPrefix + AppState.currentLocale;
                url = url + ApiEndpoints.audioguidesPath  + "/";
                // category 0 means all audioguides
                if (categoryId != 0) {
                    // For example, category 5 gives ".../?category=5&page_size=100"; one page of
                    // up to 100 is requested, and no further pages.
                    url = url + "?category=" + categoryId + "&page_size=100";
                } else {
                    url = url + "?page_size=100";
                }
                // The argument 72 is passed through to AppUtils.loadWithCache, which decides what
                // it means.
                String string = downloader.loadWithCache(url, 72);
                Log.d(logTag, "string: " + string);
                JSONObject jobj = new JSONObject(string);
                // The response must be an object holding a "results" array, otherwise the load
                // fails.
                JSONArray jsonArray = jobj.getJSONArray("results");
                loadedTours.clear();
                loadedTours.addAll(parseTours(jsonArray));
                return true;
            } catch (Exception e) {
                Log.d(logTag, "Exception in doInBackground in DownloaderWorker. Message: " + e.getMessage());
                e.printStackTrace();
                return false;
            }
        }

        protected void onPostExecute(Boolean bool) {
            // The result flag is not checked; after a failure loadedTours is empty, so the list is
            // emptied.
            TourListFragment.this.tours.clear();
            TourListFragment.this.tours.addAll(loadedTours);
            adapter.notifyDataSetChanged();
        }
    }
}
