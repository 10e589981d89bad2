/*
 * Holds one name and value pair, the element type of PlacesInfo's properties.
 */
package ru.norvolin.gov.visitpeterburg.types;

public class PlacesInfoCategory {

  public String name;
  public String value;

}
