/*
 * Shows one walking route on a Google map: numbered place markers grouped by a ClusterManager, the
 * route line drawn as a polyline, and a panel with the name, address and number of the tapped
 * place. The caller must assign the public route field before the view is created, because
 * onActivityCreated reads route.name and onMapReady, which getMapAsync calls later, builds markers
 * and line from route.places and route.points. onMapReady first moves the camera to the first
 * place, then sets up clustering, which adds the markers and draws the line. The nested
 * MapFragment lives in the activity's framework fragment manager and is removed again when this
 * view is destroyed.
 */
package ru.norvolin.gov.visitpeterburg.fragments2;

import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.MainDrawerActivity;
import ru.norvolin.gov.visitpeterburg.controllers.BaseToolbar;
import ru.norvolin.gov.visitpeterburg.controllers.ToolbarOwner;
import ru.norvolin.gov.visitpeterburg.controllers.menu.DrawerToggleAction;
import ru.norvolin.gov.visitpeterburg.d.appbar.screens.PlainDrawerToolbar;
import ru.norvolin.gov.visitpeterburg.common.controller.MarkerImageListener;
import ru.norvolin.gov.visitpeterburg.fragments.BaseFragment;
import ru.norvolin.gov.visitpeterburg.types.CardInfoRoute;
import ru.norvolin.gov.visitpeterburg.types.MapItem;
import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;
import ru.norvolin.gov.visitpeterburg.utils.AppState;
import ru.norvolin.gov.visitpeterburg.utils.MapMarkerPlacer;
import ru.norvolin.gov.visitpeterburg.utils.PermissionUtils;

