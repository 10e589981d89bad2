/*
 * Lists guides from the guides API, filtered by theme, language and price range read from shared
 * preferences, and opens a guide's details when a row is tapped. onCreate creates the adapter and
 * resets the stored price filter. onCreateView wires up the RecyclerView and the filter button,
 * and onViewCreated subscribes to adapter clicks. Each onResume applies any pending rating change
 * recorded elsewhere, rebuilds the filter strings through loadFilters, and, when the network is
 * available, calls loadGuides. That method's single Rx chain fills the list first and then streams
 * each guide's photos into it. onPause releases the request and onDestroyView releases both
 * subscriptions.
 */
package ru.norvolin.gov.visitpeterburg.ui.guides;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flurry.android.FlurryAgent;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.LinkedHashSet;
import java.util.Set;

import ru.norvolin.gov.visitpeterburg.App;
import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.auth.model.session.SessionManager;
import ru.norvolin.gov.visitpeterburg.controllers.BaseToolbar;
import ru.norvolin.gov.visitpeterburg.controllers.ToolbarOwner;
import ru.norvolin.gov.visitpeterburg.d.appbar.screens.GuidesToolbar;
import ru.norvolin.gov.visitpeterburg.fragments.guides.details.GuideDetailsFragment;
import ru.norvolin.gov.visitpeterburg.model.ApiFactory;
import ru.norvolin.gov.visitpeterburg.model.guides.GuideListItem;
import ru.norvolin.gov.visitpeterburg.fragments.BaseFragment;
import ru.norvolin.gov.visitpeterburg.ui.filter.GuideFiltersFragment;
import ru.norvolin.gov.visitpeterburg.utils.AppUtils;

public final class GuidesFragment extends BaseFragment implements ToolbarOwner {

    private final String logTag = GuidesFragment.class.getSimpleName();

    /**
     * Comma-separated theme ids, written by loadFilters; an empty string means no theme filter,
     * and the same holds for the fields below.
     */
    private String themeIds;
    private String languageIds;
    private String priceMin;
    private String priceMax;

    private ProgressBar progressBar;

    private GuidesAdapter adapter;
    private Subscription itemClickSubscription;
    private Subscription guidesSubscription;

    private BaseToolbar presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new GuidesAdapter();
        // Runs for each new fragment instance, so the list starts with no price filter even if one
        // was stored earlier.
        saveDefaultPrices();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (itemClickSubscription != null) {
            itemClickSubscription.unsubscribe();
            // Nulling the fields makes a later call here skip the already released subscriptions.
            itemClickSubscription = null;
        }
        if (guidesSubscription != null) {
            guidesSubscription.unsubscribe();
            guidesSubscription = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_guides, null);
        setPresenter(new GuidesToolbar((AppCompatActivity) getActivity(), view));

        RecyclerView recyclerView = view.findViewById(R.id.rv);
        final LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        progressBar = view.findViewById(R.id.pb_loading);

