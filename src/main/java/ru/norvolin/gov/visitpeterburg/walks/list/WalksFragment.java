/*
 * Entry screen for walks: it fetches the themes for the activity's location, lists them, and opens
 * a WalkDetailsFragment for the theme the user taps. onCreate builds the adapter and starts the
 * fetch before any view exists. onCreateView inflates the layout and installs the toolbar handler,
 * and onViewCreated attaches the adapter and subscribes to taps. onDestroyView drops both
 * subscriptions. A toast warns when GPS is off, but loading goes ahead either way.
 */
package ru.norvolin.gov.visitpeterburg.walks.list;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.controllers.BaseToolbar;
import ru.norvolin.gov.visitpeterburg.controllers.ToolbarOwner;
import ru.norvolin.gov.visitpeterburg.d.appbar.screens.WalksToolbarScreen;
import ru.norvolin.gov.visitpeterburg.fragments.BaseFragment;
import ru.norvolin.gov.visitpeterburg.walks.details.WalkDetailsFragment;
import ru.norvolin.gov.visitpeterburg.model.ApiFactory;

public class WalksFragment extends BaseFragment implements ToolbarOwner {


    /**
     * Holds the tap subscription made in onViewCreated. It is replaced each time the view is
     * created and cleared in onDestroyView.
     */
    private Subscription routesSubscription;
    private RecyclerView list;

    private ThemesAdapter adapter;

    private Subscription themesSubscription;


    /**
     * Loaded once in onCreate, using the location the activity holds at that moment.
     */
    private void loadThemes() {
        // The adapter outlives the view, so a recreated view shows the themes already loaded
        // without a new request.
        themesSubscription = ApiFactory.getWalks().getThemes(null, activity.latitude, activity.longitude).subscribeOn(Schedulers.io())
                                       .observeOn(AndroidSchedulers.mainThread()).subscribe(
                list -> {
                    // Runs on the main thread, so the adapter can notify its RecyclerView
                    // directly.
                    adapter.setThemes(list);
                }, Throwable::printStackTrace);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (routesSubscription != null) {
            routesSubscription.unsubscribe();
            routesSubscription = null;
        }
        if (themesSubscription != null) {
            themesSubscription.unsubscribe();
            themesSubscription = null;
        }
    }

    private BaseToolbar presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_walks, null);
        // Built with the freshly inflated root, so each new view gets its own toolbar handler,
        // which configure sets up at once.
        setMenuHandler(new WalksToolbarScreen((AppCompatActivity) getActivity(), rootView));
        list = (RecyclerView) rootView.findViewById(R.id.rv);
        list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Checks only the GPS provider. When it is off, the user is warned, but the view is still
        // returned and the list still fills from loadThemes.
        if ( !((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER))
            Toast.makeText(getContext(), R.string.gps_error, Toast.LENGTH_LONG).show();
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter is made in onCreate before the view exists, so themes that arrive earlier are shown
        // once it is attached.
        list.setAdapter(adapter);
        // Each tap builds a detail fragment that carries the theme under "item", the key
        // WalkDetailsFragment reads in onCreate.
        routesSubscription = adapter.getClicks()
                                    .subscribe(item -> {
                        Fragment walk = new WalkDetailsFragment();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("item", item);
                        walk.setArguments(bundle);
                        activity.openFragment(walk, false, true, false);
                    }

        );
    }

    /**
     * Must run before onOptionsItemSelected, which forwards every menu item to this presenter.
     */
    public void setMenuHandler(BaseToolbar presenter) {
        this.presenter = presenter;
        this.presenter.configure();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so menu events are not passed on to other handlers.
        presenter.onMenuItemSelected(item);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ThemesAdapter();
        loadThemes();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs an analytics event, named by the localized walks string, each time the fragment
        // starts.
        com.flurry.android.FlurryAgent.logEvent(getContext().getString(R.string.walks));
    }
}
