/*
 * Shows and edits the list filters for one object type, keeping every choice in a
 * SharedPreferences file named after that type. onCreateView inflates the screen and sets up the
 * toolbar presenter. onActivityCreated restores the type and search text, opens the preferences
 * file, wires the rows and switches, and fills the labels with updateLabels. The switch listeners
 * and the sort dialog commit each change at once. The stars, services and types rows open their
 * own screens, and the services and types screens get the same type.
 */
package ru.norvolin.gov.visitpeterburg.filters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.LinkedHashSet;
import java.util.Set;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.controllers.BaseToolbar;
import ru.norvolin.gov.visitpeterburg.controllers.ToolbarOwner;
import ru.norvolin.gov.visitpeterburg.d.appbar.screens.FiltersToolbar;
import ru.norvolin.gov.visitpeterburg.fragments.BaseFragment;
import ru.norvolin.gov.visitpeterburg.cardinfo.ObjectListFragment;
import ru.norvolin.gov.visitpeterburg.utils.AppState;
import ru.norvolin.gov.visitpeterburg.utils.AppUtils;

public class FiltersFragment extends BaseFragment implements ToolbarOwner {

    /**
     * Filled from saved state on recreation; onActivityCreated uses filterType to name the
     * preferences file, and updateLabels uses it to pick which rows are visible.
     */
    public String searchQuery = "";
    public String filterType = "";

    /**
     * Both are assigned only in onActivityCreated, so the switch and dialog listeners that write
     * through the editor must not fire before then.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BaseToolbar presenter;
    /**
     * Kept in a field so the single-choice listener can dismiss the dialog it belongs to.
     */
    private AlertDialog sortDialog;

    TextView sortText;
    ObjectListFragment filters;
    TextView servicesText, typesText, starsText;
    private Switch freeAdmSwitch, specialSwitch, openNowSwitch;
    private LinearLayout sortLayout, starsLayout, servicesLayout, typesLayout;
    public String searchText;

    /** For the system, which recreates the screen from its saved state without a list fragment. */
    public FiltersFragment() {
        this(null);
    }

