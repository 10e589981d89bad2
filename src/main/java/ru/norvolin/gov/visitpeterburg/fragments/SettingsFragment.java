/*
 * Edits user preferences held in static AppState fields: the region, the language, three seek-bar
 * scales, five social-group flags and a font flag. onActivityCreated restores saved state and
 * builds SettingsViews, which copies AppState into the widgets. It then attaches listeners that
 * write every change straight back to AppState, and a RegionsLoader task fetches the region list
 * in the background and swaps it into the autocomplete field. onStart runs after onActivityCreated
 * and persists the region through AppUtils.saveRegion. The locale and region also survive
 * recreation through the saved-state bundle.
 */
package ru.norvolin.gov.visitpeterburg.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.MainActivity;
import ru.norvolin.gov.visitpeterburg.controllers.ToolbarOwner;
import ru.norvolin.gov.visitpeterburg.controllers.BaseToolbar;
import ru.norvolin.gov.visitpeterburg.d.appbar.screens.SettingsToolbarScreen;
import ru.norvolin.gov.visitpeterburg.adapters.LanguageAdapter;
import ru.norvolin.gov.visitpeterburg.types.Languages;
import ru.norvolin.gov.visitpeterburg.types.Region;
import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;
import ru.norvolin.gov.visitpeterburg.utils.AppLists;
import ru.norvolin.gov.visitpeterburg.utils.AppState;
import ru.norvolin.gov.visitpeterburg.utils.AppUtils;

public class SettingsFragment extends BaseFragment implements ToolbarOwner {

