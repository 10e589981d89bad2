/*
 * Guide filter screen: two rows open FilterSelectorFragment for languages or themes, and a button
 * stores the price range and goes back. A row click requests its list from the guides API on the
 * io scheduler with a session cookie, then on the main thread opens the selector with type
 * "guide_language" or "guide_themes", so the choices land in the files "filters_guide_language"
 * and "filters_guide_themes". updateFilterLabels reads the saved title sets from those files each
 * time the view is created. Request errors show a network error toast.
 */
package ru.norvolin.gov.visitpeterburg.ui.filter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.LinkedHashSet;
import java.util.Set;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.controllers.ToolbarOwner;
import ru.norvolin.gov.visitpeterburg.controllers.BaseToolbar;
import ru.norvolin.gov.visitpeterburg.d.appbar.screens.FiltersToolbar;
import ru.norvolin.gov.visitpeterburg.model.ApiFactory;
import ru.norvolin.gov.visitpeterburg.activities.auth.model.session.SessionManager;
import ru.norvolin.gov.visitpeterburg.fragments.BaseFragment;

public final class GuideFiltersFragment extends BaseFragment implements ToolbarOwner {
    private BaseToolbar presenter;
    private EditText priceDownInput;
    private EditText priceUpperInput;
    private LinearLayout themesLayout;
    private LinearLayout languagesLayout;
    private TextView themesText;
    private TextView languagesText;

    /**
     * Shows each saved set of titles as its toString, e.g. "[English, German]", or the default
     * label when the set is empty; names appear in the stored set's order.
     */
    private void updateFilterLabels() {
        Set<String> langSaved = activity.getSharedPreferences("filters_guide_language", Context.MODE_PRIVATE).getStringSet("item_name", new LinkedHashSet<>());
        // An empty set prints as "[]", so this tests for at least one saved name.
        if(!langSaved.toString().equals("[]")) {
            languagesText.setText(langSaved.toString());
        } else {
            languagesText.setText(R.string.language_skills);
        }

        Set<String> themesSaved = activity.getSharedPreferences("filters_guide_themes", Context.MODE_PRIVATE).getStringSet("item_name", new LinkedHashSet<>());
        if(!themesSaved.toString().equals("[]")) {
            themesText.setText(themesSaved.toString());
        } else {
            themesText.setText(R.string.themes);
        }
    }

    /**
     * Stores the trimmed bounds as "down-upper" under "prices": 500 and 2000 give "500-2000", and
     * two empty fields give "-"; the text is kept as typed, with no number check.
     */
    private void savePriceRange() {
        String upperPrice = priceUpperInput.getText().toString().trim();
        String downPrice = priceDownInput.getText().toString().trim();

        SharedPreferences.Editor edit = activity.getSharedPreferences("filters_prices", Context.MODE_PRIVATE).edit();
        edit.putString("prices",downPrice+"-"+upperPrice);
        // commit is synchronous, so the range is saved before the complete button navigates back.
        edit.commit();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View v = inflater.inflate(R.layout.guides_filters_main, null);
        setPresenter(new FiltersToolbar((AppCompatActivity) getActivity(), v));
        languagesLayout = v.findViewById(R.id.languages_lay);
        themesLayout = v.findViewById(R.id.themes_lay);
        themesText = v.findViewById(R.id.themes_tv);
        languagesText = v.findViewById(R.id.languages_tv);
        priceUpperInput = v.findViewById(R.id.et_price_upper);
        priceDownInput = v.findViewById(R.id.et_price_down);
        // Built once here, so the languages request sends the session id current when the view was
        // created, while the themes request reads it again at each click.
        String cookie = "sessionid=" + SessionManager.getInstance().getSessionId() + ";";
        languagesLayout.setOnClickListener(v1 ->
            ApiFactory.getGuides().getLanguages(cookie, "1").subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(languages -> {
                    Fragment languageFrag = new FilterSelectorFragment();
                    Bundle languageBundle = new Bundle();
                    languageBundle.putString("type", "guide_language");
                    languageBundle.putString("title", getContext().getString(R.string.language_skills));
                    // The languages response is passed whole as the list, while the themes
                    // response passes its results field.
                    languageBundle.putParcelableArrayList("list", languages);
                    languageFrag.setArguments(languageBundle);
                    activity.openFragment(languageFrag, true, false, false);
                }, error -> Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show()));
        themesLayout.setOnClickListener(v12 ->
            ApiFactory.getGuides().getThemes("sessionid=" + SessionManager.getInstance().getSessionId() + ";").subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(themes -> {
                    Fragment themesFrag = new FilterSelectorFragment();
                    Bundle themesBundle = new Bundle();
                    themesBundle.putString("type", "guide_themes");
                    themesBundle.putString("title", getContext().getString(R.string.themes));
                    themesBundle.putParcelableArrayList("list", themes.results);
                    themesFrag.setArguments(themesBundle);
                    activity.openFragment(themesFrag, true, false, false);
                }, error -> Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show()));
        v.findViewById(R.id.btn_complete).setOnClickListener(v15 -> {
            // Saves before going back, so the range is stored by the time this screen is left.
            savePriceRange();
            activity.onBackPressed();
        });
        // Runs after the text views are found and on every view creation, so returning from the
        // selector shows the newly saved names.
        updateFilterLabels();
        return v;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        presenter.inflateMenu(menu, inflater);
    }

    // Этот метод мы точно вызовем, когда View уже создана.
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the background colour is set here; this screen sets no toolbar title.
        presenter.setBackgroundColor(getResources().getColor(R.color.white_classic));
    }

    public void setPresenter(final BaseToolbar presenter) {
        this.presenter = presenter;
        this.presenter.configure();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the drawer lock that onResume applies.
        activity.unlockDrawer();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        presenter.onMenuItemSelected(menuItem);

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.lockDrawer();
    }
}
