/*
 * Lists the walking tours attached to the audio guides stored in the local database, and opens a
 * tour's card when a row is tapped. The tour list is built in onActivityCreated() only while it is
 * null. onSaveInstanceState() turns on instance retention, so after re-creation the list can be
 * reused instead of reread. The current locale is saved with the state and restored before the
 * list is built.
 */
package ru.norvolin.gov.visitpeterburg.favourites;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.MainActivity;
import ru.norvolin.gov.visitpeterburg.adapters.AudioGuideAdapter;
import ru.norvolin.gov.visitpeterburg.controllers.BaseToolbar;
import ru.norvolin.gov.visitpeterburg.controllers.ToolbarOwner;
import ru.norvolin.gov.visitpeterburg.d.appbar.screens.AudioToolbar;
import ru.norvolin.gov.visitpeterburg.types.Audio;
import ru.norvolin.gov.visitpeterburg.types.WalkingTours;
import ru.norvolin.gov.visitpeterburg.fragments.BaseFragment;
import ru.norvolin.gov.visitpeterburg.tours.CardInfoFragment;
import ru.norvolin.gov.visitpeterburg.utils.AppState;
import ru.norvolin.gov.visitpeterburg.utils.database.AudioDb;

public class AudioToursFragment extends BaseFragment implements ToolbarOwner {
    private List<WalkingTours> tours;
    private AudioGuideAdapter toursAdapter;
    private ListView toursList;
    BaseToolbar presenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_fav_audio, container, false);
        // The toolbar presenter is configured as soon as it is set, while the view is still being
        // created.
        setPresenter(new AudioToolbar((AppCompatActivity) getActivity(), view));
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes all menu items so that the toolbar presenter owns the menu.
        menu.clear();
    }

    public void setPresenter(BaseToolbar presenter) {
        this.presenter = presenter;
        this.presenter.configure();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null)
            AppState.currentLocale = savedInstanceState.getString("lang");


        // getView() is non-null here because onActivityCreated() runs after onCreateView() has
        // returned the view.
        toursList = (ListView) getView().findViewById(R.id.lvWalkingTours);

        if (tours == null) {
            tours = new ArrayList<>();
            // Each stored audio adds one tour, in database order; an empty database gives an empty
            // list.
            ArrayList<Audio> list = AudioDb.getAudios(activity);
            for (int i = 0; i < list.size(); i++)
                tours.add(list.get(i).getWalkingTour());
        }
        toursAdapter = new AudioGuideAdapter(tours, (MainActivity) activity);
        toursList.setAdapter(toursAdapter);
        toursList.setOnItemClickListener((parent, view, position, id) -> {
            // Ignores taps while the list is empty. The position indexes tours directly, which
            // matches the adapter because it was built from the same list.
            if (tours.size() > 0) {
                Bundle bundle = new Bundle();
                bundle.putInt("CATID", tours.get(position).id);
                Fragment f = new CardInfoFragment();
                f.setArguments(bundle);
                activity.openFragment(f, true, false, false);
            }
        });
        toursAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        presenter.onMenuItemSelected(item);

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Makes sure the list is non-null; it is otherwise built in onActivityCreated().
        if (tours == null) {
            tours = new ArrayList<>();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Retention is set when state is first saved, so this instance and its tours field are
        // kept across later re-creation of the activity.
        setRetainInstance(true);
        // Paired with the restore above in onActivityCreated().
        outState.putString("lang", AppState.currentLocale);
    }
}