public class RouteMapFragment extends BaseFragment implements ToolbarOwner,
        OnMapReadyCallback {

    /**
     * Toolbar controller built in onCreateView; onActivityCreated sets its title and
     * onOptionsItemSelected passes it menu clicks.
     */
    private BaseToolbar menuHandler;
    public GoogleMap map;
    /**
     * selectedLatLng and markerType are only saved and restored here; nothing in this class sets
     * them otherwise.
     */
    public LatLng selectedLatLng;
    public String markerType = "";
    public CardInfoRoute route;
    /**
     * Created in setupClusterer, so it stays null until the map is ready.
     */
    ClusterManager<MapItem> clusterManager;
    TextView nameView;
    TextView addressView;
    TextView numberView;

    /**
     * Each MapItem keeps its index in route.places as its id, even when earlier places are
     * skipped, so the click handler and renderer can look the place up again. For places [start,
     * A, B] the items get ids 1 and 2, and tapping A shows the number 2.
     */
    private void addMarkers() {
        Log.d("ssss", "additems");
        for (int i = 0; i < route.places.size(); i++) {

            double lat = route.places.get(i).latitude;
            double lng = route.places.get(i).longitude;
            // Places named "start" in any letter case, and places with an empty name, get no
            // marker.
            if ((!route.places.get(i).name.equalsIgnoreCase("start"))&&(route.places.get(i).name.isEmpty()==false)){

                MapItem mapItem = new MapItem(lat, lng, R.drawable.map_point, i);

                clusterManager.addItem(mapItem);
            }
        }
        // Makes the cluster manager build its clusters and render the added items.
        clusterManager.cluster();
    }

    /**
     * The line joins route.points in list order; alpha 179 of 255 leaves the blue about 70% opaque
     * over the map.
     */
    private void drawRoute() {
        PolylineOptions line = new PolylineOptions()
                .geodesic(true)
                .color(Color.argb(179, 69, 116, 251))
                .width(25.0F);

        for (int i = 0; i < route.points.size(); i++) {
            line.add(route.points.get(i));
        }
        this.map.addPolyline(line);
    }


    /**
     * Needs map to be set, so it runs only from onMapReady; the renderer and click handler read
     * route.places by item id.
     */
    private void setupClusterer() {
        Log.d("ssss", "setupcluster");
        clusterManager = new ClusterManager<MapItem>(activity, map);
        clusterManager.setRenderer(new MarkerRenderer(activity, map, clusterManager));
        // The cluster manager takes both camera and marker-click events; replacing either
        // listener later cuts it off.
        map.setOnCameraIdleListener(clusterManager);
        map.setOnMarkerClickListener(clusterManager);
        clusterManager
                .setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MapItem>() {

                    // Fills and shows the point panel for the tapped place; numberView shows id +
                    // 1 because the int sum is built before the string, so id 0 shows "1".
                    @Override
                    public boolean onClusterItemClick(MapItem item) {
                        nameView.setText(route.places.get(item.getId()).name);
                        addressView.setText(route.places.get(item.getId()).address);
                        numberView.setText(item.getId() + 1 + "");
                        getView().findViewById(R.id.point_layout).setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.point_layout).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                        // Returning false does not consume the click, so the map's default
                        // marker-click behaviour still runs.
                        return false;
                    }
                });


        // Tapping anywhere on the map outside a marker hides the point panel again.
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng point) {
                getView().findViewById(R.id.point_layout).setVisibility(View.GONE);
            }
        });

        addMarkers();
        drawRoute();
    }

    /**
     * If the permission check returns true the my-location layer is turned on, and the camera
     * jumps to the first place at zoom 15. An empty places list or a refused location call throws
     * and is only printed, leaving the camera where it was.
     */
    private void moveCameraToFirstPoint() {
        try {
            if (PermissionUtils.requestFineLocationPermission(getActivity())) {
                map.setMyLocationEnabled(true);
            }
            LatLng p = new LatLng(route.places.get(0).latitude, route.places.get(0).longitude);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(p, 15.0f));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map fragment sits in the activity's fragment manager, not this fragment's child
        // manager, so it is removed there to keep it from outliving this view;
        // commitAllowingStateLoss lets this run even after the activity has saved its state.
        MapFragment f = (MapFragment) getActivity().getFragmentManager().findFragmentById(R.id.map_fragment);
        FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
        ft.remove(f);
        ft.commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        // Inflated without a parent; the returned view becomes this fragment's root.
        View view = inflater.inflate(R.layout.fragment_map_route, null);
        setMenuHandler(new PlainDrawerToolbar((AppCompatActivity) getActivity(), view));
        // The toolbar's back button opens or closes the navigation drawer instead of going back.
        menuHandler.setBackAction(new DrawerToggleAction((AppCompatActivity) getActivity()));
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing the menu leaves the toolbar with no option items from other screens.
        menu.clear();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MapFragment mapFragment = (MapFragment) getActivity().getFragmentManager().findFragmentById(R.id.map_fragment);
        // The map loads asynchronously; onMapReady gets the map later, so map stays null until
        // then.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        moveCameraToFirstPoint();
        // The camera moves before the clusterer is set up, so clustering starts from the first
        // place's zoomed view.
        setupClusterer();
    }

    public void setMenuHandler(BaseToolbar menuHandler) {
        this.menuHandler = menuHandler;
        this.menuHandler.configure();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Guarded because map is null until onMapReady and the location layer needs the fine
        // location permission; onResume turns it back on under the same checks.
        if (map != null && PermissionUtils.hasFineLocationPermission(getActivity())) {
            map.setMyLocationEnabled(false);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restores the keys written in onSaveInstanceState; route is not among them, so it must
        // already be assigned again.
        if (savedInstanceState != null) {
            AppState.currentLocale = savedInstanceState.getString("lang");
            activity.latitude = savedInstanceState.getDouble("lat");
            activity.longitude = savedInstanceState.getDouble("lon");
            selectedLatLng = savedInstanceState.getParcelable("m_lat_lng");
            markerType = savedInstanceState.getString("m_type");
        }

        new MapMarkerPlacer(activity);
        menuHandler.setTitle(route.name);
        // The panel views are looked up here because the item click handler writes into them.
        nameView = (TextView) getView().findViewById(R.id.point_name);
        addressView = (TextView) getView().findViewById(R.id.point_address);
        numberView = (TextView) getView().findViewById(R.id.point_number);
        setupListButton();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        menuHandler.onMenuItemSelected(item);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (map != null && PermissionUtils.hasFineLocationPermission(getActivity())) {
            map.setMyLocationEnabled(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs an analytics event each time the screen starts.
        com.flurry.android.FlurryAgent.logEvent("Общая карта");
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save UI state changes to the savedInstanceState.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("lang", AppState.currentLocale);

        savedInstanceState.putDouble("lat", activity.latitude);
        savedInstanceState.putDouble("lon", activity.longitude);
        savedInstanceState.putParcelable("m_lat_lng", selectedLatLng);
        savedInstanceState.putString("m_type", markerType);
    }

    /**
     * The list button sends a back press to the activity, returning to whatever screen is below
     * this one.
     */
    void setupListButton() {
        getView().findViewById(R.id.list_btn).setOnClickListener(new View.OnClickListener() {

                                                                     @Override
                                                                     public void onClick(View v) {
                                                                         activity.onBackPressed();
                                                                     }
                                                                 }
        );
    }

    /**
     * Inner, not static, so it can read route.places of the enclosing fragment when rendering each
     * item.
     */
    public class MarkerRenderer extends DefaultClusterRenderer<MapItem> {

        public MarkerRenderer(Context context, GoogleMap map, ClusterManager<MapItem> clusterManager) {
            super(context, map, clusterManager);
        }


        @Override
        protected void onClusterRendered(com.google.maps.android.clustering.Cluster<MapItem> cluster, Marker marker) {
            super.onClusterRendered(cluster, marker);
        }


        @Override
        protected void onClusterItemRendered(MapItem item, Marker marker) {
            super.onClusterItemRendered(item, marker);

            // Only the first image of the place is used; a place without images loads none.
            String imagePath = route.places.get(item.getId()).images.isEmpty() ? null : route.places.get(item.getId()).images.get(0);

            if (imagePath != null) {
                // The "<resolution>" placeholder in the image path is replaced with 256, so
                // "img/<resolution>/a.jpg" becomes baseUrl + "/img/256/a.jpg"; the listener is
                // handed the marker the image belongs to.
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(ApiEndpoints.baseUrl + "/" + imagePath.replace("<resolution>", "256"),
                        MainDrawerActivity.displayOptions, new MarkerImageListener(marker));
            }
        }

        @Override
        protected void onBeforeClusterItemRendered(MapItem item, MarkerOptions markerOptions) {
            super.onBeforeClusterItemRendered(item, markerOptions);
            // The icon comes from the drawable id stored in the item, and the title holds the
            // item's place index as text.
            markerOptions.icon(BitmapDescriptorFactory.fromResource(item.getMarker()));
            markerOptions.title(item.getId() + "");
        }
    }


}
