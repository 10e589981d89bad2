/*
 * Pairs an integer id with a locale string and has no behavior.
 */
package ru.norvolin.gov.visitpeterburg.types;

public class LastValues {
    public int id;
    public String locale;
}
