/*
 * Hosts the login form and runs three social sign-in flows, for Google, Facebook and VK, that all
 * end the same way: the provider's token is posted to the login API, the returned session id is
 * used to fetch the profile, SessionManager stores the first profile with that id, and the
 * activity finishes. Google takes the most steps: its sign-in result arrives in onActivityResult,
 * then GET_ACCOUNTS is requested, then onRequestPermissionsResult fetches an OAuth token in an
 * AsyncTask. Facebook and VK results also come back through onActivityResult. All network calls
 * use RxJava and share one progress dialog field and one CompositeSubscription, which onDestroy
 * unsubscribes.
 */
package ru.norvolin.gov.visitpeterburg.activities.login.authorization.view;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.facebook.CallbackManager;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

import java.util.Arrays;
import java.util.regex.Pattern;

import ru.norvolin.gov.visitpeterburg.App;
import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.MainDrawerActivity;
import ru.norvolin.gov.visitpeterburg.activities.auth.model.session.SessionManager;
import ru.norvolin.gov.visitpeterburg.activities.auth.model.presenter.LoginPresenter;
import ru.norvolin.gov.visitpeterburg.controllers.CustomToolbar;
import ru.norvolin.gov.visitpeterburg.model.ApiFactory;
import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;
import ru.norvolin.gov.visitpeterburg.utils.AppState;
import ru.norvolin.gov.visitpeterburg.utils.AppUtils;

public class LoginActivity extends MainDrawerActivity {
    private CustomToolbar toolbar;

    private LoginFormView loginForm;
    /**
     * Replaced by a newly shown dialog at the start of each server login; the error and rejection
     * paths dismiss whichever instance is current at that moment.
     */
    private ProgressDialog progressDialog;
    /**
     * Connected in onCreate; onStart and onDestroy sign out through it, but only while it is
     * connected.
     */
    public GoogleApiClient googleApiClient;
    private CallbackManager facebookCallbackManager;
    private GoogleSignInOptions googleSignInOptions;
    /**
     * Set in onActivityResult for request code 9001 and read later by the background token task,
     * which runs only after GET_ACCOUNTS is granted.
     */
    private GoogleSignInResult googleSignInResult;

    private LoginPresenter loginPresenter;
    /**
     * Created at the end of onCreate and unsubscribed in onDestroy, which cancels any server login
     * still pending.
     */
    private CompositeSubscription subscriptions;

    /**
     * Request code 1001 is the one onRequestPermissionsResult checks before it continues the
     * Google flow.
     */
    private void requestAccountsPermission() {
        String[] neededPermissions = {Manifest.permission.GET_ACCOUNTS};
        ActivityCompat.requestPermissions(this, neededPermissions, 1001);
    }

