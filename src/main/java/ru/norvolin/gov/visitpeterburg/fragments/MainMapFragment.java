/*
 * Shows a map of objects loaded from the API, grouped into marker clusters, with a collapsible
 * bottom panel that describes the tapped object. onActivityCreated reads the arguments (url, TYPE,
 * isEvents, TITLE), builds the panel animator, asks the activity's MapFragment for its map and
 * starts ObjectsLoader. onMapReady stores the map and centres the camera. The loader fills the
 * shared places list off the main thread. Then, on the main thread, setupClusters wraps each place
 * in a MapItem whose id is its index in places, and the click listener and renderer use that id to
 * look the place up again. setupClusters uses map, so onPostExecute waits for the map fragment to
 * deliver it.
 */
package ru.norvolin.gov.visitpeterburg.fragments;

import android.app.FragmentTransaction;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.MainActivity;
import ru.norvolin.gov.visitpeterburg.activities.MainDrawerActivity;
import ru.norvolin.gov.visitpeterburg.common.controller.MarkerImageListener;
import ru.norvolin.gov.visitpeterburg.controllers.BaseToolbar;
import ru.norvolin.gov.visitpeterburg.controllers.ToolbarOwner;
import ru.norvolin.gov.visitpeterburg.controllers.menu.DrawerToggleAction;
import ru.norvolin.gov.visitpeterburg.d.appbar.screens.PlainDrawerToolbar;
import ru.norvolin.gov.visitpeterburg.types.MapItem;
import ru.norvolin.gov.visitpeterburg.types.PlacesClick;
import ru.norvolin.gov.visitpeterburg.utils.AppState;
import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;
import ru.norvolin.gov.visitpeterburg.utils.AppUtils;
import ru.norvolin.gov.visitpeterburg.utils.CollapseAnimator;
import ru.norvolin.gov.visitpeterburg.utils.MapMarkerPlacer;
import ru.norvolin.gov.visitpeterburg.utils.PermissionUtils;

public class MainMapFragment extends BaseFragment implements ToolbarOwner, OnMapReadyCallback {

    /**
     * Toolbar controller. setPresenter configures it as soon as it is assigned.
     */
    private BaseToolbar presenter;

    /**
     * Fallback object type, used when a JSON item has no "type". It is saved and restored with the
     * instance state.
     */
    public String type = "";
    /**
     * Built when the fragment is instantiated, so it uses the locale current at that moment. An
     * "url" argument replaces it in onActivityCreated.
     */
    public String url = ApiEndpoints.baseUrl + ApiEndpoints.apiPrefix + AppState.currentLocale + "/objects?page_size=0";
    TextView nameView;
    TextView addressView;
    public GoogleMap map;
    ClusterManager<MapItem> clusterManager;
    /**
     * The list index of each place is the id stored in its MapItem, so this list must not be
     * reordered after clustering.
     */
    private ArrayList<PlacesClick> places;
    private AppUtils app;
    private ObjectsLoader objLoader;
    public LatLng center;
    /**
     * Selects the response shape: a bare JSON array when true, or an object with a "results" array
     * when false.
     */
    Boolean isEvents;
    View pointLayout;
    /**
     * Animates the 73dp bottom panel (pointLayout). Item taps and map taps drive it differently.
     */
    CollapseAnimator blinker;

    /**
     * Adds one MapItem per place, carrying its coordinates, marker resource and list index.
     * cluster() is called once after all items are added, so clustering runs a single time for the
     * whole batch.
     */
    private void addMarkers() {

        for (int i = 0; i < places.size(); i++) {
            double lat = places.get(i).lat;
            double lon = places.get(i).lon;
            MapItem item = new MapItem(lat, lon, places.get(i).getMarkerR(), i);
            clusterManager.addItem(item);
        }
        clusterManager.cluster();
    }

    private void setupClusters() {

        // Initialize the manager with the context and the map.
        clusterManager = new ClusterManager<MapItem>(activity, map);

        // The renderer is set before any item is added, so every marker is drawn by
        // ClusterItemRenderer.
        clusterManager.setRenderer(new ClusterItemRenderer(activity, map, clusterManager));

        // Point the map's listeners at the listeners implemented by the cluster
        // manager.
        map.setOnCameraIdleListener(clusterManager);
        // The map has one listener slot for camera changes and one for marker clicks. Routing both
        // to the cluster manager lets it re-cluster on zoom and dispatch clicks to the item
        // listener below.
        map.setOnMarkerClickListener(clusterManager);

        // Show the clicked item's name and address in the bottom panel.
        clusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MapItem>() {
            @Override
            public boolean onClusterItemClick(final MapItem item) {
                // The item id is the place's index in places, set in addMarkers.
                nameView.setText(places.get(item.getId()).name);
                addressView.setText(places.get(item.getId()).address);
                blinker.runByMode();
                // The panel's click listener is replaced on every item tap, so tapping the panel
                // opens the card of the most recently tapped object.
                pointLayout.setOnClickListener(v -> places.get(item.getId()).goToObjCard((MainActivity) activity));
                // Returning false leaves the click unconsumed, so the map's default marker
                // handling still runs.
                return false;
            }
        });

