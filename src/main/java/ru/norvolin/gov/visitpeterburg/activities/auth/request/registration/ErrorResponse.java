package ru.norvolin.gov.visitpeterburg.activities.auth.request.registration;

import c.c.d.x.SerializedName;

/**
 * A single error or status text returned by the account endpoints.
 */
public class ErrorResponse {

    @SerializedName("detail")
    public String detail;
}
