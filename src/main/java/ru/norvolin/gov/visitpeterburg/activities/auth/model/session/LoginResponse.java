/*
 * Holds the login reply: whether it succeeded, a message for the user, and the session id.
 */
package ru.norvolin.gov.visitpeterburg.activities.auth.model.session;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {

    @SerializedName("success")
    public boolean success;

    @SerializedName("message")
    public String message;

    @SerializedName("sessionid")
    public String sessionId;
}
