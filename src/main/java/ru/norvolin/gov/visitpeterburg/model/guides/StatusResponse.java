/*
 * Reply to the rate and book calls, carrying the error, message and status strings as the server
 * sends them.
 */
package ru.norvolin.gov.visitpeterburg.model.guides;

import com.google.gson.annotations.SerializedName;

public class StatusResponse {
    @SerializedName("error")
    public String error;
    @SerializedName("message")
    public String message;
    @SerializedName("status")
    public String status;

}
