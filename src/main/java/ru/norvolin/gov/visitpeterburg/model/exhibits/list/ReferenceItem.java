/*
 * Gson model for one reference; typeName has no SerializedName, so Gson reads the key typeName.
 */
package ru.norvolin.gov.visitpeterburg.model.exhibits.list;

public class ReferenceItem {

    public Integer id;

    public String title;

    public String type;

    public String typeName;

    public String image;

}
