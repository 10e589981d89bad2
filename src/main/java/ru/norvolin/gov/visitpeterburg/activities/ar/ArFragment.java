/*
 * Shows the camera preview with up to 20 place markers laid over it, placed from the device's
 * heading and tilt. onViewCreated builds a fixed pool of 20 PoiMarker views. onStart subscribes to
 * azimuth, tilt and location streams, and every location fix runs loadPlaces. loadPlaces queries
 * nearby places by the saved type filters, sorts them by distance and gives up to 20 place/marker
 * pairs to LoadPlacesTask. That task fills marker points and icons in the background, then
 * re-sorts the markers, sets the shared scale values and shows the overlay. The camera is opened
 * in surfaceCreated, configured in surfaceChanged and released in surfaceDestroyed.
 */
package ru.norvolin.gov.visitpeterburg.activities.ar;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Response;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import ru.norvolin.gov.visitpeterburg.App;
import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.controllers.BaseToolbar;
import ru.norvolin.gov.visitpeterburg.controllers.ToolbarOwner;
import ru.norvolin.gov.visitpeterburg.d.appbar.screens.FilterToolbarScreen;
import ru.norvolin.gov.visitpeterburg.fragments.BaseFragment;
import ru.norvolin.gov.visitpeterburg.filters.TypesFilterFragment;
import ru.norvolin.gov.visitpeterburg.model.ApiFactory;
import ru.norvolin.gov.visitpeterburg.types.PlacesClick;
import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;
import ru.norvolin.gov.visitpeterburg.utils.AppUtils;
import ru.norvolin.gov.visitpeterburg.utils.sensors.LocationTracker;
import ru.norvolin.gov.visitpeterburg.utils.sensors.OrientationTracker;

/**
 * Fragment that owns the camera surface, the marker pool and the three sensor subscriptions, and
 * supplies the filter toolbar menu.
 */
public class ArFragment extends BaseFragment implements SurfaceHolder.Callback, ToolbarOwner {

    private Camera camera;
    private SurfaceHolder surfaceHolder;

    /**
     * True once surfaceChanged has started a preview. surfaceChanged reads it to stop that preview
     * before reconfiguring, and surfaceDestroyed clears it.
     */
    private boolean previewing = false;

    /**
     * Last azimuth passed to setHeading; each marker's horizontal position is recomputed from it.
     */
    private double heading = 0;
    /**
     * Fix last passed to loadPlaces. It stays null until the first fix, and while it is null
     * setHeading and setPitch leave every marker alone.
     */
    private Location userLocation;
    /**
     * Pool of exactly 20 markers created in onViewCreated and reused on every load; the i-th
     * nearest place is paired with the marker at index i.
     */
    private ArrayList<PoiMarker> markers;
    private Subscription locationSubscription;
    private Subscription headingSubscription;
    private Subscription pitchSubscription;

    /**
     * Static, so it holds the bottom sheet opened by the most recent marker click, across fragment
     * instances.
     */
    public static CardInfoBottomSheet placeDialog;
    private ViewGroup arLayout;
    private BaseToolbar menuController;

    /**
     * Picks the supported size whose aspect ratio is within 0.01 of width/height, preferring the
     * smallest height difference. If no size matches the ratio, it takes the size with the closest
     * height. Example: for 1920x1080 (ratio 1.778), the sizes 1280x720 (same ratio, difference
     * 360) and 1920x1080 (difference 0) give 1920x1080; with only 640x480 (ratio 1.333) the
     * fallback loop returns 640x480. A null list gives null.
     */
    private Camera.Size chooseBestPreviewSize(List<Camera.Size> previewSizes, int width, int height) {
        Camera.Size bestSize = null;
        double minHeightDiff = Double.MAX_VALUE;
        double ratio = (double) width/height;

        if (previewSizes == null) return null;

        // Find the size matching aspect ratio
        for (Camera.Size size : previewSizes) {
            double aspectRatio = (double) size.width / size.height;

            // Sizes whose ratio is off by more than 0.01 are skipped here, but the fallback below
            // can still pick them.
            if (Math.abs(aspectRatio - ratio) > 0.01) continue;

            if (Math.abs(size.height - height) < minHeightDiff) {
                bestSize = size;
                minHeightDiff = Math.abs(size.height - height);
            }
        }

        // If no size matches, find the size with the closest height
        if (bestSize == null) {
            minHeightDiff = Double.MAX_VALUE;

            for (Camera.Size size : previewSizes) {
                if (Math.abs(size.height - height) < minHeightDiff) {
                    bestSize = size;
                    minHeightDiff = Math.abs(size.height - height);
                }
            }
        }
        return bestSize;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without this call onCreateOptionsMenu is never invoked, so the filter menu from
        // menuController would not appear.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_surface, null);
        // The toolbar controller is given the freshly inflated view and is configured immediately
        // by setMenuController.
        setMenuController(new FilterToolbarScreen((AppCompatActivity) getActivity(), view));
        return view;
    }

