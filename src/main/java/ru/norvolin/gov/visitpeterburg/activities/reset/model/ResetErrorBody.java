package ru.norvolin.gov.visitpeterburg.activities.reset.model;

import c.c.d.x.c_2;

import java.util.ArrayList;

/**
 * Error body of the password reset reply: per-field email messages plus a general detail text.
 */
public class ResetErrorBody {

    @c_2("email")
    private ArrayList<String> email;

    @c_2("detail")
    private String detail;

    public String getDetail() {
        return detail;
    }

    public ArrayList<String> getEmail() {
        return email;
    }
}
