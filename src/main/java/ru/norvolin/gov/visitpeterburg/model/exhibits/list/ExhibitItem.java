/*
 * Gson model for one listed exhibit with its nested references.
 */
package ru.norvolin.gov.visitpeterburg.model.exhibits.list;

public class ExhibitItem {

    public Integer id;

    public String title;

    public String image;

    public ReferenceList reference;

}
