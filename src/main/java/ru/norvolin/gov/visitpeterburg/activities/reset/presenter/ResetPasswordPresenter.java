package ru.norvolin.gov.visitpeterburg.activities.reset.presenter;

import androidx.appcompat.app.c_2;

import c.c.d.g;

import e.j;
import e.s.b_2;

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

/**
 * Presenter for the password reset form, structured like the registration presenter.
 */
public class ResetPasswordPresenter implements Presenter<ResetForm> {
    private ResetForm view;
    private MainDrawerActivity activity;
    private b_2 subscriptions;

    public ResetPasswordPresenter(MainDrawerActivity activity) {
        this.activity = activity;
        subscriptions = new b_2();
    }

    private void bindListeners() {
        if (view != null) {
            view.recoverButton.setOnClickListener(v -> {
                if (view.validate()) {
                    // Unlike registration, the locale is passed here without a trailing slash.
                    j subscription = ApiFactory.getLogin(ApiEndpoints.apiPrefix, AppState.currentLocale)
                            .resetPassword(view.loginText.getText().toString())
                            .b(e.q.a_2.c())
                            .a(e.k.b.a_2.a())
                            .a(result -> {
                                try {
                                    handleResponse(result);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }, error -> showError(error));
                    subscriptions.a(subscription);
                }
            });
        }
    }

    private void showError(Throwable error) {
        c_2.a_2 builder = new c_2.a_2(activity);
        builder.a(error.getLocalizedMessage());
        builder.a().show();
    }

    /**
     * A null body is treated as a failure and the error body is parsed; an email error goes to the
     * field, a detail text to a dialog.
     */
    private void handleResponse(Response<ErrorResponse> result) throws Exception {
        if (result.body() == null) {
            g gson = new g();
            gson.b();
            ResetErrorBody errorResponse = gson.a().a(result.errorBody().string(), ResetErrorBody.class);
            if (errorResponse != null) {
                if (errorResponse.getEmail() != null && !errorResponse.getEmail().isEmpty()) {
                    view.loginText.setError(errorResponse.getEmail().get(0));
                }
                // Both an email error and a detail can be present, in which case both are shown.
                if (errorResponse.getDetail() != null && !errorResponse.getDetail().isEmpty()) {
                    showError(new Throwable(errorResponse.getDetail()));
                }
            }
        } else {
            // Success shows the server detail; confirming closes the activity.
            c_2.a_2 builder = new c_2.a_2(activity);
            builder.a(result.body().detail);
            builder.a(activity.getResources().getString(R.string.ok), (dialog, which) -> activity.finish());
            builder.a().show();
        }
    }

    @Override
    public void onViewAttached(ResetForm view) {
        this.view = view;
        bindListeners();
    }

    @Override
    public void onDestroyed() {
        subscriptions.unsubscribe();
    }

    @Override
    public void onViewDetached() {
        view = null;
    }
}
