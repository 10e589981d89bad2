/*
 * Shows the event categories as swipeable tabs, one page per category, under a main-menu toolbar
 * with search and a map of all events. LoadCategoriesTask downloads the category list and puts an
 * "all" entry with id 0 first. On completion it copies that list into places, gives the pager a
 * fresh adapter and re-binds the tab strip. setupTabs runs only after eventsPager is assigned,
 * because it binds the strip to the pager. The locale is saved and restored so the request URLs
 * keep the same language after recreation.
 */
package ru.norvolin.gov.visitpeterburg.fragments.events;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.common.views.SlidingTabLayout;
import ru.norvolin.gov.visitpeterburg.adapters.PlacesTabsAdapter;
import ru.norvolin.gov.visitpeterburg.controllers.BaseToolbar;
import ru.norvolin.gov.visitpeterburg.controllers.ToolbarOwner;
import ru.norvolin.gov.visitpeterburg.d.appbar.screens.MainMenuToolbar;
import ru.norvolin.gov.visitpeterburg.fragments.BaseFragment;
import ru.norvolin.gov.visitpeterburg.fragments.MainMapFragment;
import ru.norvolin.gov.visitpeterburg.fragments.SearchFragment;
import ru.norvolin.gov.visitpeterburg.types.Places;
import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;
import ru.norvolin.gov.visitpeterburg.utils.AppState;
import ru.norvolin.gov.visitpeterburg.utils.AppUtils;
import com.flurry.android.FlurryAgent;

public class EventsFragment extends BaseFragment implements ToolbarOwner {
	private String tag = "fragment_events";
	/**
	 * The pager of this fragment's current view; onPostExecute uses whichever pager was assigned
	 * last.
	 */
	private ViewPager eventsPager;
	PlacesTabsAdapter pagerAdapter;
	/**
	 * Backs the pager adapter; a filled list kept across view recreation skips the download.
	 */
	private List<Places> places;
	SlidingTabLayout tabLayout;
	private BaseToolbar presenter;
	private AppUtils downloader;
	private LoadCategoriesTask loadCategoriesTask;
	String url;
	Integer pagerState=0;

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		View view = inflater.inflate(R.layout.fragment_events,
				null);
		setPresenter(new MainMenuToolbar((AppCompatActivity)getActivity(),view));
		return view;

	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		presenter.inflateMenu(menu, inflater);
	}

	public void setPresenter(BaseToolbar presenter) {
		this.presenter = presenter;

		this.presenter.configure();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancelling means onPostExecute will not touch the pager of a destroyed layout.
		if(loadCategoriesTask !=null)
			loadCategoriesTask.cancel(true);
		loadCategoriesTask =null;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(savedInstanceState!=null) {
			AppState.currentLocale = savedInstanceState.getString("lang");
		}
		downloader = new AppUtils(activity);
		Log.d("sss","pager_state="+pagerState);
		if(places==null)
			places = new ArrayList<Places>();
		eventsPager = (ViewPager) getView().findViewById(R.id.events_pager);

		// The pager gets an adapter on the current, possibly empty, list so it has one before the
		// load ends.
		pagerAdapter = new PlacesTabsAdapter(getChildFragmentManager(),places);

		eventsPager.setAdapter(pagerAdapter);
		setupTabs();

		if(places.size()<=0){
			loadCategoriesTask = new LoadCategoriesTask();
			loadCategoriesTask.execute();
		}

		getView().findViewById(R.id.map).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Fragment fr = new MainMapFragment();
				Bundle b = new Bundle();
				// The map receives the events map endpoint for the current locale plus an isEvents
				// flag.
				b.putString("url", ApiEndpoints.baseUrl+ApiEndpoints.apiPrefix+AppState.currentLocale+ApiEndpoints.eventsPath+"map/");
				b.putString("TITLE",getString(R.string.menu_3));
				b.putBoolean("isEvents", true);
				fr.setArguments(b);
				activity.openFragment(fr,true,false,false);
			}
		});

	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Search opens SearchFragment, and the presenter still receives the same item afterwards.
		if(item.getItemId()==R.id.action_search){
			Fragment frag = new SearchFragment();
			activity.openFragment(frag,true,false,false);
		}
		presenter.onMenuItemSelected(item);
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume(){
		super.onResume();
		FlurryAgent.logEvent("\u0421\u043e\u0431\u044b\u0442\u0438\u044f");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("lang", AppState.currentLocale);
	}

	class LoadCategoriesTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Filled on the worker thread and copied into places only in onPostExecute, so the
		 * adapter's list is changed only on the main thread.
		 */
		private List<Places> categories = new ArrayList<>();
		public LoadCategoriesTask() {}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			try{
				Log.i("events url", ApiEndpoints.baseUrl+ApiEndpoints.apiPrefix+ AppState.currentLocale+ApiEndpoints.eventsPath+"categories");
				url = ApiEndpoints.baseUrl+ApiEndpoints.apiPrefix+ AppState.currentLocale+ApiEndpoints.eventsPath+"categories";
				String data = downloader.loadWithCache(url, 5);
				JSONArray all = new JSONArray(data);
				categories.clear();
				// The first tab is "all" with id 0, the value for which EventCategoryFragment adds
				// no category filter.
				Places all_e = new Places();
				all_e.id =0;
				// getResources needs the fragment to be attached; if it is not, the "all" entry
				// keeps no title.
				if(isAdded()) all_e.text = getResources().getString(R.string.all);
				categories.add(all_e);

				// Each JSON item supplies an id and a name; a missing key throws, and the task
				// ends with false.
				for(int i=0;i<all.length();i++){
					Places p = new Places();
					p.id = all.getJSONObject(i).getInt("id");
					p.text = all.getJSONObject(i).getString("name");
					categories.add(p);
				}
				return true;
			}catch (Exception e) {
				Log.d(tag, "Exception in doInBackground in DownloaderWorker. Message: "+e.getMessage());
				e.printStackTrace();
				return false;
			}

		}
		@Override
		protected void onPostExecute(Boolean dataLoaded) {
			try{
				// Copies the gathered categories whatever the result was; after a failure before
				// the first add, this is an empty list.
				places.clear();
				places.addAll(categories);
				// The pager gets a fresh adapter, and re-binding the tab strip lets it read the
				// new pages.
				pagerAdapter = new PlacesTabsAdapter(getChildFragmentManager(),places);
				eventsPager.setAdapter(pagerAdapter);
				tabLayout.setViewPager(eventsPager);
			} catch(Exception e) {
				Log.v("FragmentEvents", "  onPostExecute");
				e.printStackTrace();
			}
		}
	}

	void setupTabs(){
		// The tab strip belongs to the activity's layout, not to this fragment's view.
		tabLayout = (SlidingTabLayout)activity.findViewById(R.id.tabs);

		tabLayout.setCustomTabView(R.layout.tab_item,R.id.tabtext);
		tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
			@Override
			public int getIndicatorColor(int position) {
				// Every tab uses the same orange_selected indicator colour, and the transparent
				// divider means no divider shows.
				return getResources().getColor(R.color.orange_selected);
			}

			@Override
			public int getDividerColor(int position) {
				return Color.TRANSPARENT;
			}
		});
		tabLayout.setViewPager(eventsPager);
	}
}
