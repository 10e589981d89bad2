/*
 * Shared, mutable global lists of languages and weather entries that other code fills and reads;
 * both start empty.
 */
package ru.norvolin.gov.visitpeterburg.utils;

import java.util.ArrayList;
import java.util.List;

import ru.norvolin.gov.visitpeterburg.types.Languages;
import ru.norvolin.gov.visitpeterburg.types.Weather;

public class AppLists {
    public static List<Languages> languages = new ArrayList<>();
    public static List<Weather> weather = new ArrayList<>();
}
