/*
 * Shows a route on a Google map. Once the embedded map fragment reports it is ready, the camera is
 * centred on the first place at zoom 15. A clustered marker is added for each named place other
 * than the start point, and the route's points are drawn as one geodesic polyline. Tapping a
 * marker fills a panel with that place's name, address and one-based number, and tapping the map
 * hides the panel. The route field must be set before onActivityCreated runs, because the toolbar
 * title and all later map work read it.
 */
package ru.norvolin.gov.visitpeterburg.fragments;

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

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import com.google.maps.android.clustering.ClusterManager;
import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.MainDrawerActivity;
import ru.norvolin.gov.visitpeterburg.common.controller.MarkerImageListener;
import ru.norvolin.gov.visitpeterburg.types.CardInfoRoute;
import ru.norvolin.gov.visitpeterburg.types.MapItem;
import ru.norvolin.gov.visitpeterburg.controllers.BaseToolbar;
import ru.norvolin.gov.visitpeterburg.controllers.CustomToolbar;
import ru.norvolin.gov.visitpeterburg.controllers.ToolbarOwner;
import ru.norvolin.gov.visitpeterburg.controllers.menu.BackPressAction;
import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;
import ru.norvolin.gov.visitpeterburg.utils.AppState;
import ru.norvolin.gov.visitpeterburg.utils.MapMarkerPlacer;
import ru.norvolin.gov.visitpeterburg.utils.PermissionUtils;

public class RouteMapFragment extends BaseFragment implements ToolbarOwner, OnMapReadyCallback {
  /**
   * Stays null until onMapReady assigns it, which is why onPause and onResume check it before
   * touching the location layer.
   */
  public GoogleMap googleMap;
  public CardInfoRoute route;
  /**
   * Neither this field nor mapType is read by this class except to write it to and restore it from
   * the saved-instance bundle.
   */
  public LatLng lastPosition;
  public String mapType = "";
  TextView pointName;
  TextView pointAddress;
  /**
   * The three text views are looked up in onActivityCreated. The cluster manager is created in
   * setupClusters only after the map exists.
   */
  TextView pointNumber; ClusterManager<MapItem> clusterManager;

  /**
   * Each marker's id is its index in route.places, so the click handler and the renderer can map a
   * marker back to its place. For example, with places [start, Hermitage, ""] only index 1 gets a
   * marker, and the panel shows it as number 2.
   */
  private void addMarkers() {
    Log.d("ssss", "additems");
    for (int i = 0; i < route.places.size(); i++) {
      double lat = route.places.get(i).latitude;
      double lng = route.places.get(i).longitude;
      // the start point and unnamed places get no marker
      if (!route.places.get(i).name.equalsIgnoreCase("start") && !route.places.get(i).name.isEmpty()) {
        MapItem item = new MapItem(lat, lng, R.drawable.map_point, i);
        clusterManager.addItem(item);
      }
    }
    // Added items do not appear on the map until the manager clusters them, so this runs once
    // after the loop instead of waiting for the first camera-idle event.
    clusterManager.cluster();
  }

  /**
   * Connects route.points in list order. Alpha 179 of 255 gives a blue line that is about 70%
   * opaque, 25 pixels wide.
   */
  private void drawRoute() {
    PolylineOptions options = new PolylineOptions()
        .geodesic(true)
        .color(Color.argb(179, 69, 116, 251))
        .width(25.0F);
    for (int i = 0; i < route.points.size(); i++)
      options.add(route.points.get(i));
    googleMap.addPolyline(options);
  }

