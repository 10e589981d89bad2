/*
 * Finds the registration screen's widgets by id in a given root view and checks their input.
 * validate runs every check instead of stopping at the first failure. It puts an error message on
 * each field that fails and returns false if any check failed.
 */
package ru.norvolin.gov.visitpeterburg.activities.login.registration.view;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import ru.norvolin.gov.visitpeterburg.R;

public class RegistrationForm {

    public Button loginButton;
    public LinearLayout layout;
    private EditText loginText;
    private EditText password, password2;
    private CheckBox tosCheckBox, mailsCheckBox;

    public RegistrationForm(View view) {
        loginButton = view.findViewById(R.id.login_button);
        loginText = view.findViewById(R.id.login_text);
        password = view.findViewById(R.id.password);
        password2 = view.findViewById(R.id.password2);
        tosCheckBox = view.findViewById(R.id.tos);
        mailsCheckBox = view.findViewById(R.id.mails);
        layout = view.findViewById(R.id.login_layout);
    }

    public EditText getLoginText() {
        return loginText;
    }

    public CheckBox getMailsCheckBox() {
        return mailsCheckBox;
    }

    public EditText getPassword() {
        return password;
    }

    public EditText getPassword2() {
        return password2;
    }

    public CheckBox getTosCheckBox() {
        return tosCheckBox;
    }

    public boolean validate() {
        boolean valid = true;

        // An empty login is the only login error; any non-empty text passes.
        if (loginText.getText().length() == 0) {
            valid = false;
            loginText.setError("Неправильно введен логин");
        }

        // The length checks use the field's text length, so an empty field fails them too.
        if (password.length() < 6) {
            valid = false;
            password.setError("Длина пароля меньше 6 символов");
        }
        if (password2.length() < 6) {
            valid = false;
            password2.setError("Длина пароля меньше 6 символов");
        }

        // This check runs after the length checks, so a mismatch replaces any earlier length
        // error. For example, "abc" and "abcd" first get length errors, then both show only the
        // mismatch message.
        if (!password.getText().toString().equals(password2.getText().toString())) {
            valid = false;
            password.setError("Пароли не совпадают");
            password2.setError("Пароли не совпадают");
        }

        return valid;
    }
}
