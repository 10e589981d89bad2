/*
 * Submits the attached registration form and turns the server's reply into UI feedback. A click on
 * the submit button validates the form, then sends the login, both passwords and the two checkbox
 * states through the login API on a new thread, and handles the reply on the main thread. A reply
 * with a body counts as success: its detail is shown and the activity then finishes. A reply
 * without a body is parsed as per-field errors. onDestroyed cancels any pending request.
 */
package ru.norvolin.gov.visitpeterburg.activities.registration.presenter;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.GsonBuilder;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

import retrofit2.Response;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.MainDrawerActivity;
import ru.norvolin.gov.visitpeterburg.activities.auth.request.registration.ErrorResponse;
import ru.norvolin.gov.visitpeterburg.activities.auth.request.registration.RegistrationErrors;
import ru.norvolin.gov.visitpeterburg.activities.auth.request.registration.RegistrationRequest;
import ru.norvolin.gov.visitpeterburg.activities.login.registration.view.RegistrationForm;
import ru.norvolin.gov.visitpeterburg.model.ApiFactory;
import ru.norvolin.gov.visitpeterburg.model.Presenter;
import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;
import ru.norvolin.gov.visitpeterburg.utils.AppState;

public class RegistrationPresenter implements Presenter<RegistrationForm> {
    private RegistrationForm view;
    private MainDrawerActivity activity;
    private CompositeSubscription subscriptions;

    public RegistrationPresenter(MainDrawerActivity activity) {
        this.activity = activity;
        subscriptions = new CompositeSubscription();
    }

    private void bindListeners() {
        if (view != null) {
            view.loginButton.setOnClickListener(v -> {
                if (view.validate()) {
                    // The registration endpoint takes the locale followed by a trailing slash.
                    Subscription subscription = ApiFactory.getLogin(ApiEndpoints.apiPrefix, AppState.currentLocale + "/")
                            .register(new RegistrationRequest(view.getLoginText().getText().toString(),
                                    view.getPassword().getText().toString(),
                                    view.getPassword2().getText().toString(),
                                    Boolean.toString(view.getTosCheckBox().isChecked()),
                                    Boolean.toString(view.getMailsCheckBox().isChecked())))
                            .subscribeOn(rx.schedulers.Schedulers.newThread())
                            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(result -> {
                                // Failures while reading or parsing the reply are printed to the
                                // log and not shown to the user.
                                try {
                                    handleResponse(result);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }, error -> showError(error));
                    subscriptions.add(subscription);
                }
            });
        }
    }

    /**
     * The OK button has no listener, so the dialog just closes and the form stays open for
     * corrections.
     */
    private void showError(Throwable error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setPositiveButton(activity.getString(R.string.ok), null);
        builder.setMessage(error.getLocalizedMessage());
        builder.create().show();
    }

    private void handleResponse(Response<ErrorResponse> result) throws Exception {
        // Retrofit leaves body() null for an error status; the JSON error body then says what went
        // wrong for each field.
        if (result.body() == null) {
            GsonBuilder gson = new GsonBuilder();
            // Lenient parsing accepts JSON that strict Gson would reject.
            gson.setLenient();
            RegistrationErrors errorResponse = gson.create().fromJson(result.errorBody().string(), RegistrationErrors.class);
            // fromJson returns null for an empty error body, and in that case nothing is shown.
            if (errorResponse != null) {
                if (errorResponse.getEmailErrors() != null && !errorResponse.getEmailErrors().isEmpty()) {
                    // Only the first message for each field is shown; password1 errors go on the
                    // first password field and password2 errors on the confirmation field.
                    view.getLoginText().setError(errorResponse.getEmailErrors().get(0));
                }

                if (errorResponse.getPassword1Errors() != null && !errorResponse.getPassword1Errors().isEmpty()) {
                    view.getPassword().setError(errorResponse.getPassword1Errors().get(0));
                }

                if (errorResponse.getPassword2Errors() != null && !errorResponse.getPassword2Errors().isEmpty()) {
                    view.getPassword2().setError(errorResponse.getPassword2Errors().get(0));
                }

                if (errorResponse.getTosErrors() != null && !errorResponse.getTosErrors().isEmpty()) {
                    // Terms errors have no text field to attach to, so they appear as a dialog.
                    showError(new Throwable(errorResponse.getTosErrors().get(0)));
                }

            }


        } else {
            // Success: the server's detail text is shown, and OK closes the activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(result.body().detail);
            builder.setPositiveButton(activity.getResources().getString(R.string.ok), (dialog, which) -> activity.finish());
            builder.create().show();
        }
    }

    @Override
    public void onViewAttached(RegistrationForm view) {
        this.view = view;
        bindListeners();
    }

    @Override
    public void onDestroyed() {
        // Cancels registration requests that are still in flight, so their callbacks do not run.
        subscriptions.unsubscribe();
    }

    @Override
    public void onViewDetached() {
        view = null;
    }
}