        view.findViewById(R.id.filter).setOnClickListener(v -> {
            GuideFiltersFragment guideFiltersFragment = new GuideFiltersFragment();
            // Choices made on the filter screen are stored in shared preferences and picked up by
            // loadFilters on the next onResume.
            activity.openFragment(guideFiltersFragment, true, false, false);
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(logTag, "onActivityResult: ");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subscribed per view and released in onDestroyView.
        itemClickSubscription = adapter.getItemClicks()
                .subscribe(guide -> {
                    activity.openFragment(GuideDetailsFragment.newInstance(guide), true, false, false);
                });
    }

    @Override
    public void setPresenter(BaseToolbar presenter) {
        this.presenter = presenter;
        this.presenter.configure();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        presenter.onMenuItemSelected(menuItem);
        // Always reports the item as consumed and does not call the superclass handler.
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The event name comes from a string resource, so it follows the app's language.
        FlurryAgent.logEvent(getContext().getString(R.string.guides));
    }

    private void loadGuides(String themeIds, String languageIds, String priceMax, String priceMin) {
        // For session id "abc" this gives the cookie "sessionid=abc;".
        final String cookie = "sessionid" + "=" + SessionManager.getInstance().getSessionId() + ";";
        progressBar.setVisibility(View.VISIBLE);
        // Called from onResume, so each resume starts a new request; onPause releases the previous
        // one.
        guidesSubscription = ApiFactory.getGuides().getList(cookie, themeIds, languageIds, priceMax, priceMin)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(response -> {
                    Log.v(logTag, "[getGuidesList doOnNext]");
                    progressBar.setVisibility(View.GONE);
                    // The list appears before any photo request starts; the next flatMaps then
                    // issue one getPhotos call per guide on the io scheduler and merge the replies
                    // as they arrive, so photos fill in in no fixed order.
                    adapter.setItems(response.result);
                })
                .flatMap(response -> Observable.from(response.result))
                .flatMap(guide -> ApiFactory.getGuides().getPhotos(cookie, guide.id.toString())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnSubscribe(() -> {
                                    Log.v(logTag, "[getGuidesPhotos doOnSubscribe]");
                                })
                )
                .filter(response -> response.getResult() != null)
                .flatMap(response -> Observable.from(response.getResult()))
                .map(data -> Pair.create(data.getId(), AppUtils.decodeBase64Image(data.getPhoto())))
                .doOnNext(pair -> {
                    Log.v(logTag, "[getGuidesPhoto doOnNext addImageToGuide]");
                    // This is the guide id, which updateItemImage matches against item ids, not a
                    // list position.
                    int guideId = pair.first;
                    Bitmap bitmap = pair.second;
                    // Each decoded photo replaces the bitmap of the matching guide's row.
                    adapter.updateItemImage(guideId, bitmap);
                })
                .onErrorResumeNext(error -> {
                    // A NullPointerException is treated as a missing session and logs the user
                    // out; any other error shows a toast and hides the progress bar.
                    if (!(error instanceof NullPointerException)) {
                        showNetworkError();
                        progressBar.setVisibility(View.GONE);
                    } else {
                        SessionManager.logout();
                    }
                    Log.e(logTag, "getGuides onError: ", error);
                    // Returning an empty stream ends the chain normally, so the bare subscribe()
                    // never receives an error; any error, including a single failed photo request,
                    // ends the whole load and the remaining photos are not fetched.
                    return Observable.empty();
                })
                .subscribe();
    }

    @SuppressLint("ApplySharedPref")
    private void saveDefaultPrices() {
        // Uses a synchronous commit, so the reset value is stored before loadFilters reads
        // "prices" in onResume.
        activity
                .getSharedPreferences("filters_prices", Context.MODE_PRIVATE)
                .edit()
                .putString("prices", getString(R.string.empty))
                .commit();
    }

    private void loadFilters() {
        SharedPreferences spThemes = activity.getSharedPreferences("filters_guide_themes", Context.MODE_PRIVATE);
        Set<String> guideThemeIds = spThemes.getStringSet("item_id", new LinkedHashSet<>());
        StringBuilder tmpThemeIds = new StringBuilder();
        // Joins the stored ids with commas: the set {"3","7"} gives "3,7", and an empty set gives
        // "".
        for (String id : guideThemeIds) {
            if (!tmpThemeIds.toString().equals("")) {
                tmpThemeIds.append(",");
            }
            tmpThemeIds.append(id);
        }
        this.themeIds = tmpThemeIds.toString();
        SharedPreferences spLangs = activity.getSharedPreferences("filters_guide_language", Context.MODE_PRIVATE);
        Set<String> langIds = spLangs.getStringSet("item_id", new LinkedHashSet<>());
        StringBuilder tmpLangIds = new StringBuilder();
        // Same joining as for theme ids, in the iteration order of the returned set.
        for (String id : langIds) {
            if (!tmpLangIds.toString().equals("")) {
                tmpLangIds.append(",");
            }
            tmpLangIds.append(id);
        }
        this.languageIds = tmpLangIds.toString();
        // prices are stored as "min-max"
        SharedPreferences spPrices = activity.getSharedPreferences("filters_prices", Context.MODE_PRIVATE);
        String prices = spPrices.getString("prices", "");
        String priceMax, priceMin;
        try {
            // Worked cases: "500-2000" gives min "500" and max "2000"; "-2000" splits into ["",
            // "2000"] and gives min ""; "500-" splits into ["500"] because split drops trailing
            // empty strings, so the index 1 below throws and max becomes "".
            priceMin = (prices.isEmpty() || prices.equals("-")) ? "" : prices.split("-")[0];
        } catch (IndexOutOfBoundsException e) {
            priceMin = "";
        }
        try {
            priceMax = (prices.isEmpty() || prices.equals("-")) ? "" : prices.split("-")[1];
        } catch (IndexOutOfBoundsException e) {
            priceMax = "";
        }
        this.priceMax = priceMax;
        this.priceMin = priceMin;
    }

    private void showNetworkError() {
        // Posted to the UI thread so a toast can be shown whichever thread calls this.
        activity.runOnUiThread(() -> {
            Toast.makeText(activity, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // The field is not cleared here, so onDestroyView unsubscribes it again, which has no
        // further effect.
        if (guidesSubscription != null) guidesSubscription.unsubscribe();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(logTag, "onResume: ");
        // apply a rating change made on another screen
        SharedPreferences rated = activity.getSharedPreferences("rated_guidguide_themes", Context.MODE_PRIVATE);
        String self = rated.getString("self", "");
        int id = rated.getInt("id", 0);
        // Id 0, the default, means no pending change. For self "like" and id 12, guide 12's rate
        // goes from 4 to 5; any other non-empty self value lowers it by one.
        if (!self.isEmpty() && id != 0) {
            for (GuideListItem item : adapter.getItems()) {
                if (item.id == id) {
                    item.rate = (self.equalsIgnoreCase("like")) ? item.rate + 1 : item.rate - 1;
                    item.self = self;
                }
            }
            // Removing both keys makes the change apply only once.
            rated.edit().remove("self").commit();
            rated.edit().remove("id").commit();
        }
        // Redraws every row, whether or not a rating changed.
        adapter.notifyDataSetChanged();
        loadFilters();
        if (AppUtils.isNetworkAvailable(App.getContext())) {
            loadGuides(themeIds, languageIds, priceMax, priceMin);
        } else {
            showNetworkError();
            progressBar.setVisibility(View.GONE);
        }
    }
}
