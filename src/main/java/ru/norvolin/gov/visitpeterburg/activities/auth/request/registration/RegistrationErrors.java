/*
 * Holds the per-field error lists of a rejected registration: email, both password entries and
 * terms acceptance. A key missing from the JSON leaves its list null, so readers should check for
 * null before reading.
 */
package ru.norvolin.gov.visitpeterburg.activities.auth.request.registration;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class RegistrationErrors {

    @SerializedName("email")
    private ArrayList<String> emailErrors;

    @SerializedName("password1")
    private ArrayList<String> password1Errors;

    @SerializedName("password2")
    private ArrayList<String> password2Errors;

    @SerializedName("tos")
    private ArrayList<String> tosErrors;

    public ArrayList<String> getEmailErrors() {
        return emailErrors;
    }

    public ArrayList<String> getPassword1Errors() {
        return password1Errors;
    }

    public ArrayList<String> getPassword2Errors() {
        return password2Errors;
    }

    public ArrayList<String> getTosErrors() {
        return tosErrors;
    }
}
