package ru.norvolin.gov.visitpeterburg.walks.details;

public class DirectionsResponse {

    public String getStatus() {
        // Always throws, so any caller of getStatus gets an exception.
        throw null;
    }
}