    /**
     * May be null, in which case the switches read their starting state from the preferences file.
     */
    public FiltersFragment(ObjectListFragment filters) {
        // This listener is created but never attached to a switch
        new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    prefsEditor.putBoolean("vp_nearest", true).commit();
                } else {
                    prefsEditor.putBoolean("vp_nearest", false).commit();
                }
            }
        };
        // The list fragment is kept only to read its current free, open-now and offers flags when
        // the switches are first set; without it they are read from the preferences.
        this.filters = filters;
    }

    /**
     * Commits each toggle straight away under "vp_free"; commit writes synchronously, so the value
     * is stored even if the screen closes next.
     */
    CompoundButton.OnCheckedChangeListener freeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                prefsEditor.putBoolean("vp_free", true).commit();
            } else {
                prefsEditor.putBoolean("vp_free", false).commit();
            }
        }
    };

    /**
     * Same pattern as freeListener, storing the special-offers switch under "vp_spec".
     */
    CompoundButton.OnCheckedChangeListener specialListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                prefsEditor.putBoolean("vp_spec", true).commit();
            } else {
                prefsEditor.putBoolean("vp_spec", false).commit();
            }
        }
    };

    /**
     * Same pattern, storing the open-now switch under "vp_open".
     */
    CompoundButton.OnCheckedChangeListener openNowListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                prefsEditor.putBoolean("vp_open", true).commit();
            } else {
                prefsEditor.putBoolean("vp_open", false).commit();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called, and the toolbar menu stays empty.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.baseobject_filters_main, null);
        // The presenter is set here so it exists before onCreateOptionsMenu and onActivityCreated
        // use it.
        setPresenter(new FiltersToolbar((AppCompatActivity) getActivity(), view));
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater mi) {
        super.onCreateOptionsMenu(menu, mi);
        presenter.inflateMenu(menu, mi);
    }

    public void setPresenter(BaseToolbar presenter) {
        this.presenter = presenter;
        // The presenter is configured as soon as it is assigned, with no separate setup step for
        // callers.
        this.presenter.configure();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with lockDrawer in onResume, so the drawer is locked only while this screen is in
        // the foreground.
        activity.unlockDrawer();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The restore must come before the preferences name is built; otherwise a recreated screen
        // would open the file for the default type.
        if (savedInstanceState != null) {
            AppState.currentLocale = savedInstanceState.getString("lang");
            filterType = savedInstanceState.getString("f_type");
            searchQuery = savedInstanceState.getString("f_search");
        }

        // One file per object type, e.g. filterType "restaurant" gives "filters_restaurants", so
        // each type keeps its own filters.
        prefs = activity.getSharedPreferences(
                "filters_" + filterType + "s", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        AppUtils appUtils = new AppUtils(activity);

        presenter.setBackgroundColor(getResources().getColor(R.color.white_classic));

        starsLayout      = (LinearLayout) getView().findViewById(R.id.stars_lay);
        servicesLayout   = (LinearLayout) getView().findViewById(R.id.services_lay);
        typesLayout      = (LinearLayout) getView().findViewById(R.id.types_lay);
        sortLayout     = (LinearLayout) getView().findViewById(R.id.o_sort);

        starsText       = (TextView) getView().findViewById(R.id.textView32);
        servicesText    = (TextView) getView().findViewById(R.id.textView30);
        typesText       = (TextView) getView().findViewById(R.id.textView28);
        sortText      = (TextView) getView().findViewById(R.id.textView26);

        // The stars screen, unlike the services and types screens below, is not given the object
        // type.
        starsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StarsFilterFragment fragment = new StarsFilterFragment();
                activity.openFragment(fragment, true, false, false);
            }
        });
        servicesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ServicesFilterFragment fragment = new ServicesFilterFragment();
                fragment.objectType = filterType;
                activity.openFragment(fragment, true, false, false);
            }
        });
        typesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TypesFilterFragment fragment = new TypesFilterFragment();
                fragment.objectType = filterType;
                activity.openFragment(fragment, true, false, false);
            }
        });
        sortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSortDialog();
            }
        });

        freeAdmSwitch = (Switch) getView().findViewById(R.id.free_adm);
        openNowSwitch = (Switch) getView().findViewById(R.id.open_n);
        specialSwitch = (Switch) getView().findViewById(R.id.special);
        // Each listener is attached before setChecked so the starting value is written back to the
        // file. setChecked notifies only when the state changes, so a true value is committed and
        // a false one leaves the stored entry as it is.
        freeAdmSwitch.setOnCheckedChangeListener(freeListener);
        // A non-null list fragment's own flags take priority over the stored ones.
        freeAdmSwitch.setChecked(filters != null ? filters.freeFilter : prefs.getBoolean("vp_free", false));

        openNowSwitch.setOnCheckedChangeListener(openNowListener);
        openNowSwitch.setChecked(filters != null ? filters.openFilter : prefs.getBoolean("vp_open", false));

        specialSwitch.setOnCheckedChangeListener(specialListener);
        specialSwitch.setChecked(filters != null ? filters.offersFilter : prefs.getBoolean("vp_spec", false));

        // Runs last, after every view it touches has been looked up.
        updateLabels();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        presenter.onMenuItemSelected(item);
        // The presenter handles the item first, then the default handling decides the return
        // value.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.lockDrawer();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These three keys are the ones onActivityCreated reads back when the screen is recreated.
        outState.putString("lang", AppState.currentLocale);
        outState.putString("f_type", filterType);
        outState.putString("f_search", searchQuery);
    }

    private void updateLabels() {
        // The stored value is a zero-based index, so 0 shows one star and 4 shows five stars. A
        // missing key gives -1, the "any" label, and a value outside -1..4 leaves the label
        // unchanged.
        int numStars = prefs.getInt("stars_amount", -1);
        switch (numStars) {
            case -1:
                starsText.setText(R.string.any_amount_stars);
                break;
            case 0:
                starsText.setText(R.string._1_star);
                break;
            case 1:
                starsText.setText(R.string._2_stars);
                break;
            case 2:
                starsText.setText(R.string._3_stars);
                break;
            case 3:
                starsText.setText(R.string._4_stars);
                break;
            case 4:
                starsText.setText(R.string._5_stars);
                break;
        }

        Set<String> servicesSet = prefs.getStringSet("services_n", new LinkedHashSet<String>());
        // An empty set prints as "[]"; any other set is shown as its printed form, e.g. "[a, b]".
        if (!servicesSet.toString().equals("[]")) {
            servicesText.setText(servicesSet.toString());
        } else {
            servicesText.setText(R.string.any_services);
        }

        Set<String> typesSet = prefs.getStringSet("types_n", new LinkedHashSet<String>());
        if (!typesSet.toString().equals("[]")) {
            typesText.setText(typesSet.toString());
        } else {
            typesText.setText(R.string.any_types);
        }

        // The sort label follows the same "vp_nearest" flag that the sort dialog writes.
        if (prefs.getBoolean("vp_nearest", false)) {
            sortText.setText(R.string.sort_dist);
        } else {
            sortText.setText(R.string.sort_alfa);
        }

        // Only the rows named in a branch are changed. For "stayplace" the types row keeps its
        // layout visibility, and for "restaurant" the stars and open-now rows do.
        if (filterType.equals("stayplace")) {
            ((TextView) getView().findViewById(R.id.textView25)).setText(R.string.stayplaces);
            getView().findViewById(R.id.textView25).setVisibility(View.VISIBLE);
            starsLayout.setVisibility(View.VISIBLE);
            servicesLayout.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.free_adm_ll).setVisibility(View.GONE);
            getView().findViewById(R.id.open_n_ll).setVisibility(View.GONE);
        } else if (filterType.equals("restaurant")) {
            ((TextView) getView().findViewById(R.id.textView25)).setText(R.string.restaurants);
            getView().findViewById(R.id.textView25).setVisibility(View.VISIBLE);
            servicesLayout.setVisibility(View.VISIBLE);
            typesLayout.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.free_adm_ll).setVisibility(View.GONE);
        } else if (filterType.equals("shop")) {
            getView().findViewById(R.id.textView25).setVisibility(View.GONE);
            starsLayout.setVisibility(View.GONE);
            servicesLayout.setVisibility(View.GONE);
            typesLayout.setVisibility(View.GONE);
            getView().findViewById(R.id.free_adm_ll).setVisibility(View.GONE);
        } else {
            getView().findViewById(R.id.textView25).setVisibility(View.GONE);
            starsLayout.setVisibility(View.GONE);
            servicesLayout.setVisibility(View.GONE);
            typesLayout.setVisibility(View.GONE);
        }
    }

    private void showSortDialog() {

        CharSequence[] items = {getString(R.string.sort_dist),
                getString(R.string.sort_alfa)};

        AlertDialog.Builder ad = new AlertDialog.Builder(activity);
        ad.setTitle(R.string.sort);
        ad.setCancelable(true);
        // Cancel is not a plain close: it resets the sort to alphabetical. Closing the dialog with
        // back or an outside touch keeps the stored choice.
        ad.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg) {
                prefsEditor.putBoolean("vp_nearest", false).commit();
                sortText.setText(R.string.sort_alfa);
                dialog.dismiss();
            }
        });
        // Item 0 is distance and item 1 is alphabetical, so the preselected item is 0 only when
        // "vp_nearest" is true.
        int checked = 0;
        if (!prefs.getBoolean("vp_nearest", false)) {
            checked = 1;
        }
        ad.setSingleChoiceItems(items, checked,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        switch (which) {
                            case 0:
                                prefsEditor.putBoolean("vp_nearest", true).commit();
                                sortText.setText(R.string.sort_dist);
                                break;
                            case 1:
                                prefsEditor.putBoolean("vp_nearest", false).commit();
                                sortText.setText(R.string.sort_alfa);
                                break;
                            default:
                                break;
                        }
                        // sortDialog is assigned before show, so it is set by the time any item
                        // can be tapped.
                        sortDialog.dismiss();
                    }
                });
        sortDialog = ad.create();
        sortDialog.show();
    }

}