        // A tap on empty map space calls startAnimation, while an item tap calls runByMode.
        map.setOnMapClickListener((lng) ->{
            blinker.startAnimation();
        });

        addMarkers();
    }

    /**
     * Picks the centre in this order: a restored center, then the activity's coordinates, then
     * MapMarkerPlacer.defaultCenter when the activity latitude is exactly 0. For example, latitude
     * 0 gives defaultCenter, and latitude 59.9 gives LatLng(59.9, longitude). Any exception is
     * printed and leaves the camera where it was.
     */
    private void moveCameraToCenter() {

        try {
            if (PermissionUtils.requestFineLocationPermission(getActivity())) {
                map.setMyLocationEnabled(true);
            }

            if (center == null) {
                center = activity.latitude == 0 ? MapMarkerPlacer.defaultCenter : new LatLng(activity.latitude, activity.longitude);
            }

            map.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 15.f));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map fragment is held by the activity's FragmentManager, not by a child manager of
        // this fragment. It is therefore removed explicitly when this view is destroyed, so it
        // does not outlive the layout that declared it.
        MapFragment f = ((MapFragment) getActivity().getFragmentManager().findFragmentById(R.id.map_fragment));
        FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
        ft.remove(f);
        ft.commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isEvents = false;
        setHasOptionsMenu(true);
        View root = inflater.inflate(R.layout.fragment_main_map, null);
        setPresenter(new PlainDrawerToolbar((AppCompatActivity) getActivity(), root));
        presenter.setBackAction(new DrawerToggleAction((AppCompatActivity) getActivity()));
        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every item from the shared options menu, so this screen shows no menu actions of
        // its own.
        menu.clear();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;
        moveCameraToCenter();
    }

    /**
     * Appends one PlacesClick per JSON item without clearing places first; ObjectsLoader clears
     * the list. The image path gets "/" prepended and "<resolution>" replaced by "256", so
     * "img/<resolution>/a.jpg" becomes "/img/256/a.jpg". Coordinates arrive as strings and are
     * parsed with Double.parseDouble. A missing key or a non-numeric coordinate throws and stops
     * the loop, and the items already added stay in the list.
     */
    void parseObjects(JSONArray items) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            PlacesClick place = new PlacesClick(
                    items.getJSONObject(i).getInt("id"),
                    items.getJSONObject(i).getString("name"),
                    "/" + items.getJSONObject(i).getString("image").replace("<resolution>", "256"), "");
            place.type = items.getJSONObject(i).optString("type", type);
            place.lat = Double.parseDouble(items.getJSONObject(i).getString("latitude"));
            place.lon = Double.parseDouble(items.getJSONObject(i).getString("longitude"));
            place.address = items.getJSONObject(i).optString("address", "");
            places.add(place);
        }
    }

    public void setPresenter(BaseToolbar presenter) {
        this.presenter = presenter;
        this.presenter.configure();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs only once the map has arrived and only while fine-location permission is held.
        if (map != null) {
            if (PermissionUtils.hasFineLocationPermission(getActivity()))
                map.setMyLocationEnabled(false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores saved state first. The arguments read below can then override url and type, and
        // type keeps its restored value when no "TYPE" argument is given.
        if (savedInstanceState != null) {
            AppState.currentLocale = savedInstanceState.getString("lang");
            activity.latitude = savedInstanceState.getDouble("lat");
            activity.longitude = savedInstanceState.getDouble("lon");
            center = savedInstanceState.getParcelable("m_lat_lng");
            type = savedInstanceState.getString("m_type");
        }

        app = new AppUtils(activity);
        new MapMarkerPlacer(activity);
        // getArguments() must be non-null; this fragment expects to be opened with an arguments
        // Bundle.
        url = getArguments().getString("url", url);
        type = getArguments().getString("TYPE", type);
        isEvents = getArguments().getBoolean("isEvents", false);
        presenter.setTitle(getArguments().getString("TITLE", ""));
        nameView = (TextView) getView().findViewById(R.id.point_name);
        addressView = (TextView) getView().findViewById(R.id.point_address);
        pointLayout = getView().findViewById(R.id.point_layout);

        // Configures the panel animator with a 73dp height, BLINK mode and a decelerating
        // interpolator.
        CollapseAnimator.Builder builder = new CollapseAnimator.Builder(pointLayout);
        builder.setHeightDp(73);
        builder.setMode(CollapseAnimator.AnimationMode.BLINK);
        builder.setInterpolator(new DecelerateInterpolator());
        blinker = builder.build();

        MapFragment mapFragment = (MapFragment) getActivity().getFragmentManager().findFragmentById(R.id.map_fragment);
        // The map is delivered later through onMapReady, which is why map is null until then and
        // is null-checked in onPause and onResume.
        mapFragment.getMapAsync(this);

        bindListButton();

        // places is created before the loader starts, because doInBackground clears it and
        // parseObjects appends to it.
        places = new ArrayList<>();
        objLoader = new ObjectsLoader(url);
        objLoader.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        presenter.onMenuItemSelected(item);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (map != null) {
            if (PermissionUtils.hasFineLocationPermission(getActivity()))
                map.setMyLocationEnabled(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        com.flurry.android.FlurryAgent.logEvent("Общая карта");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("lang", AppState.currentLocale);
        outState.putDouble("lat", activity.latitude);
        outState.putDouble("lon", activity.longitude);
        outState.putParcelable("m_lat_lng", center);
        outState.putString("m_type", type);
    }

    /**
     * Downloads and parses the object list in the background, then builds the clusters on the main
     * thread. It returns true only if parsing finished without an exception.
     */
    class ObjectsLoader extends AsyncTask<Void, Void, Boolean> {
        String url;

        public ObjectsLoader(String url) {
            this.url = url;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = false;
            try {
                String json = app.loadWithCache(url, 72);
                Log.d("objects url", url);
                // Clearing first means a repeated load replaces the list instead of duplicating
                // entries.
                places.clear();

                if (isEvents) {
                    JSONArray items = new JSONArray(json);
                    parseObjects(items);
                } else {
                    JSONObject data = new JSONObject(json);
                    // If "results" is absent, optJSONArray returns null and parseObjects throws.
                    // That exception is caught below, leaving places empty and the result false.
                    JSONArray items = data.optJSONArray("results");
                    parseObjects(items);
                }

                result = true;
            } catch (Exception e) {
                Log.d("fragment_map", "Exception in doInBackground in DownloaderWorker. Message: " + e.getMessage());
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {

                // Runs whatever the background result was, once the map has arrived; with an empty
                // places list, no markers are added.
                ((MapFragment) getActivity().getFragmentManager().findFragmentById(R.id.map_fragment)).getMapAsync(m -> setupClusters());

            } catch (Exception e) {
                Log.v("FragmentMainMap", "  onPostExecute");
                e.printStackTrace();
            }
        }
    }

    // Draws object markers; when zoomed in, loads the object's image for markers in the visible area.
    public class ClusterItemRenderer extends DefaultClusterRenderer<MapItem> {
        public ClusterItemRenderer(Context context, GoogleMap map, ClusterManager<MapItem> clusterManager) {
            super(context, map, clusterManager);
        }

        @Override
        protected void onClusterRendered(Cluster<MapItem> cluster, Marker marker) {
            super.onClusterRendered(cluster, marker);
        }

        @Override
        protected void onClusterItemRendered(MapItem clusterItem, Marker marker) {
            super.onClusterItemRendered(clusterItem, marker);
            // Only when this condition holds does it start an image request for the place. The
            // stored image path has "<resolution>" replaced by "256" and is appended to baseUrl
            // after "/". The rendered marker is passed to MarkerImageListener.
            if (map.getCameraPosition().zoom >= 15 & map.getProjection().getVisibleRegion().latLngBounds.contains(marker.getPosition()))
                com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                        .loadImage(ApiEndpoints.baseUrl + "/" + places.get(clusterItem.getId()).image.replace("<resolution>", "256"), MainDrawerActivity.displayOptions, new MarkerImageListener(marker));

        }

        @Override
        protected void onBeforeClusterItemRendered(MapItem item, MarkerOptions markerOptions) {
            super.onBeforeClusterItemRendered(item, markerOptions);
            // The icon comes from the item's marker resource, and the place index is passed as a
            // String.
            markerOptions.icon(BitmapDescriptorFactory.fromResource(item.getMarker()));
            markerOptions.title("" + item.getId());
        }
    }

    /**
     * The list button sends a back press to the activity, returning to the previous screen instead
     * of opening a new one.
     */
    void bindListButton() {
        View listButton = getView().findViewById(R.id.list_btn);

        listButton.setOnClickListener(v -> activity.onBackPressed());

    }
}
