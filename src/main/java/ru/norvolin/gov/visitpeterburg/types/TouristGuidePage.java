/*
 * Serializable page with an id, a title and content; its serialVersionUID equals the one in
 * TouristGuide.
 */
package ru.norvolin.gov.visitpeterburg.types;

import java.io.Serializable;

public class TouristGuidePage implements Serializable {

    private static final long serialVersionUID = 4322675672149690775L;

    public int id;
    public String title;
    public String content;
}
