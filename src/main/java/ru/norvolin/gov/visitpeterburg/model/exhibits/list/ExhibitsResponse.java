/*
 * Gson model for one list entry: UUID, major, minor, txPower, coordinates and the exhibits grouped
 * under them.
 */
package ru.norvolin.gov.visitpeterburg.model.exhibits.list;

import java.util.List;

public class ExhibitsResponse {

    public String UUID;

    public String minor;

    public String major;

    public Double latitude;

    public Double longitude;

    public String txPower;

    public List<ExhibitItem> exhibits;
}
