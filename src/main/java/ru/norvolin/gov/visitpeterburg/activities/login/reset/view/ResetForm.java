/*
 * Holds the reset screen's recover button, login field and background layout, found by id in a
 * given root view. validate fails only when the login is empty, and then marks the login field
 * with an error.
 */
package ru.norvolin.gov.visitpeterburg.activities.login.reset.view;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import ru.norvolin.gov.visitpeterburg.R;

public class ResetForm {

    public Button recoverButton;
    public EditText loginText;
    public LinearLayout layout;

    public ResetForm(View view) {
        recoverButton = view.findViewById(R.id.password_recover);
        loginText = view.findViewById(R.id.login_text);
        layout = view.findViewById(R.id.login_layout);

    }

    public boolean validate() {
        boolean valid = true;

        if (loginText.getText().length() == 0) {
            valid = false;
            loginText.setError("Неверный логин");
        }

        return valid;
    }
}
