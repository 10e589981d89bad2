/*
 * Opens the password reset screen when the bound view is clicked, starting it from the clicked
 * view's context.
 */
package ru.norvolin.gov.visitpeterburg.activities.auth.model.presenter;

import android.content.Intent;
import android.view.View;

import ru.norvolin.gov.visitpeterburg.App;
import ru.norvolin.gov.visitpeterburg.activities.login.reset.view.ResetActivity;

public class ResetClickListener implements View.OnClickListener {

    @Override
    public void onClick(final View v) {
        v.getContext().startActivity(new Intent(App.getContext(), ResetActivity.class));
    }
}
