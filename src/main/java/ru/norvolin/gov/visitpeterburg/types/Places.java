/*
 * Plain holder for an entry's id, texts, date and weekday, image and fixed flag.
 */
package ru.norvolin.gov.visitpeterburg.types;

public class Places {

    public int id;
    public String descriprion;
    public String text;

    public String date;
    public String weekDay;
    public String image;
    public Boolean fixed;

}
