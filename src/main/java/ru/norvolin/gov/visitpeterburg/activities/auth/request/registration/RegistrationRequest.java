/*
 * Holds the registration form values: email, two password entries, terms acceptance and a mail
 * flag. All are passed as strings and fixed at construction.
 */
package ru.norvolin.gov.visitpeterburg.activities.auth.request.registration;

public class RegistrationRequest {
    private final String email, password1, password2, tos, mails;

    public RegistrationRequest(final String email, final String password1, final String password2, final String tos, final String mails) {
        this.email = email;
        this.password1 = password1;
        this.password2 = password2;
        this.tos = tos;
        this.mails = mails;
    }
}
