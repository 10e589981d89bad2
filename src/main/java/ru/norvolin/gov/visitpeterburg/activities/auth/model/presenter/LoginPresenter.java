/*
 * Drives the login form: once a view is attached it wires the buttons, sends the credentials on a
 * background thread and handles the reply on the main thread. A failed reply is parsed into
 * per-field errors shown on the inputs and a dialog for general errors. A successful reply starts
 * a profile request with the new session id, saves the session through SessionManager and closes
 * the activity. Pending login requests are held in one composite subscription so they can be
 * cancelled together when the presenter is destroyed.
 */
package ru.norvolin.gov.visitpeterburg.activities.auth.model.presenter;

import android.os.Build;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import java.io.IOException;

import retrofit2.Response;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.MainDrawerActivity;
import ru.norvolin.gov.visitpeterburg.activities.auth.model.session.LoginErrors;
import ru.norvolin.gov.visitpeterburg.activities.auth.model.session.LoginResponse;
import ru.norvolin.gov.visitpeterburg.activities.auth.model.session.SessionManager;
import ru.norvolin.gov.visitpeterburg.activities.login.authorization.view.LoginFormView;
import ru.norvolin.gov.visitpeterburg.model.ApiFactory;
import ru.norvolin.gov.visitpeterburg.model.Presenter;
import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;
import ru.norvolin.gov.visitpeterburg.utils.AppState;

public class LoginPresenter implements Presenter<LoginFormView> {
    private final MainDrawerActivity activity;
    /**
     * Holds each login request's subscription until onDestroyed cancels them all.
     */
    private final CompositeSubscription subscriptions;
    private final View.OnClickListener registrationClickListener;
    private final View.OnClickListener resetClickListener;
    /**
     * Null while detached; the response handlers check it before touching the inputs.
     */
    private LoginFormView view;

    public LoginPresenter(final MainDrawerActivity activity) {
        this.activity = activity;
        this.registrationClickListener = new RegistrationClickListener();
        this.resetClickListener = new ResetClickListener();
        this.subscriptions = new CompositeSubscription();
    }

    /**
     * Does nothing if no view is attached, so it must run after the view field is set.
     */
    private void bindListeners() {
        if (view != null) {
            view.loginButton.setOnClickListener(v -> {
                // Nothing is sent unless the form reports its fields as valid.
                if (view.validateFields()) {
                    final String login = view.loginText.getText().toString();
                    // The request runs on a new thread and its result is delivered on the main
                    // thread, where the dialogs and field errors can be shown; the device label is
                    // built as MANUFACTURER + "_" + DEVICE.
                    final Subscription subscription =
                            ApiFactory.getLogin(ApiEndpoints.apiPrefix, AppState.currentLocale + "/")
                                    .login(login,
                                            view.passwordText.getText().toString(),
                                            true,
                                            Build.MANUFACTURER + "_" + Build.DEVICE)
                                    .subscribeOn(Schedulers.newThread())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(loginResponse -> handleLoginResponse(loginResponse, login),
                                            e -> showError(e));
                    subscriptions.add(subscription);
                }
            });
            view.registrationButton.setOnClickListener(registrationClickListener);
            view.passwordRecoverButton.setOnClickListener(resetClickListener);
        }
    }

    /**
     * Shows the throwable's message in a dialog whose OK button only dismisses it.
     */
    private void showError(final Throwable e) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(e.getMessage());
        builder.setPositiveButton(activity.getString(R.string.ok), null);
        builder.create().show();
    }

    /**
     * Three cases: no body means the server rejected the request, a body with success true means
     * logged in, and any other body carries a message for the user.
     */
    private void handleLoginResponse(final Response<LoginResponse> loginResponse, final String login) {
        if (loginResponse.body() == null) {
            // Retrofit leaves body() null for a non-2xx reply, so the error JSON is read from
            // errorBody() with a lenient parser; if reading fails, errors stays null and nothing
            // is shown.
            final Gson gson = new GsonBuilder().setLenient().create();
            LoginErrors errors = null;
            try {
                errors = gson.fromJson(loginResponse.errorBody().string(), LoginErrors.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (errors != null) {
                // Only the first message of each list is shown; for example {"password":["Too
                // short","Wrong"]} puts "Too short" on the password field.
                if (view != null && errors.getEmailErrors() != null && !errors.getEmailErrors().isEmpty()) {
                    view.loginText.setError(errors.getEmailErrors().get(0));
                }
                if (view != null && errors.getPasswordErrors() != null && !errors.getPasswordErrors().isEmpty()) {
                    view.passwordText.setError(errors.getPasswordErrors().get(0));
                }
                if (errors.getNonFieldErrors() != null && !errors.getNonFieldErrors().isEmpty()) {
                    showError(new Throwable(errors.getNonFieldErrors().get(0)));
                }
            }
        } else if (loginResponse.body().success) {
            ApiFactory.getLogin(ApiEndpoints.apiPrefix, AppState.currentLocale + "/")
                    .getProfile("sessionid=" + loginResponse.body().sessionId)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(profileResponse -> {
                        // The email is set before saveSession because saveSession falls back to it
                        // as the stored login when the profile lacks a first or last name. Any
                        // exception here, such as an empty profile list, is only printed and the
                        // activity stays open.
                        try {
                            SessionManager.setEmail(login);
                            SessionManager.saveSession(profileResponse.body().get(0), loginResponse.body().sessionId);
                            activity.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }, e -> showError(e));
        } else {
            // A reply with success false shows the server message, and pressing OK also closes the
            // activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(loginResponse.body().message);
            builder.setPositiveButton(activity.getResources().getString(R.string.ok), (dialog, which) -> activity.finish());
            builder.create().show();
        }

    }

    @Override
    public void onViewAttached(final LoginFormView view) {
        // Listeners are bound on every attach, so a new view gets working buttons.
        this.view = view;
        bindListeners();
    }

    @Override
    public void onDestroyed() {
        // After this the composite cannot be reused: anything added later is unsubscribed at once.
        subscriptions.unsubscribe();
    }

    @Override
    public void onViewDetached() {
        view = null;
    }
}