    /**
     * For each marker, computes the bearing from the user to the marker's point and passes it to
     * updatePosition with the heading. Markers not yet filled still sit at ArPoint(0, 0) and are
     * moved too.
     */
    public void setHeading(float heading) {
        this.heading = heading;
        if (userLocation != null) {
            for (int i = 0; i < markers.size(); ++i) {
                double pointBearing = LocationTracker.bearingBetween(userLocation, markers.get(i).poi.getLocation());
                markers.get(i).updatePosition(this.heading, pointBearing);
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only a granted location permission continues, and it starts the same location
        // subscription as onStart, so loadPlaces runs on each fix.
        if (!LocationTracker.isPermissionGranted(requestCode, permissions, grantResults)) {
            return;
        }
        locationSubscription = LocationTracker
                .observeLocation(getActivity())
                .subscribe(this::loadPlaces);
    }

    /**
     * Runs on every location fix: it stores the fix, builds the query from the saved filters, and
     * the subscriber sorts the results and hands up to 20 of them to a new LoadPlacesTask.
     */
    public void loadPlaces(Location location) {

        userLocation = location;

        Observable<Response<PlacesResponse>> responseObservable = null;

        // Filters are read from the "filters_s" preferences under "types_t". Each entry has the
        // form group_id, and group is matched case-insensitively against showplaces or leisures.
        SharedPreferences preferences = activity.getSharedPreferences("filters_s", Context.MODE_PRIVATE);
        Set<String> filters = preferences.getStringSet("types_t", new LinkedHashSet<>());

        // With no filters, every nearby place is requested. The origin is sent as
        // "longitude,latitude", followed by "20".
        if(filters.size()==0) {
            responseObservable = ApiFactory.getSurfaceObjects().getObjects(location.getLongitude() + "," + location.getLatitude(), "20");
        } else {

            String[] typeSet;
            String leisure = "";
            String showPlaces = "";

            // Builds comma-led id lists. Example: {"showplaces_3", "leisures_7", "showplaces_5"}
            // gives showPlaces ",3,5" (in set iteration order) and leisure ",7"; substring(1)
            // later sends "3,5" and "7". Entries with any other group are ignored.
            for(String str : filters) {
                typeSet = str.split("_");
                if(typeSet[0].equalsIgnoreCase("showplaces")) {
                    showPlaces += ("," + typeSet[1]);
                } else if(typeSet[0].equalsIgnoreCase("leisures")) {
                    leisure += ("," + typeSet[1]);
                }
            }

            // When both groups are selected, two typed requests are made, each tagged with its
            // type by its lambda, and ResponseMerger.INSTANCE folds both result lists into one
            // response.
            if(!showPlaces.isEmpty() && !leisure.isEmpty()) {
                responseObservable = ApiFactory.getSurfaceObjects().getObjectsByType("showplaces", location.getLongitude() + "," + location.getLatitude(), "20", showPlaces.substring(1))
                        .doOnNext(response -> {
                                for(int i = 0; i < response.body().getResults().size(); i++) {
                                    response.body().getResults().get(i).setType("showplace");
                                }
                        })

                        .zipWith(ApiFactory.getSurfaceObjects().getObjectsByType("leisures", location.getLongitude() + "," + location.getLatitude(), "20", leisure.substring(1))
                        .doOnNext(response -> {
                                for(int i = 0; i < response.body().getResults().size(); i++) {
                                    response.body().getResults().get(i).setType("leisure");
                                }
                                }), ResponseMerger.INSTANCE);
            } else if(!showPlaces.isEmpty()) {
                responseObservable = ApiFactory.getSurfaceObjects().getObjectsByType("showplaces", location.getLongitude() + "," + location.getLatitude(), "20", showPlaces.substring(1))
                        .doOnNext(response -> {
                            for(int i = 0; i < response.body().getResults().size(); i++) {
                                response.body().getResults().get(i).setType("showplace");
                            }
                        });

            } else if(!leisure.isEmpty()) {
                responseObservable = ApiFactory.getSurfaceObjects().getObjectsByType("leisures", location.getLongitude() + "," + location.getLatitude(), "20", leisure.substring(1))
                        .doOnNext(response -> {
                            for(int i = 0; i < response.body().getResults().size(); i++) {
                                response.body().getResults().get(i).setType("leisure");
                            }
                        });
            }
        }

        responseObservable
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Nearest first. Each comparison parses both places' coordinate strings and
                    // compares distances from the fix truncated to whole meters, so places within
                    // the same meter compare as equal.
                    Collections.sort(response.body().getResults(), (place, place2) -> {
                        Location location1 = new Location("");
                        Location location2 = new Location("");
                        double latitudePlace1 = Double.parseDouble(place.getLatitude());
                        double longitudePlace1 = Double.parseDouble(place.getLongitude());
                        location1.setLatitude(latitudePlace1);
                        location1.setLongitude(longitudePlace1);

                        double latitudePlace2 = Double.parseDouble(place2.getLatitude());
                        double longitudePlace2 = Double.parseDouble(place2.getLongitude());
                        location2.setLatitude(latitudePlace2);
                        location2.setLongitude(longitudePlace2);

                        return Integer.compare((int) LocationTracker.distanceBetween(location, location1), (int) LocationTracker.distanceBetween(location, location2));
                    });

                    LoadPlacesTask loadPlacesTask = new LoadPlacesTask();
                    Pair<Place, PoiMarker>[] loadedData;
                    // Capped at 20 because the marker pool holds 20. Example: 35 results give 20
                    // pairs and 7 results give 7; the extra markers keep the (0, 0) point set in
                    // onPreExecute.
                    if(response.body().getResults().size() > 20) {
                        loadedData = new Pair[response.body().getResults().subList(0,20).size()];
                    } else{
                        loadedData = new Pair[response.body().getResults().size()];
                    }


                    for (int i = 0; i < loadedData.length; ++i) {
                        // The i-th nearest place is paired with the marker at index i.
                        loadedData[i] = new Pair<>(response.body().getResults().get(i), markers.get(i));
                        }

                    loadPlacesTask.execute(loadedData);

                }, throwable -> {
                    Log.e("Thrown - ", String.valueOf(throwable.getMessage()));
                    Toast.makeText(App.getContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
                });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menuController.inflateMenu(menu, inflater);
    }

    /**
     * Connects the camera SurfaceView to this fragment's SurfaceHolder callbacks and builds the
     * marker pool before any location fix arrives.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        arLayout = (RelativeLayout) view.findViewById(R.id.arLayout);
        getActivity().getWindow().setFormat(PixelFormat.UNKNOWN);
        SurfaceView cameraView = view.findViewById(R.id.cameraview);
        surfaceHolder = cameraView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // Every marker starts at ArPoint(0, 0) with its own PoiView added to arLayout, so the
        // views exist before any data is loaded.
        markers = new ArrayList<>();
        for (int i = 0; i < 20; ++i) {
            PoiMarker marker = new PoiMarker();
            marker.setPoi(new ArPoint(0, 0));
            marker.setView(new PoiView(getContext()));
            markers.add(marker);
            marker.addToGroup(arLayout);
        }
        // Stays hidden until onPostExecute of the first completed load makes it visible.
        arLayout.setVisibility(View.INVISIBLE);
    }

    public void setMenuController(BaseToolbar mMenuController) {
        this.menuController = mMenuController;
        menuController.configure();
    }

    /**
     * Cancels and clears the three subscriptions so sensor and location callbacks stop while the
     * fragment is stopped; onStart subscribes again.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (headingSubscription != null) {
            headingSubscription.unsubscribe();
            headingSubscription = null;
        }

        if (pitchSubscription != null) {
            pitchSubscription.unsubscribe();
            pitchSubscription = null;
        }

        if (locationSubscription != null) {
            locationSubscription.unsubscribe();
            locationSubscription = null;
        }
    }

    /**
     * Passes the tilt unchanged to every marker's updateVerticalPosition, and only after a
     * location fix has been received.
     */
    public void setPitch(float pitch) {
        if (userLocation != null) {
            for (int i = 0; i < markers.size(); ++i) {
                markers.get(i).updateVerticalPosition(pitch);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The filter action opens TypesFilterFragment in filter mode; its choices are read back
        // from the same preferences on the next loadPlaces call. Every other item goes to
        // menuController, and true is always returned.
        if(item.getItemId()==R.id.action_filter) {
            TypesFilterFragment typesFilterFragment = new TypesFilterFragment();
            typesFilterFragment.isFilter = true;
            activity.openFragment(typesFilterFragment, true, false, false);
        } else
            menuController.onMenuItemSelected(item);
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Azimuth values reach setHeading through HeadingListener and tilt values reach setPitch
        // through PitchListener; each subscription is kept so onStop can cancel it.
        headingSubscription = OrientationTracker
                .observeAzimuth(App.getContext())
                .subscribe(new HeadingListener(this));
        pitchSubscription = OrientationTracker
                .observeTilt(App.getContext())
                .subscribe(new PitchListener(this));


        // Each new fix calls loadPlaces, which starts a fresh query and LoadPlacesTask.
        locationSubscription = LocationTracker
                .observeLocation(getActivity())
                .subscribe(this::loadPlaces);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AppUtils(getActivity());
        final LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // A disabled GPS provider only triggers a long toast and does not stop the screen from
        // opening.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Toast.makeText(getContext(), R.string.gps_error, Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

        // A running preview is stopped before the display and parameters are changed.
        if (previewing) {
            camera.stopPreview();
            previewing = false;
        }

        if (camera != null){
            try {
                camera.setPreviewDisplay(surfaceHolder);

                List<Camera.Size> localSizes = camera.getParameters().getSupportedPreviewSizes();

                if(localSizes != null){
                    Camera.Size bestSize = chooseBestPreviewSize(localSizes, width, height);
                    Camera.Parameters parameters = camera.getParameters();

                    parameters.setPreviewSize(bestSize.width, bestSize.height);
                    // Continuous video focus keeps the live preview in focus while the device
                    // moves.
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    camera.setParameters(parameters);
                    camera.startPreview();
                }
                // Set whenever no IOException occurred, so surfaceDestroyed and the next
                // surfaceChanged see the camera as previewing.
                previewing = true;

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Camera.open() with no argument opens the first back-facing camera. The 90-degree
        // rotation matches a portrait layout.
        camera = Camera.open();
        camera.setDisplayOrientation(90);

        Camera.Parameters camParams = camera.getParameters();
        // The view angles are truncated to whole degrees and passed with the overlay size to
        // ProjectionMath, which the markers use to turn angles into screen positions.
        int vAngle = (int) camParams.getVerticalViewAngle();
        int hAngle = (int) camParams.getHorizontalViewAngle();

        ArPoint.ProjectionMath.setScreenSize(
                arLayout.getWidth(),
                arLayout.getHeight(),
                vAngle,
                hAngle

        );

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stops and releases the camera so it is free for others, and resets the flag so a later
        // surfaceChanged starts over.
        camera.stopPreview();
        camera.release();
        camera = null;
        previewing = false;
    }

    /**
     * onPreExecute runs on the UI thread and resets every marker. doInBackground builds each
     * paired marker's point, loads its icon and shifts it off close neighbours. onPostExecute,
     * again on the UI thread, copies the results into the sorted markers and wires their click
     * handlers.
     */
    class LoadPlacesTask extends AsyncTask<Pair<Place, PoiMarker>, Void, ArrayList<Pair<PoiMarker, Bitmap>>> {

        /**
         * Height of the first marker's view in pixels, read in onPreExecute; a quarter of it is
         * the step for each proximity shift.
         */
        private float itemHeight;

        @Override
        protected ArrayList<Pair<PoiMarker, Bitmap>> doInBackground(Pair<Place, PoiMarker>... pairs) {
            ArrayList<Pair<PoiMarker, Bitmap>> result = new ArrayList<>(pairs.length);
            for (int i = 0; i < pairs.length; i++) {
                // Blocking image load, allowed because this runs off the UI thread. The path's
                // "<resolution>" placeholder becomes "256", so "img/<resolution>/a.jpg" is fetched
                // as baseUrl + "/img/256/a.jpg".
                Bitmap bitmap = ImageLoader.getInstance().loadImageSync(ApiEndpoints.baseUrl + "/" + pairs[i].first.getImageUrl().replace("<resolution>", "256"));
                pairs[i].second.setPoi(new ArPoint(Double.parseDouble(pairs[i].first.getLatitude()), Double.parseDouble(pairs[i].first.getLongitude())));
                pairs[i].second.getPoi().setTitle(pairs[i].first.getName());
                pairs[i].second.getPoi().setIndex(pairs[i].first.getPlaceId());
                pairs[i].second.getPoi().setCategory(pairs[i].first.getType());
                // Stored in whole meters from the fix given to loadPlaces.
                pairs[i].second.getPoi().setDistanceMeters((int) LocationTracker.distanceBetween(userLocation, pairs[i].second.getPoi().getLocation()));
                pairs[i].second.getPoi().setIcon(bitmap);

                // Click payload for the card. It uses the larger 1024 image and the same id, type
                // and name as the point.
                PlacesClick place = new PlacesClick();
                place.image = (ApiEndpoints.baseUrl + "/" + pairs[i].first.getImageUrl().replace("<resolution>", "1024"));
                place.id = (pairs[i].second.getPoi().getIndex());
                place.type = (pairs[i].second.getPoi().getCategory());
                place.name = (pairs[i].second.getPoi().getTitle());

                pairs[i].second.getPoi().setPlace(place);

                result.add(new Pair<>(pairs[i].second, bitmap));


                // Compares the new point with every marker's current point. The marker itself has
                // deltas of zero and is excluded by the > 0 checks, as are markers that share
                // exactly the same latitude or longitude.
                for(int j=0; j< markers.size(); j++){
                    double deltaLatitude = markers.get(j).getPoi().getLatitude() - Double.parseDouble(pairs[i].first.getLatitude());
                    double deltaLongitude = markers.get(j).getPoi().getLongitude() - Double.parseDouble(pairs[i].first.getLongitude());

                    // Shift markers that lie very close to another one upwards
                    if(Math.abs(deltaLatitude)>0 && Math.abs(deltaLatitude)<0.001 && Math.abs(deltaLongitude)>0 && Math.abs(deltaLongitude) < 0.001){
                        // Example: with itemHeight 200 and two neighbours closer than 0.001
                        // degrees on both axes, verticalOffset goes from 0 to -100.
                        pairs[i].second.getPoi().verticalOffset = pairs[i].second.getPoi().verticalOffset - itemHeight/4;
                    }

                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<Pair<PoiMarker, Bitmap>> pois) {
            super.onPostExecute(pois);

            // Sorts the whole pool by truncated distance from userLocation, including markers
            // still at (0, 0).
            Collections.sort(markers, (marker, marker2) -> {
                Location location1 = new Location("");
                Location location2 = new Location("");
                double latitudePlace1 = marker.getPoi().getLatitude();
                double longitudePlace1 = marker.getPoi().getLongitude();
                location1.setLatitude(latitudePlace1);
                location1.setLongitude(longitudePlace1);

                double latitudePlace2 = marker2.getPoi().getLatitude();
                double longitudePlace2 = marker2.getPoi().getLongitude();
                location2.setLatitude(latitudePlace2);
                location2.setLongitude(longitudePlace2);

                return Integer.compare((int) LocationTracker.distanceBetween(userLocation, location1), (int) LocationTracker.distanceBetween(userLocation, location2));
            });

            Location minLoc = new Location("");
            minLoc.setLatitude(markers.get(0).getPoi().getLatitude());
            minLoc.setLongitude(markers.get(0).getPoi().getLongitude());

            // These static values are shared by every PoiMarker: the reference distance is the
            // nearest marker's distance in meters, and scale runs from 0.4 to 1 with base Y 1800.
            PoiMarker.referenceDistance = (int) LocationTracker.distanceBetween(userLocation, minLoc);
            PoiMarker.minScale = 0.4f;

            minLoc.setLatitude(markers.get(markers.size() - 1).getPoi().getLatitude());
            minLoc.setLongitude(markers.get(markers.size() - 1).getPoi().getLongitude());
            PoiMarker.maxScale = 1;
            PoiMarker.baseY = 1800;

            // The i-th result's point goes to the i-th marker of the sorted pool, and icon,
            // distance, title, index and category are copied from that point.
            for (int i = 0; i < pois.size(); i++) {

                    markers.get(i).setPoi((pois.get(i).first.getPoi()));
                    markers.get(i).setIcon(markers.get(i).getPoi().getIcon());
                    markers.get(i).updateDistance(markers.get(i).getPoi().getDistanceMeters());
                    markers.get(i).setTitle(markers.get(i).getPoi().getTitle());
                    markers.get(i).setIndex(markers.get(i).getPoi().getIndex());
                    markers.get(i).setCategory(markers.get(i).getPoi().getCategory());

                    // Read once per marker so each click listener captures its own place. A click
                    // stores the new bottom sheet in the static placeDialog and shows it.
                    PlacesClick place = markers.get(i).getPoi().getPlace();

                    markers.get(i).setOnClickListener(view -> {
                                placeDialog = CardInfoBottomSheet.newInstance(place);
                                placeDialog.show(getActivity().getSupportFragmentManager(), placeDialog.getTag());
                            }
                    );
            }

            // Reveals the overlay after the first load; later loads leave it visible.
            if(!arLayout.isShown()){
                arLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread before the background work. Clearing every point to (0, 0)
            // keeps the previous load's coordinates out of the proximity checks in doInBackground.
            itemHeight = markers.get(0).getView().getHeight();

            for (int i = 0; i < markers.size(); i++) {
                markers.get(i).setPoi(new ArPoint(0, 0));
            }
        }
    }
}
