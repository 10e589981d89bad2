/*
 * Gson target for a password-reset error reply: a list of messages under "email" and a single
 * "detail" string.
 */
package ru.norvolin.gov.visitpeterburg.activities.reset.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ResetErrorBody {

    @SerializedName("email")
    private ArrayList<String> email;

    @SerializedName("detail")
    private String detail;

    public String getDetail() {
        return detail;
    }

    public ArrayList<String> getEmail() {
        return email;
    }
}
