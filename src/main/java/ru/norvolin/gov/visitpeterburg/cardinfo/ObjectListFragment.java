/*
 * Shows the objects of one type within one category, under a collapsing header with an image and a
 * description, with search, map and filter buttons. onCreateView sets up the toolbar presenter.
 * onActivityCreated reads the arguments, wires the list with a fake header row and a scroll
 * listener that shrinks the real header, then starts an ObjectsLoader. Each loader builds a URL
 * from the type, category, stored filter preferences, filterGroups and the search query, then
 * downloads it off the main thread. On success it replaces places and fills the header.
 * onDestroyView saves the scroll and header state.
 */
package ru.norvolin.gov.visitpeterburg.cardinfo;

import android.app.Activity;
import android.content.SharedPreferences;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.MainActivity;
import ru.norvolin.gov.visitpeterburg.activities.MainDrawerActivity;
import ru.norvolin.gov.visitpeterburg.adapters.PlacesAdapter;
import ru.norvolin.gov.visitpeterburg.controllers.BaseToolbar;
import ru.norvolin.gov.visitpeterburg.controllers.ToolbarOwner;
import ru.norvolin.gov.visitpeterburg.controllers.menu.DrawerToggleAction;
import ru.norvolin.gov.visitpeterburg.d.appbar.screens.DrawerWhiteTextToolbar;
import ru.norvolin.gov.visitpeterburg.fragments.BaseFragment;
import ru.norvolin.gov.visitpeterburg.fragments.MainMapFragment;
import ru.norvolin.gov.visitpeterburg.filters.FiltersFragment;
import ru.norvolin.gov.visitpeterburg.types.FilterGroup;
import ru.norvolin.gov.visitpeterburg.types.PlacesClick;
import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;
import ru.norvolin.gov.visitpeterburg.utils.AppState;
import ru.norvolin.gov.visitpeterburg.utils.AppUtils;

@SuppressWarnings("deprecation")
public class ObjectListFragment extends BaseFragment implements ToolbarOwner {
	/**
	 * Recreated empty in every onActivityCreated, so each new view triggers a fresh load.
	 */
	ArrayList<PlacesClick> places;
	PlacesAdapter adapter;
	
	String type, title;
    private AppUtils downloader;
    /**
     * Holds the most recently started loader, which is the one onDestroyView cancels.
     */
    private ObjectsLoader placesLoader;
    String url;
    ListView listView;
    View headerView;
    ImageView headerImage;
    TextView headerText;
    boolean hasMore;
    public int catId;
    
    /**
     * Full header height from the layout, the largest height updateHeader sets.
     */
    private int headerHeight;

    /**
     * Smallest height the header can shrink to while scrolling.
     */
    int actionBarHeight;
    
    /**
     * Row heights cached by list position as rows become first visible; they are summed to
     * estimate the scroll offset.
     */
    private Dictionary<Integer, Integer> scrollHeights = new Hashtable<Integer, Integer>();
    
    /**
     * List position saved in onDestroyView and reapplied after every load.
     */
    Integer firstVisiblePosition = 0;

	SearchView searchView;
	/**
	 * Current search text; an empty value is still sent, as an empty search parameter.
	 */
	String query = "";
	String tag = "fragment_objects";

//Filters
    private SharedPreferences prefs;
    /**
     * The loader overwrites these four flags from shared preferences at the start of every
     * request.
     */
    public Boolean nearestFilter = false;
    public Boolean freeFilter = false;
    public Boolean openFilter = false;
    public Boolean offersFilter = false;
    /**
     * Each group's getUrl() text is appended to the request in list order.
     */
    public ArrayList<FilterGroup> filterGroups = new ArrayList<FilterGroup>();
    
    BaseToolbar presenter;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    				Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View currentFragmentView = inflater.inflate(R.layout.fragment_places_click, null);
		// The presenter must exist before onCreateOptionsMenu and onActivityCreated use it.
		setPresenter( new DrawerWhiteTextToolbar((AppCompatActivity) getActivity(), currentFragmentView));
		presenter.setBackAction(new DrawerToggleAction((AppCompatActivity) getActivity()));


