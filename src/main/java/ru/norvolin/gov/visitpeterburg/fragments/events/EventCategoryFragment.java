/*
 * Lists the events of one category as an expandable list of groups and their events. The category
 * id comes from the arguments, and LoadEventsTask downloads the events, without a filter when the
 * id is 0, then refills the list that the adapter displays. Tapping an event opens its card by id.
 * The instance is retained, so a list that is already filled is shown again without a new
 * download.
 */
package ru.norvolin.gov.visitpeterburg.fragments.events;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.MainActivity;
import ru.norvolin.gov.visitpeterburg.adapters.EventsExpandableAdapter;
import ru.norvolin.gov.visitpeterburg.fragments.BaseFragment;
import ru.norvolin.gov.visitpeterburg.types.Events;
import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;
import ru.norvolin.gov.visitpeterburg.utils.AppState;
import ru.norvolin.gov.visitpeterburg.utils.AppUtils;

public class EventCategoryFragment extends BaseFragment {
	private String tag = "fragment_events_cat";

	private AppUtils downloader;
	private LoadEventsTask loadEventsTask;

	private ArrayList<Events> events;
	private EventsExpandableAdapter adapter;


	private int categoryId;
	private ExpandableListView list;

	/**
	 * Stores the id under "someInt1", the key onActivityCreated reads back.
	 */
	public static EventCategoryFragment newInstance(int categoryId) {
		EventCategoryFragment myFragment = new EventCategoryFragment();

		Bundle args = new Bundle();
		args.putInt("someInt1", categoryId);

		myFragment.setArguments(args);

		return myFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup,
							 Bundle bundle) {
		return inflater.inflate(R.layout.fragmenttabevents, viewGroup,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		categoryId = getArguments().getInt("someInt1");
		downloader = new AppUtils(activity);
		list = (ExpandableListView) getView().findViewById(R.id.elv);
		// The list lives on in the retained instance; a new one is made only when none exists yet.
		if(events ==null)
			events = new ArrayList<Events>();
		// The adapter holds this same list object, so refilling it in place and calling
		// notifyDataSetChanged updates the screen.
		adapter = new EventsExpandableAdapter((MainActivity)activity,events);
		activity.aQuery.id(list);
		activity.aQuery.adapter(adapter);
		// Downloads only when the list is empty, so a retained, filled list is not fetched again.
		if(events.size()<=0){
			loadEventsTask = new LoadEventsTask();
			loadEventsTask.execute();
		}


		list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// groupPosition picks the group and childPosition the event inside it; that
				// event's id and name open its card under EventCardFragment.type.
				AppUtils.openSection((MainActivity)activity,events.get(groupPosition).events.get(childPosition).id,EventCardFragment.type,0,events.get(groupPosition).events.get(childPosition).name);

				return true;
			}
		});
		adapter.notifyDataSetChanged();

	}
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Retaining the instance keeps events across recreation, which is what lets the size check
		// skip reloading.
		setRetainInstance(true);
	}


	class LoadEventsTask extends AsyncTask<Void, Void, JSONArray> {
		@Override
		protected JSONArray doInBackground(Void... params) {
			String url = ApiEndpoints.baseUrl+ApiEndpoints.apiPrefix+ AppState.currentLocale+ApiEndpoints.eventsPath;
			// Category 0 means all events, so no filter is added; category 7 appends ?category=7.
			if(categoryId!=0) url+="?category="+categoryId;
			try{
				Log.i("events url", url);
				String data = downloader.loadWithCache(url, 5);
				return new JSONArray(data);
			}catch (Exception e) {
				Log.d(tag, "Exception in doInBackground in DownloaderWorker. Message: "+e.getMessage());
				e.printStackTrace();
				// Returning null tells onPostExecute to leave the current list untouched.
				return null;
			}
		}
		@Override
		protected void onPostExecute(JSONArray dataLoaded) {
			if(dataLoaded!=null) {
				// Cleared before parsing; if an item fails to parse, the items added before it
				// stay and are shown.
				events.clear();
				try {
					for (int i = 0; i < dataLoaded.length(); i++) {
						Events p = new Events(dataLoaded.getJSONObject(i));
						events.add(p);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

}
