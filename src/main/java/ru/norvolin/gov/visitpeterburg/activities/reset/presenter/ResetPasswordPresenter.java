/*
 * Sends a password recovery request for the email entered in the attached ResetForm and shows the
 * outcome. The recover button validates the form, posts the email on a new thread and handles the
 * reply on the main thread. A reply with a body counts as success: its detail is shown, and OK
 * finishes the activity. A reply without a body is parsed into ResetErrorBody: the first email
 * error goes on the field, and any detail is shown as a dialog. onDestroyed cancels pending
 * requests.
 */
package ru.norvolin.gov.visitpeterburg.activities.reset.presenter;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.GsonBuilder;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

import retrofit2.Response;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.MainDrawerActivity;
import ru.norvolin.gov.visitpeterburg.activities.auth.request.registration.ErrorResponse;
import ru.norvolin.gov.visitpeterburg.activities.reset.model.ResetErrorBody;
import ru.norvolin.gov.visitpeterburg.activities.login.reset.view.ResetForm;
import ru.norvolin.gov.visitpeterburg.model.ApiFactory;
import ru.norvolin.gov.visitpeterburg.model.Presenter;
import ru.norvolin.gov.visitpeterburg.utils.ApiEndpoints;
import ru.norvolin.gov.visitpeterburg.utils.AppState;

public class ResetPasswordPresenter implements Presenter<ResetForm> {
    private ResetForm view;
    private MainDrawerActivity activity;
    private CompositeSubscription subscriptions;

    public ResetPasswordPresenter(MainDrawerActivity activity) {
        this.activity = activity;
        subscriptions = new CompositeSubscription();
    }

    private void bindListeners() {
        if (view != null) {
            view.recoverButton.setOnClickListener(v -> {
                if (view.validate()) {
                    Subscription subscription = ApiFactory.getLogin(ApiEndpoints.apiPrefix, AppState.currentLocale + "/")
                            .recoverPassword(view.loginText.getText().toString())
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
     * No button is set, so the user can close this dialog only by cancelling it, for example with
     * back.
     */
    private void showError(Throwable error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(error.getLocalizedMessage());
        builder.create().show();
    }

    private void handleResponse(Response<ErrorResponse> result) throws Exception {
        // A null body means the server rejected the request; the reason is in the error body.
        if (result.body() == null) {
            GsonBuilder gson = new GsonBuilder();
            gson.setLenient();
            // The error body is read once and parsed leniently; an empty body makes fromJson
            // return null, which skips all feedback.
            ResetErrorBody errorResponse = gson.create().fromJson(result.errorBody().string(), ResetErrorBody.class);
            if (errorResponse != null) {
                if (errorResponse.getEmail() != null && !errorResponse.getEmail().isEmpty()) {
                    // Only the first email message is shown on the field.
                    view.loginText.setError(errorResponse.getEmail().get(0));
                }
                // A non-empty detail is shown as a dialog, even when the email field also received
                // an error.
                if (errorResponse.getDetail() != null && !errorResponse.getDetail().isEmpty()) {
                    showError(new Throwable(errorResponse.getDetail()));
                }
            }
        } else {
            // Success: the server's detail is shown, and OK closes the activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(result.body().detail);
            builder.setPositiveButton(activity.getResources().getString(R.string.ok), (dialog, which) -> activity.finish());
            builder.create().show();
        }
    }

    @Override
    public void onViewAttached(ResetForm view) {
        this.view = view;
        bindListeners();
    }

    @Override
    public void onDestroyed() {
        // Cancels recovery requests that are still in flight, so their callbacks do not run.
        subscriptions.unsubscribe();
    }

    @Override
    public void onViewDetached() {
        view = null;
    }
}
