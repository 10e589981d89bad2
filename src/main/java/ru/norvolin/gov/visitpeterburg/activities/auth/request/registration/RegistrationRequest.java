package ru.norvolin.gov.visitpeterburg.activities.auth.request.registration;

public class RegistrationRequest {

    // The arguments are not stored; the request body carries no fields.
    public RegistrationRequest(final String email, final String password1, final String password2, final String name, final String tos) {

    }
}
