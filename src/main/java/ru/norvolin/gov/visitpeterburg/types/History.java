/*
 * Serializable record of an id, a title and content text.
 */
package ru.norvolin.gov.visitpeterburg.types;

import java.io.Serializable;

public class History implements Serializable {

    private static final long serialVersionUID = 4322675672149690776L;

    public int id;
    public String title;
    public String content;

}
