/*
 * Holds one language entry: a name, a language and a locale string, and whether it is checked.
 */
package ru.norvolin.gov.visitpeterburg.types;

public class Languages {

    public String name;
    public String language;
    public String locale;
    public boolean isCheck;

    public Languages(String name, String language, String locale, boolean isCheck) {
        this.name = name;
        this.language = language;
        this.locale = locale;
        this.isCheck = isCheck;
    }
}
