/*
 * Holds the per-field error lists that Gson reads from a rejected login reply. A key missing from
 * the JSON leaves its list null, so callers check for null and for empty lists.
 */
package ru.norvolin.gov.visitpeterburg.activities.auth.model.session;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class LoginErrors {

    @SerializedName("non_field_errors")
    private ArrayList<String> nonFieldErrors;

    @SerializedName("email")
    private ArrayList<String> emailErrors;

    @SerializedName("password")
    private ArrayList<String> passwordErrors;

    public ArrayList<String> getEmailErrors() {
        return emailErrors;
    }

    public ArrayList<String> getNonFieldErrors() {
        return nonFieldErrors;
    }

    public ArrayList<String> getPasswordErrors() {
        return passwordErrors;
    }
}