    /**
     * Looks for the device account that carries the same email as the Google sign-in, so that
     * GoogleAuthUtil can request a token for that account.
     */
    private Account findMatchingAccount(GoogleSignInResult googleSignInResult) {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        AccountManager accountManager = AccountManager.get(getApplicationContext());
        Account[] accounts = accountManager.getAccounts();
        if (googleSignInResult.isSuccess()) {
            GoogleSignInAccount account = googleSignInResult.getSignInAccount();
            for (Account deviceAccount : accounts) {
                String possibleEmail = deviceAccount.name;
                // A device account matches only if its name looks like an email and equals the
                // signed-in email ignoring case, so names that differ only in capitals still
                // match; the first match wins.
                if (emailPattern.matcher(possibleEmail).matches() && account.getEmail().equalsIgnoreCase(possibleEmail)) {
                    return deviceAccount;
                }
            }
        }
        // Null means either the sign-in failed or no device account carried that email.
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 9001 is the code the Google button passes to startActivityForResult; the result is
        // stored here, and the flow continues once the accounts permission is answered.
        if (requestCode == 9001) {
            googleSignInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            requestAccountsPermission();
        } else if (facebookCallbackManager.onActivityResult(requestCode, resultCode, data) || !VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<com.vk.sdk.VKAccessToken>() {

            // Dismisses the wait dialog and shows the generic connection error; pressing OK closes
            // the activity.
            private void showError(Throwable error) {
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                builder.setMessage(getString(R.string.internet_error));
                builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> finish());
                builder.create().show();
            }

            @Override
            public void onResult(com.vk.sdk.VKAccessToken res) {
                // Пользователь успешно авторизовался
                res.save();
                // A fresh wait dialog covers both server calls and stays up until an error or
                // rejection dismisses it or finish() closes the screen.
                progressDialog = ProgressDialog.show(LoginActivity.this, "", App.getContext().getString(R.string.wait));
                // Trades the VK token for a server session; the VK user id arrives as a string and
                // is parsed to an int here.
                Subscription subscription = ApiFactory.getLogin(ApiEndpoints.apiPrefix, AppState.currentLocale + "/")
                        .loginWithVk(res.accessToken, res.email, res.expiresIn, Integer.parseInt(res.userId))
                        .subscribeOn(rx.schedulers.Schedulers.newThread())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(result -> {
                            // A successful login yields a session id, which is sent as a
                            // sessionid= value to fetch the profile before anything is saved.
                            if (result.body().success) {
                                ApiFactory.getLogin(ApiEndpoints.apiPrefix, AppState.currentLocale + "/")
                                        .getProfile("sessionid=" + result.body().sessionId)
                                        .subscribeOn(rx.schedulers.Schedulers.newThread())
                                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                        .subscribe(response -> {
                                            // Only the first profile in the returned list is
                                            // stored, together with the session id, and then the
                                            // screen closes.
                                            SessionManager.saveSession(response.body().get(0), result.body().sessionId);
                                            finish();
                                        }, error -> showError(error));
                            } else {
                                // The server refused the login: its message is shown, and OK
                                // closes the activity.
                                progressDialog.dismiss();
                                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                                builder.setMessage(result.body().message);
                                builder.setPositiveButton(App.getContext().getResources().getString(R.string.ok), (dialog, which) -> finish());
                                builder.create().show();
                            }
                        }, error -> showError(error));
                // Kept so that onDestroy can cancel the login call if the screen goes away first.
                subscriptions.add(subscription);
            }

            @Override
            public void onError(com.vk.sdk.api.VKError error) {
                // Ошибка авторизации
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                builder.setMessage(getString(R.string.internet_error));
                builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> finish());
                builder.create().show();
            }
        })) {
            // Dismissing the unshown dialog created in onCreate does nothing, so this line also
            // works when no login was started.
            super.onActivityResult(requestCode, resultCode, data);
            progressDialog.dismiss();
        }
    }

    /**
     * Builds the toolbar, the Google client, the form and the three provider buttons;
     * loginPresenter and subscriptions are created last, before onStart attaches the form.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        CustomToolbar.Builder builder = new CustomToolbar.Builder(
                this,
                getWindow().getDecorView().getRootView());
        builder.setTitleRes(R.string.authorization);
        builder.setMenuRes(R.menu.menu_empty);
        toolbar = builder.build();
        toolbar.configure();

        // Requests the email scope, because findMatchingAccount compares that email against device
        // account names.
        googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions)
                .build();

        googleApiClient.connect();

        // Created but not shown, so the dismiss() calls in the result paths have an instance even
        // before any login has started.
        progressDialog = new ProgressDialog(LoginActivity.this);

        // The form looks up its widgets from the content root, so setContentView must come first.
        loginForm = new LoginFormView(findViewById(android.R.id.content));

        // A tap on the form background hides the soft keyboard.
        loginForm.loginLayout.setOnClickListener(view -> AppUtils.hideKeyboard(this));

        // Must exist before any Facebook login result reaches onActivityResult, which forwards the
        // result to it.
        facebookCallbackManager = CallbackManager.Factory.create();

        com.facebook.login.LoginManager.getInstance().registerCallback(facebookCallbackManager, new com.facebook.FacebookCallback<com.facebook.login.LoginResult>() {

            // Dismisses the wait dialog, then reuses onError by wrapping the throwable in a
            // FacebookException.
            private void showError(Throwable error) {
                progressDialog.dismiss();
                onError(new com.facebook.FacebookException(error));
            }

            @Override
            public void onSuccess(com.facebook.login.LoginResult res) {
                progressDialog = ProgressDialog.show(LoginActivity.this, "", App.getContext().getString(R.string.wait));

                // Uses the same two-step exchange as the VK flow, starting from the Facebook
                // access token string.
                Subscription subscription = ApiFactory.getLogin(ApiEndpoints.apiPrefix, AppState.currentLocale + "/")
                        .loginWithFacebook(res.getAccessToken().getToken())
                        .subscribeOn(rx.schedulers.Schedulers.newThread())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(result -> {
                            if (result.body().success) {
                                ApiFactory.getLogin(ApiEndpoints.apiPrefix, AppState.currentLocale + "/")
                                        .getProfile("sessionid=" + result.body().sessionId)
                                        .subscribeOn(rx.schedulers.Schedulers.newThread())
                                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                        .subscribe(response -> {
                                            SessionManager.saveSession(response.body().get(0), result.body().sessionId);
                                            finish();
                                        }, error -> showError(error));
                            } else {
                                progressDialog.dismiss();
                                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                                builder.setMessage(result.body().message);
                                builder.setPositiveButton(App.getContext().getResources().getString(R.string.ok), (dialog, which) -> finish());
                                builder.create().show();
                            }
                        }, error -> showError(error));
                subscriptions.add(subscription);
            }

            @Override
            public void onError(com.facebook.FacebookException exception) {
                // This handler does not dismiss the wait dialog itself; showError does that before
                // it calls here.
                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                builder.setMessage(getString(R.string.internet_error));
                builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> finish());
                builder.create().show();
            }

            // If the user cancels the Facebook dialog, they stay on the form and see no message.
            @Override
            public void onCancel() {
            }
        });

        // Request code 9001 ties this sign-in intent to the first branch in onActivityResult.
        loginForm.googleButton.setOnClickListener(v -> {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
            startActivityForResult(signInIntent, 9001);
        });

        loginForm.facebookButton.setOnClickListener(v -> {
            // Only the email read permission is requested; the result comes back through
            // onActivityResult to facebookCallbackManager.
            com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email"));
        });

        // Asks VK for the email scope; the token arrives through VKSdk.onActivityResult in
        // onActivityResult.
        loginForm.vkButton.setOnClickListener(v -> {
            // Выполняем вход
            VKSdk.login(this, "email");
        });

        loginPresenter = new LoginPresenter(this);

        subscriptions = new CompositeSubscription();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true keeps the menu that the toolbar inflated.
        toolbar.inflateMenu(menu, new MenuInflater(this));
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // During a configuration change the presenter's teardown is skipped, so it runs only when
        // the activity is finishing for good.
        if (!isChangingConfigurations())
            loginPresenter.onDestroyed();

        subscriptions.unsubscribe();

        // Signs the Google client out and clears its default account, so no Google session
        // outlives this screen.
        if (googleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(googleApiClient);
            googleApiClient.clearDefaultAccountAndReconnect();
            googleApiClient.disconnect();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        toolbar.onMenuItemSelected(item);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // 1001 is the accounts request from requestAccountsPermission; all other codes are
            // ignored.
            case 1001: {
                // An empty grant array means the request was interrupted, and it is treated like a
                // denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    (new AsyncTask<Void, Void, String>() {
                        private void showError(Throwable error) {
                            progressDialog.dismiss();
                            AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                            builder.setMessage(getString(R.string.internet_error));
                            builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> finish());
                            builder.create().show();
                        }

                        @Override
                        protected String doInBackground(Void... params) {
                            try {
                                return GoogleAuthUtil.getToken(
                                        getApplicationContext(),
                                        findMatchingAccount(googleSignInResult),
                                        "oauth2:email");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return "";
                        }

                        @Override
                        protected void onPostExecute(String token) {
                            super.onPostExecute(token);
                            // An empty token means the fetch failed, so the generic error dialog
                            // is shown instead of calling the server.
                            if (!token.isEmpty()) {
                                progressDialog = ProgressDialog.show(LoginActivity.this, "", App.getContext().getString(R.string.wait));

                                // Same login-then-profile exchange as the other providers,
                                // starting from the Google OAuth token.
                                Subscription subscription = ApiFactory.getLogin(ApiEndpoints.apiPrefix, AppState.currentLocale + "/")
                                        .loginWithGoogle(token)
                                        .subscribeOn(rx.schedulers.Schedulers.newThread())
                                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                        .subscribe(result -> {
                                            if (result.body().success) {
                                                ApiFactory.getLogin(ApiEndpoints.apiPrefix, AppState.currentLocale + "/")
                                                        .getProfile("sessionid=" + result.body().sessionId)
                                                        .subscribeOn(rx.schedulers.Schedulers.newThread())
                                                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                                        .subscribe(response -> {
                                                            SessionManager.saveSession(response.body().get(0), result.body().sessionId);
                                                            finish();
                                                        }, error -> showError(error));
                                            } else {
                                                progressDialog.dismiss();
                                                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                                                builder.setMessage(result.body().message);
                                                builder.setPositiveButton(App.getContext().getResources().getString(R.string.ok), (dialog, which) -> finish());
                                                builder.create().show();
                                            }
                                        }, error -> showError(error));
                                subscriptions.add(subscription);
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                                builder.setMessage(getString(R.string.internet_error));
                                builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> finish());
                                builder.create().show();
                            }
                        }
                    }).execute();
                } else {
                    // Without the permission no device account can be matched, so the Google flow
                    // stops here with a toast.
                    Toast.makeText(
                            getBaseContext(),
                            R.string.account_error,
                            Toast.LENGTH_LONG
                    ).show();
                }
                break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The form is attached on every start and detached in onStop, so it is bound to the
        // presenter while the activity is started.
        loginPresenter.onViewAttached(loginForm);

        // Drops any Google account left over from an earlier attempt before the user can tap the
        // button again.
        if (googleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(googleApiClient);
            googleApiClient.clearDefaultAccountAndReconnect();
            googleApiClient.disconnect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        loginPresenter.onViewDetached();
    }
}
