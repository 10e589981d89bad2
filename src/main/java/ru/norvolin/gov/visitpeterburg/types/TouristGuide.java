/*
 * Serializable tree node: a guide with an id, an item string, its pages, and child guides listed
 * in categories.
 */
package ru.norvolin.gov.visitpeterburg.types;

import java.io.Serializable;
import java.util.List;

public class TouristGuide implements Serializable {

    private static final long serialVersionUID = 4322675672149690775L;

    public int id;
    public List<TouristGuidePage> pages;
    public String item;
    public List<TouristGuide> categories;
}