        return currentFragmentView;
	}
	
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);
		presenter.inflateMenu(menu, menuInflater);

		searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {
				query = newText;
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				// The parameter shadows the field, so the field is assigned through the outer
				// instance.
				ObjectListFragment.this.query = query;
				placesLoader = new ObjectsLoader();
				placesLoader.execute();
				AppUtils.hideKeyboard(activity);
				return false;
			}
		});
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				// Closing the search clears the text and reloads the list without a search term.
				query = "";
				placesLoader = new ObjectsLoader();
				placesLoader.execute();
				return false;
			}
		});
	}

	public void setPresenter(BaseToolbar presenter) {
		this.presenter = presenter;
		this.presenter.configure();
	}

    @Override
    public void onDestroyView() {
    	// Both values are read while the views still exist, then reapplied in onActivityCreated.
    	firstVisiblePosition = listView.getFirstVisiblePosition();
    	savedHeaderHeight = headerView.getLayoutParams().height;
		super.onDestroyView();
		if (placesLoader != null)
			placesLoader.cancel(true);
		placesLoader = null;
	}
	/**
	 * Header height at the last onDestroyView; 0 before the first one.
	 */
	int savedHeaderHeight = 0;
    
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	if (savedInstanceState != null) {
    		url  = savedInstanceState.getString("url");
    	}
    	type = getArguments().getString("TYPE", "showplaces");
    	title = getArguments().getString("TITLE", "");
    	catId = getArguments().getInt("CATID",0);
    	presenter.setTitle(title);
    	places = new ArrayList<PlacesClick>();
        downloader = new AppUtils(activity);
        listView = (ListView) getView().findViewById(R.id.obj_list);
        headerView = getView().findViewById(R.id.header);
        headerText = (TextView) getView().findViewById(R.id.header_text);
        headerImage = (ImageView) getView().findViewById(R.id.header_img);
		// The fake header is row 0 of the list, so every adapter row sits one position lower.
		final View fakeHeader = activity.getLayoutInflater().inflate(R.layout.fake_header, listView, false);
		listView.addHeaderView(fakeHeader);

        adapter = new PlacesAdapter((MainActivity) activity, places); 
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				// Position 0 is the fake header
				if (pos <= 0)
					return;
				// For example, a tap at list position 3 opens places.get(2).
				pos-=1;
				// This screen's title is passed as the category name, and the place's id as CATID.
				Navigation.openCategoryDetail(activity, type, title, places.get(pos).id);
			}
		});
        // Read before any scrolling or restore changes it, so it holds the full height.
        headerHeight = headerView.getLayoutParams().height;
        actionBarHeight = (int) activity.getResources().getDimension(
                R.dimen.actionbar_height);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
	            // Alpha is the current height over the full height, so 150 of 300 gives 0.5. It
	            // uses the height from before updateHeader runs in the same event.
	            double k = (double) headerView.getLayoutParams().height / headerHeight;
	            headerImage.setAlpha((float)  k );
				updateHeader();
			}
		});
		// The count includes the fake header row, so with an empty adapter it is 1 and position 0
		// passes.
		if (listView.getCount() > firstVisiblePosition ) {
			listView.setSelection(firstVisiblePosition);
	    	ViewGroup.LayoutParams layoutParams = headerView.getLayoutParams();
	    	layoutParams.height = savedHeaderHeight;
	    	headerView.setLayoutParams(layoutParams);
		}

        setupButtons();
        if (places.size() <= 0) {
            placesLoader = new ObjectsLoader();
            placesLoader.execute();
        }
    }
    
	public boolean onOptionsItemSelected(MenuItem item) {
		presenter.onMenuItemSelected(item);
		return super.onOptionsItemSelected(item);
	}
	
	public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putString("url",url);
    }
    
    // Sums cached row heights above the first visible row to estimate the scroll offset
    public int getListScrollY() {
        // With no rows yet laid out, the offset is 0. Rows never seen as first visible have no
        // cached height and count as 0, so after a fast jump the estimate is too low.
        View c = listView.getChildAt(0);
        if (c == null) {
            return 0;
        }
        // For example, a first visible position of 2 with cached heights 100 and 120 and a child
        // top of -30 gives 30 + 100 + 120 = 250.
        int result= -c.getTop();
        // Caching the current row's height here is what fills the table as the user scrolls.
        scrollHeights.put(listView.getFirstVisiblePosition(), c.getHeight());

        for (int i=0; i< listView.getFirstVisiblePosition(); i++) {
            if (scrollHeights.get(i) != null) {
                result += scrollHeights.get(i);
            }
        }
        return result;
    }
    
    void updateHeader() {
        int scrollY = getListScrollY();
        ViewGroup.LayoutParams layoutParams = headerView.getLayoutParams();
        // For example, with a full height of 300 and an action bar of 56, a scroll of 100 gives
        // 200 and a scroll of 400 is clamped to 56. An offset of 0 or less restores 300.
        int newHeight = headerHeight;
        if (scrollY > 0) {
            newHeight -= scrollY;
            if (newHeight <= actionBarHeight) {
                newHeight = actionBarHeight;
            }
            layoutParams.height = newHeight;
        } else {
            layoutParams.height = newHeight;
        }
        
        // The description hides once the offset passes 100 pixels and shows again below that.
        if (scrollY > 100) {
        	headerText.setVisibility(View.GONE);
        } else {
        	headerText.setVisibility(View.VISIBLE);
        }
        
        headerView.setLayoutParams(layoutParams);
    }
    
    class ObjectsLoader extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
	        String url = ApiEndpoints.baseUrl + ApiEndpoints.apiPrefix + AppState.currentLocale + "/objects/" + type;
	        String urlObjectCat = url +"?categories=" + catId;
	        // Every request starts with the category and the shared filter query; the stored
	        // preference filters follow it.
	        final String finalUrl = urlObjectCat+"&"+ApiEndpoints.buildFilterQuery();
	        // One preferences file per type, for example "filters_shops"; this runs on the
	        // background thread and writes the public flag fields.
	        prefs = activity.getSharedPreferences("filters_" + type, Activity.MODE_PRIVATE);
	        nearestFilter =  prefs.getBoolean("vp_nearest", false);
	        freeFilter =  prefs.getBoolean("vp_free", false);
	        offersFilter =  prefs.getBoolean("vp_spec", false);
	        openFilter =  prefs.getBoolean("vp_open", false);
	        String urlObject = finalUrl;
	        if (nearestFilter) {
	            // Longitude comes before latitude in the location value.
	            urlObject += "&location="+activity.longitude+","+activity.latitude;
	        }
	        if (freeFilter) {
	            urlObject += "&free=true";
	        }
	        if (offersFilter) {
	            urlObject += "&has_offers=true";
	        }
	        if (openFilter) {
	            urlObject += "&open_now=true";
	        }
	        // A set's toString gives "[a, b]", and stripping brackets and spaces leaves "a,b";
	        // spaces inside values are removed too. An empty set gives "" and adds no parameter.
	        String services = prefs.getStringSet("services_f", new LinkedHashSet<String>()).toString();
	        services = services.replace("[","").replace("]","").replace(" ","");
	        if (!services.equals("")) urlObject += "&services=" + services;
	        String types = prefs.getStringSet("types_f", new LinkedHashSet<String>()).toString();
	        types = types.replace("[","").replace("]","").replace(" ","");
	        if (!types.equals("")) urlObject += "&types=" + types;
	        // -1 means no star filter; the stored value is zero-based, so 2 is sent as star=3.
	        int star = prefs.getInt("stars_amount", -1);
	        if (star >= 0) {
	            urlObject += "&star=" + (star+1);
	        }
	        
	        for (int i = 0; i < filterGroups.size(); i++) {
	            urlObject += filterGroups.get(i).getUrl();
	        }
			try {
				// URLEncoder form-encodes the text, so a space becomes "+".
				urlObject += "&search="+URLEncoder.encode(query, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// A page size of 1000 asks for everything in one page; no further pages are requested.
			String finalUrlObject = urlObject+"&page_size=1000";

			Log.i(tag, "url objects_list="+finalUrlObject);
			try{
				String response = downloader.loadWithCache(finalUrlObject, 72);
				return new JSONObject(response);

			} catch (Exception e) {
				Log.d(tag, "BaseFragmentObject Exception in doInBackground in DownloaderWorker. Message: " + e.getMessage());
				e.printStackTrace();
			}
			// A null result goes to onPostExecute. There, the call on result throws into the
			// catch before the list is cleared, so the rows shown stay.
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
            try {
                // The reply must be an object with a "results" array; "image" (a path joined to
                // baseUrl) and "description" are optional.
                JSONArray results = result.getJSONArray("results");
                places.clear();
                for (int i = 0; i < results.length(); i++) {
                    places.add(new PlacesClick(results.optJSONObject(i)));
                }
				activity.imageLoader.displayImage(ApiEndpoints.baseUrl + result.optString("image"),
						headerImage, MainDrawerActivity.displayOptions);
            	headerText.setText(
            			result.optString("description", ""));
                adapter.notifyDataSetChanged();
                hasMore = false;
            	headerView.setBackgroundColor(Color.BLACK);
            } catch (Exception e) {
            	Log.v("BaseFragmentObject", "  onPostExecute");
            	e.printStackTrace();
            }
            // Runs whether or not the load succeeded, reapplying the saved list position.
            listView.setSelection(firstVisiblePosition);
		}
    	
    }

    void setupButtons() {
        // The map URL has the same category and shared filter query as the loader, but no stored
        // preference filters, filterGroups or search term.
        getView().findViewById(R.id.map).setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
                Fragment fragment = new MainMapFragment();
                Bundle extras = new Bundle();
                extras.putFloat("ZOOM", 15);
                String url = ApiEndpoints.baseUrl + ApiEndpoints.apiPrefix + AppState.currentLocale + "/objects/" + type;
                String urlObjectCat = url +"?categories=" + catId;
                extras.putString("url", urlObjectCat+"&"+ApiEndpoints.buildFilterQuery()+"&page_size=1000");
                // The last character of type is dropped, so "shops" becomes "shop"; type must have
                // at least one character or substring throws.
                extras.putString("TYPE", type.substring(0, type.length()-1));
                extras.putString("TITLE", title );
                fragment.setArguments(extras);
                activity.openFragment(fragment, true, false, false);

            }
		});
        getView().findViewById(R.id.filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The filters screen gets this fragment, with the full type as searchText and the
                // shortened type as filterType.
                FiltersFragment filtersFragment = new FiltersFragment(ObjectListFragment.this);
                filtersFragment.searchText = type;
                filtersFragment.filterType = type.substring(0, type.length()-1);
                activity.openFragment(filtersFragment, true, false, false);
            }
        });
    }

}