  /**
   * Must run after googleMap is set. The manager is registered as the camera-idle and marker-click
   * listener, so it re-clusters on every pan or zoom and routes marker taps to the item listener
   * below.
   */
  private void setupClusters() {
    Log.d("ssss", "setupcluster");
    clusterManager = new ClusterManager<>(activity, googleMap);
    clusterManager.setRenderer(new MarkerRenderer(activity, googleMap, clusterManager));
    googleMap.setOnCameraIdleListener(clusterManager);
    googleMap.setOnMarkerClickListener(clusterManager);
    clusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MapItem>() {
      @Override public boolean onClusterItemClick(MapItem item) {
        // item.getId() is the place index set in addMarkers. The displayed number adds one, so
        // index 0 shows as "1".
        pointName.setText(route.places.get(item.getId()).name);
        pointAddress.setText(route.places.get(item.getId()).address);
        pointNumber.setText("" + (item.getId() + 1));
        getView().findViewById(R.id.point_layout).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.point_layout).setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
          }
        });
        // Returning false leaves the map's default marker-click behaviour in place.
        return false;
      }
    });
    googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
      @Override public void onMapClick(LatLng latLng) {
        getView().findViewById(R.id.point_layout).setVisibility(View.GONE);
      }
    });
    // Markers and the route are added only after the listeners are in place, so the first
    // clustering already has the renderer and click handling.
    addMarkers();
    drawRoute();
  }

  /**
   * The my-location layer is switched on only when the permission helper reports success. The
   * camera then jumps without animation to the first place in the list, including the start point,
   * at street-level zoom 15.
   */
  private void moveCamera() {
    try {
      if (PermissionUtils.requestFineLocationPermission(getActivity())) {
        googleMap.setMyLocationEnabled(true);
      }
      googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(route.places.get(0).latitude, route.places.get(0).longitude), 15));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override public void onDestroyView() {
    super.onDestroyView();

    // detach the map fragment from the activity's fragment manager
    MapFragment f = (MapFragment) getActivity().getFragmentManager()
        .findFragmentById(R.id.map_fragment);

    // The map fragment was found by id in the activity's fragment manager, not a child manager, so
    // it must be removed there explicitly when this view goes away.
    FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
    ft.remove(f);
    ft.commit();
  }

  private BaseToolbar presenter;

  /**
   * Builds the toolbar on the freshly inflated view. The back action pops back through the
   * activity instead of opening a drawer.
   */
  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    setHasOptionsMenu(true);
    View v = inflater.inflate(R.layout.fragment_map_route_for_ar, null);
    setPresenter(new CustomToolbar.Builder((AppCompatActivity) getActivity(), v).build());
    presenter.setBackAction(new BackPressAction((AppCompatActivity) getActivity()));
    return v;
  }

  /**
   * Clearing the menu leaves this screen with no options items of its own.
   */
  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    menu.clear();
  }

  /**
   * The map loads asynchronously. onMapReady is called later with the instance, so nothing here
   * can touch the map yet.
   */
  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    MapFragment mapFragment = (MapFragment) getActivity()
        .getFragmentManager()
        .findFragmentById(R.id.map_fragment);
    mapFragment.getMapAsync(this);
  }

  /**
   * The field is assigned first because moveCamera and setupClusters both read it.
   */
  @Override public void onMapReady(GoogleMap googleMap) {
    this.googleMap = googleMap;
    moveCamera();
    setupClusters();
  }

  /**
   * configure runs immediately, so the presenter must be fully built before it is passed in.
   */
  public void setPresenter(BaseToolbar presenter) {
    this.presenter = presenter;
    this.presenter.configure();
  }

  /**
   * The my-location layer is turned off while paused and turned back on in onResume, but only when
   * the permission is already granted.
   */
  @Override public void onPause() {
    super.onPause();
    if (googleMap != null) {
      if (PermissionUtils.hasFineLocationPermission(getActivity())) {
        googleMap.setMyLocationEnabled(false);
      }
    }
  }

  /**
   * The bundle keys match those written in onSaveInstanceState. The panel's text views are looked
   * up here, before any marker exists that could be tapped.
   */
  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (savedInstanceState != null) {
      AppState.currentLocale = savedInstanceState.getString("lang");
      activity.latitude = savedInstanceState.getDouble("lat");
      activity.longitude = savedInstanceState.getDouble("lon");
      lastPosition = savedInstanceState.getParcelable("m_lat_lng");
      mapType = savedInstanceState.getString("m_type");
    }
    new MapMarkerPlacer(activity);
    presenter.setTitle(route.name);
    pointName = (TextView) getView().findViewById(R.id.point_name);
    pointAddress = (TextView) getView().findViewById(R.id.point_address);
    pointNumber = (TextView) getView().findViewById(R.id.point_number);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    presenter.onMenuItemSelected(item);
    return super.onOptionsItemSelected(item);
  }

  @Override public void onResume() {
    super.onResume();
    if (googleMap != null) {
      if (PermissionUtils.hasFineLocationPermission(getActivity())) {
        googleMap.setMyLocationEnabled(true);
      }
    }
  }

  @Override public void onStart() {
    super.onStart();
    // Logs an analytics event on every start, including returns from the background.
    com.flurry.android.FlurryAgent.logEvent("Общая карта");
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("lang", AppState.currentLocale);
    outState.putDouble("lat", activity.latitude);
    outState.putDouble("lon", activity.longitude);
    outState.putParcelable("m_lat_lng", lastPosition);
    outState.putString("m_type", mapType);
  }

  /**
   * This is an inner, non-static class so that it can read the enclosing fragment's route when
   * rendering.
   */
  public class MarkerRenderer extends com.google.maps.android.clustering.view.DefaultClusterRenderer<MapItem> {

    public MarkerRenderer(Context context, GoogleMap map, ClusterManager<MapItem> clusterManager) {
      super(context, map, clusterManager);
    }

    @Override protected void onClusterRendered(com.google.maps.android.clustering.Cluster<MapItem> cluster, Marker marker) {
      super.onClusterRendered(cluster, marker);
    }

    /**
     * After a single marker is placed, the first image of its place is loaded with "<resolution>"
     * replaced by 256. For example, "img/<resolution>/a.jpg" becomes baseUrl + "/img/256/a.jpg".
     * The bitmap is handed to a listener holding that marker.
     */
    @Override protected void onClusterItemRendered(MapItem item, Marker marker) {
      super.onClusterItemRendered(item, marker);
      final String s_image = route.places.get(item.getId()).images.get(0);
      if (s_image != null) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(ApiEndpoints.baseUrl + "/" + s_image.replace("<resolution>", "256"), MainDrawerActivity.displayOptions, new MarkerImageListener(marker));
      }
    }

    /**
     * The icon comes from the item's drawable resource. The title is the place index as text, for
     * example "3".
     */
    @Override protected void onBeforeClusterItemRendered(MapItem item, MarkerOptions markerOptions) {
      super.onBeforeClusterItemRendered(item, markerOptions);
      markerOptions.icon(BitmapDescriptorFactory.fromResource(item.getMarker())).title(item.getId() + "");
    }
  }
}
