/*
 * Shows a single TourObject from the arguments as one marker on a map, with the object's name and
 * address in a panel below. onCreateView reads the TITLE and TourObject arguments and fills the
 * panel. onActivityCreated creates the MapMarkerPlacer and requests the map, and onMapReady places
 * the marker at the ZOOM argument. mapHelper is assigned just before getMapAsync, so it exists
 * when onMapReady uses it.
 */
package ru.norvolin.gov.visitpeterburg.fragments;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.controllers.BaseToolbar;
import ru.norvolin.gov.visitpeterburg.controllers.ToolbarOwner;
import ru.norvolin.gov.visitpeterburg.d.appbar.screens.PlainBackToolbar;
import ru.norvolin.gov.visitpeterburg.types.TourObject;
import ru.norvolin.gov.visitpeterburg.utils.AppState;
import ru.norvolin.gov.visitpeterburg.utils.MapMarkerPlacer;
import ru.norvolin.gov.visitpeterburg.utils.PermissionUtils;

public class ObjectMapFragment extends BaseFragment implements ToolbarOwner, OnMapReadyCallback {

    public GoogleMap map;
    MapMarkerPlacer mapHelper;
    TourObject tourObject;
    /**
     * latitude and longitude are only saved and restored here; the marker position comes from
     * tourObject.
     */
    double latitude;
    double longitude;
    private BaseToolbar presenter;
    float zoom;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map fragment belongs to the activity's FragmentManager, so it is removed explicitly
        // when this view is destroyed.
        MapFragment f = ((MapFragment) getActivity().getFragmentManager().findFragmentById(R.id.map_fragment));
        FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
        ft.remove(f);
        ft.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View root = inflater.inflate(R.layout.fragment_map_point, null);
        setPresenter(new PlainBackToolbar((AppCompatActivity) getActivity(), root));
        String title = getArguments().getString("TITLE", "");
        presenter.setTitle(title);
        // A "TourObject" argument is required; the name and address are read from it immediately
        // below.
        tourObject = (TourObject) getArguments().getSerializable("TourObject");
        ((TextView)root.findViewById(R.id.point_name)).setText(tourObject.name);
        ((TextView)root.findViewById(R.id.point_address)).setText(tourObject.address);
        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every item from the shared options menu, so this screen adds no menu actions.
        menu.clear();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;

        if (PermissionUtils.requestFineLocationPermission(getActivity()))
            this.map.setMyLocationEnabled(true);
        // A missing "ZOOM" argument falls back to 15.
        zoom = getArguments().getFloat("ZOOM", 15);
        // The coordinates are narrowed from Double to float and passed longitude first, together
        // with the zoom and the object's image.
        mapHelper.addMarker(tourObject.longitude.floatValue(), tourObject.latitude.floatValue(), this.map, zoom,  tourObject.image);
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
        if (savedInstanceState != null) {
            // Restores the locale and the saved coordinates; the TourObject itself always comes
            // from the arguments.
            AppState.currentLocale = savedInstanceState.getString("lang");
            latitude = savedInstanceState.getDouble("lat");
            longitude = savedInstanceState.getDouble("lon");
        }

        mapHelper = new MapMarkerPlacer(activity);

        MapFragment mapFragment = (MapFragment) getActivity().getFragmentManager().findFragmentById(R.id.map_fragment);
        mapFragment.getMapAsync(this);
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
        com.flurry.android.FlurryAgent.logEvent("Object_map");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("lang", AppState.currentLocale);
        outState.putDouble("lat", latitude);
        // Writes the same keys that onActivityCreated reads back.
        outState.putDouble("lon", longitude);
    }
}
