/*
 * Holds the "detail" text of a registration or recovery reply.
 */
package ru.norvolin.gov.visitpeterburg.activities.auth.request.registration;

import com.google.gson.annotations.SerializedName;

public class ErrorResponse {

    @SerializedName("detail")
    public String detail;
}
