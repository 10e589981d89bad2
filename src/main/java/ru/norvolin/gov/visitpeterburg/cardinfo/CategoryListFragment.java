/*
 * Shows a grid of object categories for one type taken from the fragment arguments, and opens the
 * objects list of a tapped category. onCreateView builds the toolbar presenter, which the later
 * menu, title and back calls rely on. onActivityCreated reads the arguments, binds an adapter to
 * the retained categories list and starts a CategoriesLoader only when that list is empty. The
 * loader fetches the category JSON off the main thread and refills the same list in place.
 * onDestroyView records the first visible grid position and cancels any running load.
 */
package ru.norvolin.gov.visitpeterburg.cardinfo;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.json.JSONArray;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.MainActivity;
import ru.norvolin.gov.visitpeterburg.adapters.ObjectCategoryAdapter;
import ru.norvolin.gov.visitpeterburg.controllers.BaseToolbar;
import ru.norvolin.gov.visitpeterburg.controllers.ToolbarOwner;
import ru.norvolin.gov.visitpeterburg.controllers.menu.DrawerToggleAction;
import ru.norvolin.gov.visitpeterburg.d.appbar.screens.BlackMenuToolbarScreen;
import ru.norvolin.gov.visitpeterburg.fragments.BaseFragment;
import ru.norvolin.gov.visitpeterburg.fragments.SearchFragment;
import ru.norvolin.gov.visitpeterburg.types.ObjectCategory;
import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;
import ru.norvolin.gov.visitpeterburg.utils.AppState;
import ru.norvolin.gov.visitpeterburg.utils.AppUtils;
import com.flurry.android.FlurryAgent;

@SuppressWarnings("deprecation")
public class CategoryListFragment extends BaseFragment implements ToolbarOwner {
	
	/**
	 * type is the API path segment and is also passed on to search and to the objects list; title
	 * goes to the toolbar.
	 */
	String type, title;
	/**
	 * Grid position reapplied when the view is rebuilt; written in onDestroyView.
	 */
	int savedPosition;

    private AppUtils downloader;
    private CategoriesLoader categoriesLoader;
    private GridView grid;
    /**
     * Outlives the view, so a screen rebuilt from the back stack keeps its data; the adapter wraps
     * this same instance, so it is changed in place and never replaced.
     */
    private ArrayList<ObjectCategory> categories;
    private ObjectCategoryAdapter adapter;
    
    private String tag = "fragment_places";
    

    BaseToolbar presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    				Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu is not called and the toolbar menu stays empty.
        setHasOptionsMenu(true);
        // Reset only for a new screen; a view rebuilt from the back stack keeps the position saved
        // in onDestroyView.
        if (categories == null) savedPosition = 0;
        View currentFragmentView = inflater.inflate(R.layout.fragment_places, null);
		// The presenter must exist here because onCreateOptionsMenu and onActivityCreated call it,
		// and both run after onCreateView.
		setPresenter( new BlackMenuToolbarScreen((AppCompatActivity) getActivity(), currentFragmentView));
		presenter.setBackAction(new DrawerToggleAction((AppCompatActivity) getActivity()));
        return currentFragmentView;
	}
	
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);
		presenter.inflateMenu(menu, menuInflater);
	}

	public void setPresenter(BaseToolbar presenter) {
		this.presenter = presenter;
		this.presenter.configure();
	}
	
    @Override
    public void onDestroyView() {
    	// Read before super while the grid still exists; onActivityCreated must have set grid
    	// first.
    	savedPosition = grid.getFirstVisiblePosition();
		super.onDestroyView();
		// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so a late result
		// cannot touch the adapter of a destroyed view.
		if (categoriesLoader != null)
			categoriesLoader.cancel(true);
		categoriesLoader = null;
	}
    
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	// The language is restored before the loader builds its URL from AppState.currentLocale.
    	if (savedInstanceState != null) {
    		AppState.currentLocale = savedInstanceState.getString("lang");
    	}
        downloader = new AppUtils(activity);
    	type = getArguments().getString("TYPE", "showplaces");
    	title = getArguments().getString("TITLE", "");
    	presenter.setTitle(title);
        grid = (GridView) getView().findViewById(R.id.object_cetegs);

        if (categories == null) {
            categories = new ArrayList<ObjectCategory>();
        }

        // A new adapter is made for each new view, but it wraps the retained list, so a returning
        // screen shows its categories at once without a reload.
        adapter = new ObjectCategoryAdapter((MainActivity) activity, categories);
        grid.setAdapter(adapter);

        // The grid has no header row, so the click position indexes categories directly.
        grid.setOnItemClickListener((parent, view, position, id) -> {
			Navigation.openObjectsList(activity,
					type,
					categories.get(position).name,
					categories.get(position).id);
		});

        // On a first visit the count is 0 and the position is 0, so nothing is selected; a saved
        // position of 5 with only 3 items is also skipped.
        if (grid.getCount() > savedPosition) {
        	grid.setSelection(savedPosition);
        }
        // An empty server reply leaves the list empty, so the next rebuild of the view tries
        // again.
        if (categories.size() <= 0) {
            categoriesLoader = new CategoriesLoader();
            categoriesLoader.execute();
        }
    }
    
	public boolean onOptionsItemSelected(MenuItem item) {
		// Search is scoped to this screen's type; the item is still passed to the presenter
		// afterwards.
		if (item.getItemId() == R.id.action_search) {
	        Fragment fragment = new SearchFragment();
	        Bundle extras = new Bundle();
	        extras.putString("TYPE", type);
	        fragment.setArguments(extras);
	        activity.openFragment(fragment, true, false, false);
        }
		presenter.onMenuItemSelected(item);
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	        FlurryAgent.logEvent("Достопримечательности. Категории");
	}
	
	public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putString("lang", AppState.currentLocale);
    }


    class CategoriesLoader extends AsyncTask<Void, Void, ArrayList<ObjectCategory>> {
		@Override
		protected ArrayList<ObjectCategory> doInBackground(Void... params) {
			ArrayList<ObjectCategory> arrayResults = new ArrayList<ObjectCategory>();
            String response;
            try{
                // For example, type showplaces gives a URL that ends in "/objects/showplaces/main"
                // under the current locale.
                String url = ApiEndpoints.baseUrl + ApiEndpoints.apiPrefix + AppState.currentLocale + "/objects/" + type + "/main";
                Log.i("places url", url);
                response = downloader.loadWithCache(url, 72);

                // The reply must be a top-level JSON array with one object per category.
                JSONArray jsonArray = new JSONArray(response);

				for (int i = 0; i < jsonArray.length(); i++){
					arrayResults.add(new ObjectCategory(jsonArray.optJSONObject(i)));
				}
                
            } catch (Exception e) {
                // Any network or parse failure ends here, and the items parsed so far are
                // returned, so the result is never null.
                Log.d(tag, "Exception in doInBackground in DownloaderWorker. Message: " + e.getMessage(), e);
                e.printStackTrace();
            }
            return arrayResults;
		}
		
		@Override
		protected void onPostExecute(ArrayList<ObjectCategory> result) {
			// Runs on the main thread; the list is cleared and refilled rather than replaced,
			// which keeps the adapter's reference valid.
			categories.clear();
			categories.addAll(result);
			adapter.notifyDataSetChanged();
		}
    }
}