    /**
     * Holds the widget references and is non-null only after onActivityCreated, which onStart and
     * all the listeners depend on.
     */
    private SettingsViews views;
    private CompoundButton.OnCheckedChangeListener checkedListener;
    private SeekBar.OnSeekBarChangeListener seekBarListener;
    private String tag = "settings_fragment";
    private LanguageAdapter languageAdapter;
    /**
     * Backing list of the region dropdown. It starts with only the current region and is refilled
     * wholesale by RegionsLoader.
     */
    ArrayList<Region> regions;
    private AppUtils contentLoader;
    private BaseToolbar presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.settings_fragment, null);
        setPresenter(new SettingsToolbarScreen((AppCompatActivity)getActivity(), view));
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Empties the menu after the superclass call, so this screen shows no option items of its
        // own.
        menu.clear();
    }

    public void setPresenter(BaseToolbar presenter) {
        this.presenter = presenter;
        this.presenter.configure();
    }

    @Override
    public void onStart() {
        super.onStart();
        // When the field is empty, AppState.region is replaced by a new Region, so saveRegion
        // below stores that instead of the earlier choice.
        if (views.regionInput.getText().toString().equals("")) {
            views.regionInput.setText("");
            AppState.region = new Region();
        }
        AppUtils.saveRegion(activity);
        AppUtils.hideKeyboard(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        contentLoader = new AppUtils(activity);
        // Restores the values onSaveInstanceState wrote under "lang", "reg_id" and "reg_name".
        // AppState.region must already be non-null, because its fields are assigned in place.
        if (savedInstanceState != null) {
            AppState.currentLocale = savedInstanceState.getString("lang");
            AppState.region.id =savedInstanceState.getInt("reg_id");
            AppState.region.name =savedInstanceState.getString("reg_name");
        }
        // SettingsViews sets every widget state before any listener is attached below, so loading
        // the values fires no callbacks that would write back into AppState.
        views = new SettingsViews(this.getView());
        regions = new ArrayList<Region>();
        // Seeding the list with the current region gives the dropdown one entry until the network
        // list arrives.
        regions.add(AppState.region);
        views.regionInput.setText(AppState.region.name);
        views.regionInput.setAdapter(new ArrayAdapter<Region>(activity, android.R.layout.simple_dropdown_item_1line, regions));
        views.regionInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // position refers to the filtered dropdown, not to the full region list
                Region selected = (Region) parent.getItemAtPosition(position);
                AppState.region = selected;
                Log.d(tag, "menu: region_selected_id=" + selected.id);
                AppUtils.hideKeyboard(activity);
            }
        });
        (new RegionsLoader()).execute();
        // The two languages are added only when the shared list is empty, so recreating the
        // fragment does not duplicate them.
        if (AppLists.languages.size() == 0) {
            AppLists.languages.add(new Languages(getResources().getString(R.string.language_russian), "ru", "ru", false));
            AppLists.languages.add(new Languages(getResources().getString(R.string.language_english), "en", "en", false));
        }
        languageAdapter = new LanguageAdapter((MainActivity) activity, AppLists.languages);
        views.languageList.setAdapter(languageAdapter);
        AppUtils.setListViewHeight(views.languageList);

        seekBarListener = new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // One listener serves all three bars, which are told apart by identity. The value
                // is stored as progress minus 2, the inverse of the plus 2 in SettingsViews:
                // progress 0 stores -2, 2 stores 0 and 4 stores 2. fromUser is ignored, so changes
                // made by code are stored as well.
                if (seekBar.equals(views.leisureTypeBar)) AppState.leisureType = progress - 2;
                else if (seekBar.equals(views.leisureAdvantageBar)) AppState.leisureAdvantage = progress - 2;
                else if (seekBar.equals(views.budgetTypeBar)) AppState.budgetType = progress - 2;
            }
        };
        views.leisureTypeBar.setOnSeekBarChangeListener(seekBarListener);
        views.leisureAdvantageBar.setOnSeekBarChangeListener(seekBarListener);
        views.budgetTypeBar.setOnSeekBarChangeListener(seekBarListener);

        checkedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // One listener is shared by all six check boxes and dispatches on view id. The
                // five social-group boxes map to socialGroups indices 0 to 4, in the same order
                // SettingsViews reads them, and the font_spb box writes AppState.boldFont.
                switch (buttonView.getId()) {
                    case R.id.myspb_kids:
                        AppState.socialGroups[0] = isChecked;
                        break;
                    case R.id.myspb_youth:
                        AppState.socialGroups[1] = isChecked;
                        break;
                    case R.id.myspb_wheelchair:
                        AppState.socialGroups[2] = isChecked;
                        break;
                    case R.id.myspb_teenagers:
                        AppState.socialGroups[3] = isChecked;
                        break;
                    case R.id.myspb_senior:
                        AppState.socialGroups[4] = isChecked;
                        break;
                    case R.id.font_spb:
                        AppState.boldFont = isChecked;
                        break;
                }
            }
        };
        views.kidsCheckBox.setOnCheckedChangeListener(checkedListener);
        views.youthCheckBox.setOnCheckedChangeListener(checkedListener);
        views.wheelchairCheckBox.setOnCheckedChangeListener(checkedListener);
        views.teenagersCheckBox.setOnCheckedChangeListener(checkedListener);
        views.seniorCheckBox.setOnCheckedChangeListener(checkedListener);
        views.spbFontCheckBox.setOnCheckedChangeListener(checkedListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        presenter.onMenuItemSelected(item);
        // The presenter sees the item first, but the return value still comes from the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume with a fixed string.
        com.flurry.android.FlurryAgent.logEvent("Настройки");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the three keys that onActivityCreated reads back when the fragment is recreated.
        super.onSaveInstanceState(outState);
        outState.putString("lang", AppState.currentLocale);
        outState.putInt("reg_id", AppState.region.id);
        outState.putString("reg_name", AppState.region.name);
    }

    /**
     * Looks up each settings widget once and loads it from AppState. The seek bars take the stored
     * value plus 2, so a budgetType of -1, for example, becomes progress 1.
     */
    public class SettingsViews {

        public SeekBar leisureTypeBar;
        public SeekBar leisureAdvantageBar;
        public SeekBar budgetTypeBar;
        public CheckBox kidsCheckBox;
        public CheckBox youthCheckBox;
        public CheckBox wheelchairCheckBox;
        public CheckBox teenagersCheckBox;
        public CheckBox seniorCheckBox;
        public AutoCompleteTextView regionInput;
        public CheckBox spbFontCheckBox;
        public ListView languageList;

        public SettingsViews(View view) {
            languageList = (ListView) view.findViewById(R.id.lvLanguages);
            leisureTypeBar = (SeekBar) view.findViewById(R.id.leisure_type);
            leisureTypeBar.setProgress(AppState.leisureType + 2);
            leisureAdvantageBar = (SeekBar) view.findViewById(R.id.leisure_advantage);
            leisureAdvantageBar.setProgress(AppState.leisureAdvantage + 2);
            budgetTypeBar = (SeekBar) view.findViewById(R.id.budget_type);
            budgetTypeBar.setProgress(AppState.budgetType + 2);
            kidsCheckBox = (CheckBox) view.findViewById(R.id.myspb_kids);
            kidsCheckBox.setChecked(AppState.socialGroups[0]);
            youthCheckBox = (CheckBox) view.findViewById(R.id.myspb_youth);
            youthCheckBox.setChecked(AppState.socialGroups[1]);
            wheelchairCheckBox = (CheckBox) view.findViewById(R.id.myspb_wheelchair);
            wheelchairCheckBox.setChecked(AppState.socialGroups[2]);
            teenagersCheckBox = (CheckBox) view.findViewById(R.id.myspb_teenagers);
            teenagersCheckBox.setChecked(AppState.socialGroups[3]);
            seniorCheckBox = (CheckBox) view.findViewById(R.id.myspb_senior);
            seniorCheckBox.setChecked(AppState.socialGroups[4]);
            regionInput = (AutoCompleteTextView) view.findViewById(R.id.autoCompleteTextView1);
            regionInput.setText(AppState.region.name);
            spbFontCheckBox = (CheckBox) view.findViewById(R.id.font_spb);
            spbFontCheckBox.setChecked(AppState.boldFont);
        }
    }

    /**
     * Runs the region request off the main thread and applies the result on it. It reads
     * contentLoader and regions, so it must start after onActivityCreated has created both.
     */
    class RegionsLoader extends AsyncTask<Void, Void, Boolean> {

        ArrayList<Region> loadedRegions = new ArrayList<Region>();

        @Override
        protected Boolean doInBackground(Void... arg0) {
            boolean result = false;
            JSONObject rg;
            try {
                String url = ApiEndpoints.baseUrl + ApiEndpoints.apiPrefix + AppState.currentLocale + "/celebrity/regions/";
                String urlResultString = contentLoader.loadWithCache(url, 240);
                Log.i(tag, "region: url= " + url);
                Log.i(tag, "region: objects url_result=" + urlResultString);
                JSONArray data = new JSONArray(urlResultString);

                // Each array element must be a JSON object. Missing fields fall back to id 0, an
                // empty name and parent -1.
                for (int i = 0; i < data.length(); i++) {
                    rg = data.getJSONObject(i);

                    final Region temp = new Region();
                    temp.id = rg.optInt("id");
                    temp.name = rg.optString("name", "");
                    temp.parent = rg.optInt("parent", -1); // если регион
                    loadedRegions.add(temp);
                }

                result = true;

            } catch (Exception e) {
                // Any failure, whether network or parsing, is only logged. result stays false, and
                // loadedRegions keeps whatever elements were parsed before the error.
                Log.d(tag, "region: Exception in doInBackground in DownloaderWorker. Message: " + e.getMessage());
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // After a failed load the list keeps the seeded current region; otherwise it is emptied
            // and refilled from loadedRegions.
            if (!result) {
                return;
            }
            regions.clear();
            regions.addAll(loadedRegions);
            views.regionInput.setAdapter(new ArrayAdapter<Region>(activity, android.R.layout.simple_dropdown_item_1line, regions));
        }
    }
}
