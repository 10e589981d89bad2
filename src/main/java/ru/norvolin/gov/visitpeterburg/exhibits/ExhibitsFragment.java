/*
 * Shows the exhibits found by the beacon scanner, or an error panel that explains why none are
 * listed. onCreate() builds the adapter and reads the push flag, and onCreateView() wires up the
 * list and error views. onResume() refills the adapter from the scanner's cached exhibits when the
 * screen was opened from a push, or from its nearby exhibits otherwise, then shows or hides the
 * error panel by item count. Taps on a row go through the adapter's click subject and open that
 * exhibit's detail screen, and beacon ranging is off from onResume() until onStop().
 */
package ru.norvolin.gov.visitpeterburg.exhibits;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ru.norvolin.gov.visitpeterburg.App;
import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.controllers.BaseToolbar;
import ru.norvolin.gov.visitpeterburg.controllers.ToolbarOwner;
import ru.norvolin.gov.visitpeterburg.d.appbar.screens.ExhibitsToolbar;
import ru.norvolin.gov.visitpeterburg.fragments.BaseFragment;
import ru.norvolin.gov.visitpeterburg.fragments.exhibits.BeaconScanner;
import ru.norvolin.gov.visitpeterburg.fragments.exhibits.detail.ExhibitDetailFragment;
import ru.norvolin.gov.visitpeterburg.utils.PermissionUtils;
import rx.Subscription;

public class ExhibitsFragment extends BaseFragment implements ToolbarOwner {
    private ExhibitsAdapter adapter;
    private Subscription subscription;
    private boolean fromPush;
    private BeaconScanner scanner;
    private TextView errorText;
    private TextView settingsLink;
    private LinearLayout errorLayout;
    private BaseToolbar presenter;

    /**
     * Posts the change to the error layout's queue so it runs on the UI thread after the current
     * pass. Showing the panel also refreshes its message and settings link through
     * showLocationError().
     */
    private void updateErrorVisibility(final boolean hide) {
        errorLayout.post(() -> {
            if (hide) {
                errorLayout.setVisibility(View.GONE);
            } else {
                errorLayout.setVisibility(View.VISIBLE);
                showLocationError();
            }
            adapter.notifyDataSetChanged();
        });
    }

    public static ExhibitsFragment newInstance(boolean fromPush) {
        ExhibitsFragment fragment = new ExhibitsFragment();
        Bundle args = new Bundle();
        args.putBoolean("FROM_PUSH", fromPush);
        // The flag travels in the arguments bundle so it survives re-creation of the fragment; it
        // is read back in onCreate().
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Picks one message by priority: GPS off first, then Bluetooth off, then no beacons. For
     * example, with GPS on and Bluetooth off, the Bluetooth message is shown and the link opens
     * Bluetooth settings. The link is hidden only in the last case, where there is no setting to
     * open.
     */
    private void showLocationError() {
        LocationManager locationManager = (LocationManager)
                activity.getSystemService(Context.LOCATION_SERVICE);
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // getDefaultAdapter() returns null on a device without Bluetooth, and that case is treated
        // as Bluetooth being off.
        boolean bluetoothEnabled = bluetoothAdapter != null && bluetoothAdapter.isEnabled();

        settingsLink.setVisibility(View.VISIBLE);
        if (!gpsEnabled) {
            errorText.setText(R.string.error_geolocation);
            // Location permission is requested only in the GPS-off case.
            PermissionUtils.requestFineLocationPermission(activity);
            settingsLink.setOnClickListener(v -> {
                Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(locationIntent);
            });
        } else if (!bluetoothEnabled) {
            errorText.setText(R.string.error_bluetooth);
            settingsLink.setOnClickListener(v -> {
                Intent bluetoothIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivity(bluetoothIntent);
            });
        } else {
            errorText.setText(R.string.error_no_beacons);
            settingsLink.setVisibility(View.GONE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Turns on menu callbacks, which onOptionsItemSelected() hands to the toolbar presenter.
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_exhibits_list, null);

        setPresenter(new ExhibitsToolbar((AppCompatActivity) getActivity(), view));

        scanner = BeaconScanner.getInstance(App.getContext());
        errorText = (TextView) view.findViewById(R.id.tv_error_text);
        settingsLink = (TextView) view.findViewById(R.id.tv_open_settings);
        errorLayout = (LinearLayout) view.findViewById(R.id.layout_error);

        RecyclerView listView = (RecyclerView) view.findViewById(R.id.rv_exhibits);
        listView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL,
                false));
        listView.setHasFixedSize(true);
        // The adapter is created in onCreate(), which must have run before this view is built.
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Drops any items added to the menu, so the screen shows none of its own.
        menu.clear();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subscribed per view and released in onStop(); opening a detail screen passes only the
        // exhibit id.
        subscription = adapter.getClicks().subscribe(it -> {
            ExhibitDetailFragment f = ExhibitDetailFragment.newInstance(it.id.intValue());
            activity.openFragment(f, false, true, false);
        });
    }

    public void setPresenter(BaseToolbar presenter) {
        this.presenter = presenter;
        this.presenter.configure();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Always reports the item as handled, whatever the presenter does with it.
        presenter.onMenuItemSelected(item);

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The error text is set first and the layout is hidden below only when there are items to
        // show; otherwise it is shown again.
        showLocationError();
        adapter.clear();
        // A push-opened screen lists the scanner's cached exhibits without checking whether
        // beacons are nearby; otherwise the list stays empty when none are nearby. With zero
        // items, updateErrorVisibility(false) shows the error panel.
        if (fromPush) {
            adapter.addItems(scanner.getCachedExhibits());
        } else if (!scanner.isNoBeaconsNearby()) {
            adapter.addItems(scanner.getNearbyExhibits());
        }
        if (adapter.getItemCount() > 0) updateErrorVisibility(true);
        else updateErrorVisibility(false);
        adapter.notifyDataSetChanged();
        // Ranging stops while this list is on screen and is turned back on in onStop(), so the list
        // stays fixed while the user reads it.
        scanner.setRangingEnabled(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ExhibitsAdapter();

        Bundle bundle = getArguments();
        // Reads the flag stored by newInstance() and falls back to false when the key is absent.
        fromPush = bundle.getBoolean("FROM_PUSH", false);
    }

    @Override
    public void onStop() {
        super.onStop();
        subscription.unsubscribe();

        scanner.setRangingEnabled(true);
    }
}
