/*
 * Holds one menu entry as int name and image values and a color string.
 */
package ru.norvolin.gov.visitpeterburg.types;

public class MainMenu {
    public int name;
    public int image;
    public String color;

    public MainMenu(int name, int image, String color) {
        this.name = name;
        this.image = image;
        this.color = color;
    }
}
