/*
 * Holds the login screen's widgets, each looked up once by id from the given root view, and checks
 * that the login and password fields are filled in.
 */
package ru.norvolin.gov.visitpeterburg.activities.login.authorization.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import ru.norvolin.gov.visitpeterburg.App;
import ru.norvolin.gov.visitpeterburg.R;

public class LoginFormView {
    public Button passwordRecoverButton;
    public Button registrationButton;
    public Button loginButton;
    public Button facebookButton;
    public Button vkButton;
    public Button googleButton;
    public EditText loginText;
    public EditText passwordText;
    public LinearLayout loginLayout;
    /**
     * findViewById returns null for an id that is not in the root, so the root must already hold
     * the activity_login views.
     */
    public LoginFormView(View rootView) {
        passwordRecoverButton = rootView.findViewById(R.id.password_recover);
        registrationButton = rootView.findViewById(R.id.registration);
        loginButton = rootView.findViewById(R.id.login_button);
        facebookButton = rootView.findViewById(R.id.facebook);
        vkButton = rootView.findViewById(R.id.vk);
        googleButton = rootView.findViewById(R.id.google);
        loginText = rootView.findViewById(R.id.login_text);
        passwordText = rootView.findViewById(R.id.password);
        loginLayout = rootView.findViewById(R.id.login_layout);
    }

    /**
     * Checks the login field first and stops at the first empty field, so each call shows at most
     * one error; it returns true only when both fields contain text.
     */
    public boolean validateFields() {
        if(TextUtils.isEmpty(loginText.getText())) {
            loginText.setError(App.getContext().getString(R.string.login_error));
            return false;
        }

        if(TextUtils.isEmpty(passwordText.getText())) {
            passwordText.setError(App.getContext().getString(R.string.password_error));
            return false;
        }

        return true;
    }
}
