/*
 * Offers a single choice of star count for stayplaces and saves it straight away under
 * "stars_amount" in the "filters_stayplaces" preferences. Each child row of stars_main holds a
 * CompoundButton as its first child, and the row's position is the value stored; -1 means no
 * choice. onActivityCreated opens the preferences, attaches a listener to each button and then
 * restores the saved position. Unlike the list filters, this screen writes nothing in onPause; the
 * listener commits each change.
 */
package ru.norvolin.gov.visitpeterburg.filters;

import android.content.Context;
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

import androidx.appcompat.app.AppCompatActivity;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.d.appbar.screens.FiltersToolbar;
import ru.norvolin.gov.visitpeterburg.controllers.BaseToolbar;
import ru.norvolin.gov.visitpeterburg.controllers.ToolbarOwner;
import ru.norvolin.gov.visitpeterburg.fragments.BaseFragment;
import ru.norvolin.gov.visitpeterburg.utils.AppState;
import ru.norvolin.gov.visitpeterburg.utils.AppUtils;

public class StarsFilterFragment extends BaseFragment implements ToolbarOwner {

    private BaseToolbar toolbar;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    LinearLayout starsLayout;
    /**
     * Fixed, so the preferences file is always "filters_stayplaces".
     */
    String objectType = "stayplace";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.baseobject_filter_stars, null);
        setToolbar(new FiltersToolbar((AppCompatActivity) getActivity(), view));

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        toolbar.inflateMenu(menu, inflater);
    }

    public void setToolbar(BaseToolbar toolbar) {
        this.toolbar = toolbar;
        this.toolbar.configure();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the drawer lock taken in onResume.
        activity.unlockDrawer();
    }

    /**
     * Needs prefs and starsLayout, so it is called only at the end of onActivityCreated.
     */
    private void restoreStarsSelection(){
        // -1 is the default when nothing is stored and also the value the listener writes when a
        // star is unticked. Any value of 0 or above is a row position in stars_main.
        int stars = prefs.getInt("stars_amount", -1);
        if (stars >= 0) {
            ((CompoundButton)((LinearLayout) starsLayout.getChildAt(stars)).getChildAt(0)).setChecked(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            AppState.currentLocale = savedInstanceState.getString("lang");
        }
        prefs = activity.getSharedPreferences("filters_" + objectType + "s", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        AppUtils downloader = new AppUtils(activity);

        toolbar.setTitle("Количество звезд");
        toolbar.setBackgroundColor(getResources().getColor(R.color.white_classic));

        // getView() returns the layout inflated in onCreateView, which holds the star rows.
        starsLayout = ((LinearLayout) getView().findViewById(R.id.stars_main));
        for (int i=0; i<starsLayout.getChildCount(); i++){
            // Copied into a final local so that each listener records its own row position.
            final int index = i;
            CompoundButton starButton = ((CompoundButton)((LinearLayout)starsLayout.getChildAt(i)).getChildAt(0));
            starButton.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton starButton,
                                                     boolean isChecked) {
                            for (int j=0; j<starsLayout.getChildCount(); j++) {
                                CompoundButton starButtonToCheck = ((CompoundButton) ((LinearLayout) starsLayout.getChildAt(j)).getChildAt(0));
                                starButtonToCheck.setChecked(false);
                            }
                            // Ticking the third row, for example, stores 2; unticking stores -1.
                            if (isChecked){
                                // Each change is committed at once, which is why onPause saves
                                // nothing.
                                prefsEditor.putInt("stars_amount", index).commit();
                                starButton.setChecked(true);
                            } else {
                                prefsEditor.putInt("stars_amount", -1).commit();
                            }
                        }
                    });
        }

        // Runs only after prefs are opened and the listeners are attached.
        restoreStarsSelection();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        toolbar.onMenuItemSelected(item);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.lockDrawer();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("lang", AppState.currentLocale);
    }
}
