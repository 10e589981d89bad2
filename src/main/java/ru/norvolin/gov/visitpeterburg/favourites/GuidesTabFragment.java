/*
 * Fills one favourites tab with a two-column grid of saved categories, chosen by the tab type
 * passed to newInstance(). Every onResume() rereads the list from the local favourites stores and
 * replaces the adapter's categories. For each guide entry it then fetches that guide's photos from
 * the guides API so the adapter can show them. Taps reach the subscription made in
 * onViewCreated(): a guide opens a details screen built from its stored JSON, and any other item
 * opens its section with a plural type name, until onDetach() releases the subscription.
 */
package ru.norvolin.gov.visitpeterburg.favourites;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.MainActivity;
import ru.norvolin.gov.visitpeterburg.activities.auth.model.session.SessionManager;
import ru.norvolin.gov.visitpeterburg.fragments.guides.details.GuideDetailsFragment;
import ru.norvolin.gov.visitpeterburg.model.ApiFactory;
import ru.norvolin.gov.visitpeterburg.model.guides.GuideListItem;
import ru.norvolin.gov.visitpeterburg.types.ObjectCategory;
import ru.norvolin.gov.visitpeterburg.fragments.BaseFragment;
import ru.norvolin.gov.visitpeterburg.fragments.events.EventCardFragment;
import ru.norvolin.gov.visitpeterburg.fragments2.RouteCardFragment;
import ru.norvolin.gov.visitpeterburg.utils.AppUtils;
import ru.norvolin.gov.visitpeterburg.utils.database.FavoriteDb;
import ru.norvolin.gov.visitpeterburg.utils.database.FavoriteGuideDb;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GuidesTabFragment extends BaseFragment {
    private ObjectCategoryAdapter adapter;
    private Subscription subscription;


    private void loadPhotos(Integer guideId) {
        // The session id is sent in cookie form, as sessionid=<id>;.
        String sessionId = "sessionid=" + SessionManager.getInstance()
                .getSessionId() + ";";
        // The request runs on the IO scheduler and results are observed on the main thread. There
        // each photo in the result list is emitted one by one and added to the adapter under its
        // guide id.
        ApiFactory.getGuides().getPhotos(sessionId, guideId.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(r -> Observable.from(r.getResult()))
                .subscribe(item -> {
                    adapter.addImage(item.getId(), item.getPhoto());
                }, error -> {
                    // The grid is refreshed only on completion. An error just prints the trace and
                    // skips the refresh, so photos added before the error stay unseen until some
                    // other refresh.
                    error.printStackTrace();
                }, () -> adapter.notifyDataSetChanged());
    }

    private boolean isGuidesType(String type) {
        // A null type throws here, because equals is called on it.
        return type.equals("guides");
    }

    private GuideListItem parseGuide(String config) {
        Gson gson = new Gson();
        return gson.fromJson(config, GuideListItem.class);
    }

    public static GuidesTabFragment newInstance(int type) {
        GuidesTabFragment instance = new GuidesTabFragment();
        Bundle args = new Bundle();
        // The type is stored under "someInt" and read back with the same key in onResume(),
        // defaulting to 0.
        args.putInt("someInt", type);
        instance.setArguments(args);
        return instance;
    }

    /**
     * Type comes from the tab id; 4 gives saved guides only, and the default (0, all) adds guides
     * only for a signed-in user.
     */
    private List<ObjectCategory> loadCategories(int type) {
        List<ObjectCategory> list = new ArrayList<>();
        switch (type) {
            case 1: {
                list.addAll(FavoriteDb.getCategoryFavorites(activity));
                break;
            }
            case 2: {
                list.addAll(FavoriteDb.getFavoritesByType(activity, RouteCardFragment.CATEGORY_ROUTES));
                break;
            }
            case 3: {
                list.addAll(FavoriteDb.getFavoritesByType(activity, EventCardFragment.type));
                break;
            }
            case 4: {
                list.addAll(loadGuideCategories());
                break;
            }
            default: {
                list.addAll(FavoriteDb.getFavorites(activity));
                if (!SessionManager.getInstance().getSessionId().isEmpty()) {
                    list.addAll(loadGuideCategories());
                }
                break;
            }
        }
        // Returned read-only; onResume() only copies it into the adapter.
        return Collections.unmodifiableList(list);
    }

    private List<ObjectCategory> loadGuideCategories() {
        List<ObjectCategory> list = new ArrayList<>();
        Gson gson = new Gson();
        for (String guide : FavoriteGuideDb.getGuides(activity)) {
            GuideListItem item = gson.fromJson(guide, GuideListItem.class);
            // Each stored guide is a JSON string, and only its id, narrowed to int, and its full
            // name are kept.
            list.add(new ObjectCategory(item.id.intValue(), item.fullname));
        }
        return Collections.unmodifiableList(list);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        subscription.unsubscribe();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favourites_tab, container, false);
        RecyclerView listView = (RecyclerView) view.findViewById(R.id.rv_favorites);
        adapter = new ObjectCategoryAdapter((MainActivity) activity);
        listView.setHasFixedSize(true);
        listView.setLayoutManager(new GridLayoutManager(activity, 2));
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created once per view, after onCreateView() has built the adapter.
        subscription = adapter.getClicks().subscribe(category -> {
            if (isGuidesType(category.type)) {
                GuideListItem guide = parseGuide(FavoriteGuideDb.getGuideInfo(activity, category.id));
                guide.image = null;
                Fragment next = GuideDetailsFragment.newInstance(guide);
                activity.openFragment(next, false, false, false);
            } else {
                // Section types are passed in plural form: "events" goes through unchanged, while
                // "event" becomes "events".
                if (category.type.endsWith("s")) {
                    AppUtils.openSection(activity, category.id, category.type,
                            0, category.name);
                } else {
                    AppUtils.openSection(activity, category.id, category.type + "s",
                            0, category.name);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        final Bundle args = getArguments();
        // Reloading on every resume picks up favourites added or removed on other screens.
        List<ObjectCategory> list = loadCategories(args.getInt("someInt", 0));
        adapter.clear();
        adapter.addCategories(list);
        adapter.notifyDataSetChanged();
        // Photos are requested only for guide entries, with one request per guide, after the list
        // is already shown.
        for (ObjectCategory category : list) {
            if (isGuidesType(category.type)) {
                loadPhotos(category.id);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Retention is turned on when state is first saved, which keeps this instance across
        // re-creation.
        setRetainInstance(true);
    }
}
