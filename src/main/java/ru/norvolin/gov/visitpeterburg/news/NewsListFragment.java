/*
 * Shows news categories as tabs over a ViewPager. onActivityCreated attaches a PlacesPagerAdapter
 * to the fragment's places list, binds the activity's SlidingTabLayout and starts
 * LoadCategoriesTask when that list is empty. The task fetches the categories in the background
 * into its own list; its onPostExecute copies the result into places on the main thread and
 * rebuilds the adapter and tabs. onPause cancels the task, and onResume restarts it while places
 * is still empty, and the locale is saved in and restored from the instance state.
 */
package ru.norvolin.gov.visitpeterburg.news;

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
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.common.views.SlidingTabLayout;
import ru.norvolin.gov.visitpeterburg.d.appbar.screens.DrawerToolbarScreen;
import ru.norvolin.gov.visitpeterburg.adapters.PlacesPagerAdapter;
import ru.norvolin.gov.visitpeterburg.fragments.BaseFragment;
import ru.norvolin.gov.visitpeterburg.types.Places;
import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;
import ru.norvolin.gov.visitpeterburg.utils.AppState;
import ru.norvolin.gov.visitpeterburg.utils.AppUtils;
import ru.norvolin.gov.visitpeterburg.controllers.BaseToolbar;
import ru.norvolin.gov.visitpeterburg.controllers.ToolbarOwner;

public class NewsListFragment extends BaseFragment implements ToolbarOwner {

	private BaseToolbar presenter;
	private String tag = "fragment_news";
	/**
	 * Found in the activity's layout, not the fragment's, by setupTabs.
	 */
	SlidingTabLayout tabs;
	/**
	 * Shared by reference with each PlacesPagerAdapter and changed only on the main thread, in
	 * onPostExecute.
	 */
	private List<Places> places;
	PlacesPagerAdapter adapter;
	String url;
	private AppUtils loader;
	private Integer curTab = 0;
	/**
	 * Static, so every instance shares one pager reference, and the one set last is the one the
	 * task rebinds.
	 */
	private static ViewPager pager;
	private LoadCategoriesTask loadTask;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		View v = inflater.inflate(R.layout.fragment_news, null);
		setPresenter(new DrawerToolbarScreen((AppCompatActivity) getActivity(), v));
		return v;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Removes earlier menu items, so this screen has no option items of its own.
		menu.clear();
	}

	public void setPresenter(final BaseToolbar presenter) {
		this.presenter = presenter;
		this.presenter.configure();
	}

	@Override
	public void onPause() {
		super.onPause();
		//убиваем поток на время паузы приложения
		if (null != loadTask) loadTask.cancel(true);
		// A null task is what onResume checks before it starts a new load.
		loadTask = null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (null != savedInstanceState) {
			AppState.currentLocale = savedInstanceState.getString("lang");
		}
		loader = new AppUtils(activity);
		if (places == null) {
			places = new ArrayList<>();
		}


		// Looked up in the fragment's own view, so this must run after onCreateView has returned
		// it.
		pager = getView().findViewById(R.id.news_pager);
		adapter = new PlacesPagerAdapter(getChildFragmentManager(), places);
		pager.setAdapter(adapter);
		// setupTabs binds the tabs to the pager just configured, so it must follow setAdapter.
		setupTabs();
		// Categories already held in places, for example after the view was recreated, are shown
		// without a new request.
		if (places.size() <= 0) {
			loadTask = new LoadCategoriesTask();
			loadTask.execute();
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem menuItem) {
		presenter.onMenuItemSelected(menuItem);

		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A load that onPause cancelled before it delivered starts again.
		if (null == loadTask && places.size() <= 0) {
			loadTask = new LoadCategoriesTask();
			loadTask.execute();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Logs one Flurry analytics event each time the fragment starts.
		com.flurry.android.FlurryAgent.logEvent("\u041d\u043e\u0432\u043e\u0441\u0442\u0438");
	}

	class LoadCategoriesTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Task-local list that shadows the fragment's places, so the background step never touches
		 * the list the adapter reads.
		 */
		private List<Places> places = new ArrayList<>();


		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				Log.i("events url", ApiEndpoints.baseUrl + ApiEndpoints.apiPrefix + AppState.currentLocale + ApiEndpoints.newsPath+"categories");
				url = ApiEndpoints.baseUrl + ApiEndpoints.apiPrefix + AppState.currentLocale + ApiEndpoints.newsPath+"categories";
				String json = loader.loadWithCache(url, 5);
				JSONArray jsonArray;
				jsonArray = new JSONArray(json);

				places.clear();
				// Id 0 marks the leading tab. Its text is set only when isAdded() is true and stays null
				// otherwise.
				Places dummy = new Places();
				dummy.id = 0;
				if(isAdded()){
					dummy.text = getResources().getString(R.string.all);
				}
				places.add(dummy);
			 	// Each array entry becomes one tab after the leading one; a response with three
			 	// categories gives four entries.
			 	for (int i = 0; i < jsonArray.length(); i++) {
					Places newPlace = new Places();
					newPlace.id = jsonArray.getJSONObject(i).getInt("id");
					newPlace.text = jsonArray.getJSONObject(i).getString("name");
					places.add(newPlace);
				}
			} catch (Exception e) {
				// On failure the partly filled list is still handed over, since onPostExecute
				// ignores result.
				Log.d(tag, "Exception in doInBackground in DownloaderWorker. Message: " + e.getMessage());
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				// Runs even when result is false, so a failed load can replace the tabs with an
				// empty or partial list; the same list object is refilled, and a new adapter plus
				// setViewPager redraw pager and tab strip.
				NewsListFragment.this.places.clear();
				NewsListFragment.this.places.addAll(places);
				//перерисовка слайдера и нужного таба
				adapter = new PlacesPagerAdapter(getChildFragmentManager(), NewsListFragment.this.places);
				pager.setAdapter(adapter);
				tabs.setViewPager(pager);

			} catch (Exception e) {
				Log.v("FragmentNews", "  onPostExecute");
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the locale is saved; a new instance loads the category list again.
		outState.putString("lang", AppState.currentLocale);
	}

	void setupTabs(){
		tabs = (SlidingTabLayout) activity.findViewById(R.id.tabs);
		tabs.setCustomTabView(R.layout.tab_item, R.id.tabtext);
		tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
			@Override
			public int getDividerColor(int position) {
				// Dividers are hidden, and every tab position uses the same orange indicator.
				return Color.TRANSPARENT;
			}

			@Override
			public int getIndicatorColor(int position) {
				return getResources().getColor(R.color.orange_selected);
			}

		});
		tabs.setViewPager(pager);
	}

}
