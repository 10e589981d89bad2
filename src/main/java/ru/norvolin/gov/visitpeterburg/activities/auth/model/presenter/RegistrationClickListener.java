/*
 * Opens the registration screen when the bound view is clicked.
 */
package ru.norvolin.gov.visitpeterburg.activities.auth.model.presenter;

import android.content.Intent;
import android.view.View;

import ru.norvolin.gov.visitpeterburg.App;
import ru.norvolin.gov.visitpeterburg.activities.login.registration.view.RegistrationActivity;

public class RegistrationClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        // Starts the activity from the clicked view's context, using the application context only
        // to build the intent.
        view.getContext().startActivity(new Intent(App.getContext(), RegistrationActivity.class));
    }
}
