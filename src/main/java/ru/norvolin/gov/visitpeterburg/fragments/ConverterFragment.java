/*
 * Shows a currency converter: a grid of currencies, an amount field and a list of that amount
 * converted into each other currency. onCreateView inflates the layout and sets up the toolbar
 * presenter. onActivityCreated wires the grid adapter to the shared converters list, hooks grid
 * clicks and amount edits to updateRates, and starts FetchRatesTask. The task loads the rate JSON
 * off the main thread, refills the same list on the main thread, and calls updateRates for the
 * selected index. selectedIndex and the converters list are the state shared by the click handler,
 * the text watcher and the task.
 */
package ru.norvolin.gov.visitpeterburg.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.adapters.ConverterAdapter;
import ru.norvolin.gov.visitpeterburg.controllers.BaseToolbar;
import ru.norvolin.gov.visitpeterburg.controllers.ToolbarOwner;
import ru.norvolin.gov.visitpeterburg.controllers.menu.DrawerToggleAction;
import ru.norvolin.gov.visitpeterburg.d.appbar.screens.CurrencyToolbar;
import ru.norvolin.gov.visitpeterburg.types.Converter;
import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;
import ru.norvolin.gov.visitpeterburg.utils.AppState;
import ru.norvolin.gov.visitpeterburg.utils.AppUtils;

public class ConverterFragment extends BaseFragment implements ToolbarOwner {

    private String TAG = "converter_fragment";

    EditText amountInput;
    ArrayList<Converter> converters;
    GridView gridView;
    ConverterAdapter rateAdapter;
    AppUtils downloader;
    int selectedIndex;
    BaseToolbar presenter;

    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup container,
                                     Bundle savedInstanceState) {
        // Without this the fragment would not receive onCreateOptionsMenu, where the menu is
        // emptied.
        setHasOptionsMenu(true);
        View v = inf.inflate(R.layout.fragment_converter, null);
        // setPresenter configures the toolbar before the back action is attached to it.
        setPresenter(new CurrencyToolbar((AppCompatActivity) getActivity(), v));
        presenter.setBackAction(new DrawerToggleAction((AppCompatActivity) getActivity()));
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes whatever items the menu already holds, so this screen shows none.
        menu.clear();
    }

    public void setPresenter(BaseToolbar presenter) {
        this.presenter = presenter;
        this.presenter.configure();
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the locale saved by onSaveInstanceState so the fetch below requests the same
        // language.
        if (savedInstanceState != null)
            AppState.currentLocale = savedInstanceState.getString("lang");
        // Each creation starts with the first currency selected and an empty list; the adapter
        // keeps a reference to this list, which the task later fills in place.
        selectedIndex = 0;
        converters = new ArrayList<>();
        downloader = new AppUtils(activity);
        gridView = getView().findViewById(R.id.currency_grid);
        rateAdapter = new ConverterAdapter(activity, converters);
        gridView.setAdapter(rateAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                rateAdapter.setSelectedPosition(position);
                selectedIndex = position;
                updateRates(selectedIndex);
            }
        });
        amountInput = getView().findViewById(R.id.currency_et);
        // Stays disabled until at least two currencies have loaded, so typing cannot reach
        // updateRates with an empty list.
        amountInput.setEnabled(false);
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit recomputes the converted list for the currently selected currency.
                updateRates(selectedIndex);
            }
        });
        (new FetchRatesTask()).execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The presenter sees every menu selection first; the value returned is the one from super.
        presenter.onMenuItemSelected(item);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs a Flurry event each time the fragment starts.
        com.flurry.android.FlurryAgent.logEvent("Конвертер");
    }

    class FetchRatesTask extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(Void... params) {
            try {
                // The current locale is part of the URL path, so each language is fetched from its
                // own address.
                String responseCache = downloader
                        .loadWithCache(ApiEndpoints.baseUrl + ApiEndpoints.apiPrefix +
                                    AppState.currentLocale + '/' + ApiEndpoints.converterPath, 5);
                return new JSONObject(responseCache);
            }
            catch (Exception ex) {
                Log.d(TAG, "Exception in doInBackground in DownloaderWorker. Message: " +
                        ex.getMessage());
                ex.printStackTrace();
            }
            // Any load or parse failure yields null, which onPostExecute treats as "keep the
            // screen as it is", as it does when the screen has been left meanwhile.
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result)
        {
            if (result == null || getView() == null) {
                return;
            }
            ((TextView) getView().findViewById(R.id.on_date)).setText(
                    result.optString("on_date", ""));
            // A missing or empty items array leaves the previous currencies and the grid
            // untouched, although the date text has already been updated.
            JSONArray items = result.optJSONArray("items");
            if (items == null || items.length() == 0) {
                return;
            }
            // The list is refilled in place because the adapter holds this same list;
            // notifyDataSetChanged then redraws the grid.
            converters.clear();
            for (int i = 0; i < items.length(); i++) {
                Converter converter = new Converter(items.optJSONObject(i));
                converters.add(converter);
            }
            // A single currency has nothing to convert into, so the amount field is enabled only
            // when there are two or more entries.
            if (converters.size() > 1) {
                amountInput.setEnabled(true);
            }
            rateAdapter.notifyDataSetChanged();
            // Fills the header and the converted list for the selected currency, which is index 0
            // on the first load.
            updateRates(selectedIndex);
        }
    }

    /**
     * Shows the chosen currency's code and name, then rebuilds the list of the other currencies
     * with the typed amount converted into each. index must point into converters. Each call
     * creates a new SimpleAdapter that maps the name and value keys onto the row's two text views.
     */
    void updateRates(int index) {
        ((TextView) getView().findViewById(R.id.currency_code)).setText(
                converters.get(index).code);
        ((TextView) getView().findViewById(R.id.currency_name)).setText(
                converters.get(index).name);
        ListView currencyList = getView().findViewById(R.id.currency_list);
        List<Map<String, String>> currencies = new ArrayList<>();
        String amountText = amountInput.getText().toString();
        // An empty field or a lone dot counts as 1, so the list then shows unit rates; any other
        // text goes to Double.parseDouble.
        double amount = amountText.equals("") || amountText.equals(".") ? 1 : Double.parseDouble(amountText);
        for (int i = 0; i < converters.size(); i++) {
            // The selected currency is skipped, so the list has one row fewer than converters.
            if (i != index) {
                Map<String, String> currency = new HashMap<>();
                currency.put("name", converters.get(i).code);
                // amount of the selected currency expressed in currency i, rounded to 2 decimals
                double rate = converters.get(index).rate / ((double) converters.get(index).unit);
                double otherRate = converters.get(i).rate / ((double) converters.get(i).unit);
                // Example: selected rate 90 per unit 1, other rate 60 per unit 100 (0.6 each),
                // amount 2 gives rint(2*100*90/0.6) = 30000, shown as 300.0; amount 1 at per-unit
                // rates 1 and 3 gives rint(33.33) = 33, shown as 0.33.
                currency.put("value", "" + (Math.rint(amount * 100 * rate / otherRate) / 100));
                currencies.add(currency);
            }
        }
        String[] fields = {"name", "value"};
        ListAdapter currencyListAdapter = new SimpleAdapter(activity, currencies,
                R.layout.converter_list_item, fields,
                new int[]{R.id.name, R.id.value});
        currencyList.setAdapter(currencyListAdapter);
    }

    @Override
    public void onSaveInstanceState(Bundle saveInstanceState) {
        super.onSaveInstanceState(saveInstanceState);
        // Read back in onActivityCreated so the fetch keeps the same language after recreation.
        saveInstanceState.putString("lang", AppState.currentLocale);
    }
}
