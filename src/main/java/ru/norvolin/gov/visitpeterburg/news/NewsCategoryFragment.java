/*
 * Shows a grid of news items, optionally filtered by category, and opens a news card on tap.
 * onActivityCreated creates the list and starts a background load on first creation. onPause
 * cancels any running load, and onResume restarts it while the list is still empty. The background
 * task parses the JSON on a worker thread, and onPostExecute copies the results into the list
 * shared with the adapter. Because the instance is retained, the list survives re-creation and is
 * not fetched again.
 */
package ru.norvolin.gov.visitpeterburg.news;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.MainActivity;
import ru.norvolin.gov.visitpeterburg.adapters.NewsAdapter;
import ru.norvolin.gov.visitpeterburg.fragments.BaseFragment;
import ru.norvolin.gov.visitpeterburg.types.Places;
import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;
import ru.norvolin.gov.visitpeterburg.utils.AppState;
import ru.norvolin.gov.visitpeterburg.utils.AppUtils;

public class NewsCategoryFragment extends BaseFragment {

	/**
	 * Zero means no category filter; any other value adds a category parameter to the request.
	 */
	private int categoryId;

	/**
	 * Null only before the first onActivityCreated or onResume; once created it is the same list
	 * object handed to the adapter and refilled in place.
	 */
	private List<Places> places;
	private AppUtils networkLoader;
	private NewsAdapter adapter;

	private GridView gridView;
	private NewsLoadTask loadTask;
	
	private String logTag = "fragment_news_cat";

	/**
	 * The id travels in the arguments bundle under the key "someInt", which onCreateView reads
	 * back.
	 */
	public static NewsCategoryFragment newInstance(int categoryId) {
		NewsCategoryFragment myFragment = new NewsCategoryFragment();

		Bundle args = new Bundle();
		args.putInt("someInt", categoryId);
		myFragment.setArguments(args);

		return myFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragmenttabnews, container, false);

		// Fetch the category id from the arguments
		categoryId = getArguments().getInt("someInt", 0);
		
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		 // cancel(true) interrupts the worker and stops onPostExecute from running, so no stale
		 // results reach the list. Clearing loadTask lets onResume start a new load.
		 if (loadTask != null) {
	        	loadTask.cancel(true);
	        }
	        loadTask = null;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		networkLoader = new AppUtils(activity);	
        gridView = getView().findViewById(R.id.gridView1);
       
        // A non-null list means a retained instance already holds data, so no new request is made.
        if (places == null) {
			places = new ArrayList<Places>();
			loadTask = new NewsLoadTask();
			loadTask.execute();
		} 
        
        // A new adapter is built on every view creation over the same places list.
        adapter = new NewsAdapter(activity, activity.aQuery, MainActivity.regularTypeface, places, (MainActivity)activity);
        activity.aQuery.id(gridView);        
        activity.aQuery.adapter(adapter);
        
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Guards against taps before any item has loaded. The card receives its title and
				// id through static fields, so each tap overwrites the values from the previous
				// one.
				if(places.size()>0){
					CardInfoNewsFragment.newsTitle = places.get(position).text;
					CardInfoNewsFragment fragment = new CardInfoNewsFragment();	                        	
                	activity.openFragment(fragment, false, true, false);
                	// передача айди новости в карточку
                	CardInfoNewsFragment.newsId = places.get(position).id;
				}          	
			}
		});
        
        adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Ensures the list exists before onActivityCreated runs on a re-created view.
		if (places == null) {
			places = new ArrayList<Places>();
		}
		// A load that onPause cancelled before it delivered starts again.
		if (loadTask == null && places.isEmpty()) {
			loadTask = new NewsLoadTask();
			loadTask.execute();
		}
	}

	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Retaining the instance keeps places and categoryId across configuration changes.
		setRetainInstance(true);		
	}

	/**
	 * Runs the request and parsing off the UI thread. Results are gathered in loadedPlaces, and
	 * the fragment's list is touched only in onPostExecute, on the UI thread.
	 */
	class NewsLoadTask extends AsyncTask<Void, Void, Boolean> {
		
		List<Places> loadedPlaces = new ArrayList<Places>();

		public NewsLoadTask() {
		}

		@Override
		protected Boolean doInBackground(Void... params) {			
			// Example: with categoryId 5 the query is "?category=5&page_size=1000"; with 0 it is
			// "?page_size=1000".
			String url = ApiEndpoints.baseUrl + ApiEndpoints.apiPrefix
					+ AppState.currentLocale + ApiEndpoints.newsPath;
			 String query;
			 if(categoryId != 0 ){
				 query = "?category=" + categoryId + "&page_size=1000";
			 } else {
				 query = "?page_size=" + 1000;
			 }
			 
			 url = url + query;
			 
			try {
				Log.i("news url", url);
				String responseJsonStr = networkLoader.loadWithCache(url, 5);
				JSONObject jsonObject = new JSONObject(responseJsonStr);
				// Expects a top-level object with a "results" array. A missing key, or a missing
				// field on any item, throws and leads to the false return.
				JSONArray jsonArray = jsonObject.getJSONArray("results");
				
				// Any item added before a parse exception stays in loadedPlaces.
				loadedPlaces.clear();
				
				for (int i = 0; i < jsonArray.length(); i++) {
					Places item = new Places();
					item.id = jsonArray.getJSONObject(i).getInt("id");
					item.text = jsonArray.getJSONObject(i).getString("title");
					item.image = jsonArray.getJSONObject(i).getString("image");
					item.descriprion = jsonArray.getJSONObject(i).getString("intro");
	                item.date = jsonArray.getJSONObject(i).getString("created");
	              
					loadedPlaces.add(item);

				}
			} catch (Exception ex) {
				Log.d(logTag,
						"Exception in doInBackground in DownloaderWorker. Message: "
								+ ex.getMessage());
				ex.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {			
			// The Boolean result is not checked; the list takes whatever loadedPlaces holds.
			// Contents are replaced in place so the list object held by the adapter stays the
			// same.
			places.clear();
			places.addAll(loadedPlaces);
			adapter.notifyDataSetChanged();
			Log.d(logTag, "name: " + places.size());
		}
	}
	
}
