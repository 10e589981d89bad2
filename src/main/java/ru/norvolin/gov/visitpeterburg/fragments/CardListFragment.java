/*
 * Builds a vertical list screen whose content depends on the "title" int extra of the hosting
 * activity's intent. That string resource id both titles the toolbar and selects whether
 * audioguides, panoramas or videos from the "cardinfo" parcel fill the list. A CustomToolbar built
 * in onCreateView becomes the presenter, which is configured at once and receives every menu
 * selection. onCreate only warns with a toast when the GPS provider is off.
 */
package ru.norvolin.gov.visitpeterburg.fragments;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.controllers.ToolbarOwner;
import ru.norvolin.gov.visitpeterburg.controllers.BaseToolbar;
import ru.norvolin.gov.visitpeterburg.controllers.CustomToolbar;
import ru.norvolin.gov.visitpeterburg.controllers.menu.BackPressAction;
import ru.norvolin.gov.visitpeterburg.adapters.PanoramaAdapter;
import ru.norvolin.gov.visitpeterburg.adapters.RouteAdapter;
import ru.norvolin.gov.visitpeterburg.adapters.VideoAdapter;
import ru.norvolin.gov.visitpeterburg.types.CardInfo;
import ru.norvolin.gov.visitpeterburg.utils.AppState;

/**
 * список карточек
 */
public class CardListFragment extends BaseFragment implements ToolbarOwner {

    /**
     * Being static, one reference is shared by all instances and is replaced whenever any of them
     * creates its view.
     */
    private static RecyclerView recyclerView;
    private BaseToolbar presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View backView = inflater.inflate(R.layout.fragment_recyclerview, null);
        recyclerView = backView.findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Precondition: the activity's intent must carry extras, because getExtras() returns null
        // otherwise and this chain would throw.
        CardInfo cardInfo = getActivity().getIntent().getExtras().getParcelable("cardinfo");

        CustomToolbar.Builder b = new CustomToolbar.Builder((AppCompatActivity) getActivity(), backView);
        b.setTitleRes(getActivity().getIntent().getExtras().getInt("title"));
        b.setBackAction(new BackPressAction((AppCompatActivity) getActivity()));
        presenter = b.build();
        setPresenter(presenter);
        RecyclerView.Adapter adapter;
        // This uses the same id as the toolbar title, so R.string.videos, for example, produces a
        // VideoAdapter filled from cardInfo.videos. Any other id returns the view without an
        // adapter, and the list stays empty.
        switch (getActivity().getIntent().getExtras().getInt("title")) {
            case R.string.audioguides:
                adapter = new RouteAdapter(getContext());
                ((RouteAdapter) adapter).addRoutes(cardInfo.audioguides);
                break;

            case R.string.panoramas:
                adapter = new PanoramaAdapter();
                ((PanoramaAdapter) adapter).addPanoramas(cardInfo.panoramas);
                break;
            case R.string.videos:
                adapter = new VideoAdapter();
                ((VideoAdapter) adapter).addVideos(cardInfo.videos);
                break;
            default:
                return backView;
        }
        recyclerView.setAdapter(adapter);
        return backView;
    }

    public void setPresenter(BaseToolbar presenter) {
        this.presenter = presenter;
        // configure runs as soon as a presenter is set, so the toolbar is ready before
        // onCreateView returns the view.
        this.presenter.configure();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        presenter.onMenuItemSelected(item);
        // Every item is forwarded to the presenter and reported as handled, which stops further
        // dispatch of the selection.
        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // This is only a warning: the screen still opens when GPS is disabled.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))  {
            Toast.makeText(getContext(), R.string.gps_error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("lang", AppState.currentLocale);
    }
}
