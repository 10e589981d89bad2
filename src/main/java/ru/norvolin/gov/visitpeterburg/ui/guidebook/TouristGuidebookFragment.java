/*
 * Shows the city guidebook web page for the current locale in a WebView, under a toolbar screen
 * presenter. onCreateView inflates the layout and passes a GuidebookToolbarScreen to setPresenter,
 * which configures it at once. onActivityCreated then restores the locale from saved state if
 * there is one, builds the page URL from the API base URL and that locale, and loads it with
 * JavaScript enabled. The locale is saved again in onSaveInstanceState, so a recreated fragment
 * requests the same language path.
 */
package ru.norvolin.gov.visitpeterburg.ui.guidebook;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.flurry.android.FlurryAgent;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.controllers.BaseToolbar;
import ru.norvolin.gov.visitpeterburg.controllers.ToolbarOwner;
import ru.norvolin.gov.visitpeterburg.d.appbar.screens.GuidebookToolbarScreen;
import ru.norvolin.gov.visitpeterburg.fragments.BaseFragment;
import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;
import ru.norvolin.gov.visitpeterburg.utils.AppState;

public class TouristGuidebookFragment extends BaseFragment implements ToolbarOwner {

    private String logTag = TouristGuidebookFragment.class.getSimpleName();

    private BaseToolbar presenter;

    public static TouristGuidebookFragment newInstance() {
        return new TouristGuidebookFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_tourist_guidebook, null);
        setPresenter(new GuidebookToolbarScreen((AppCompatActivity) getActivity(), view));
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every item already in the menu, so this screen shows no option items of its own.
        menu.clear();
    }

    @Override
    public void setPresenter(BaseToolbar presenter) {
        this.presenter = presenter;
        // Configuration runs on every call, so the presenter is ready as soon as onCreateView has
        // created it.
        this.presenter.configure();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restoring overwrites the app-wide AppState.currentLocale, not just a local value.
        if (savedInstanceState != null) {
            AppState.currentLocale = savedInstanceState.getString("lang");
        }
        String lang = AppState.currentLocale;
        // For locale "en" this gives baseUrl + "/en/guidebook_ma/".
        String url = ApiEndpoints.baseUrl + "/" + lang + "/guidebook_ma/";

        // Looked up through the host activity's views rather than through the inflated fragment
        // view.
        WebView webView = activity.findViewById(R.id.webview_guidebook);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.loadUrl(url);

        webView.setWebViewClient(new WebViewClient(){
             @Override
             public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                 super.onReceivedError(view, request, error);
                 // This overload of onReceivedError also fires for failing sub-resources, such as
                 // images or scripts, so one broken asset shows the toast too.
                 showError(error.toString());
             }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        presenter.onMenuItemSelected(menuItem);
        return super.onOptionsItemSelected(menuItem);
    }

    private void showError(String message){
        // The toast always shows the fixed string resource; the error text goes only to the log.
        Toast.makeText(activity, R.string.webview_guidebook_error, Toast.LENGTH_LONG).show();
        Log.e(logTag, message);
    }

    @Override
    public void onStart() {
        super.onStart();

        FlurryAgent.logEvent("Памятка туристу");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "lang", the key onActivityCreated reads back.
        outState.putString("lang", AppState.currentLocale);
    }


}
