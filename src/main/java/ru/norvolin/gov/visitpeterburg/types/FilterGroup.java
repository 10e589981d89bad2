/*
 * Holds one named group of filter choices, each a FilterItem with a checked flag, and turns the
 * checked ones into a query-string fragment keyed by the group's url.
 */
package ru.norvolin.gov.visitpeterburg.types;

import java.util.ArrayList;

public class FilterGroup {
    public Integer id;
    public String name;
    public String url;
    public Boolean multiChoise;
    public ArrayList<FilterItem> items;

    public FilterGroup(Integer id, String name, String url, Boolean multiChoise) {
        items = new ArrayList<>();
        this.id = id;
        this.name = name;
        this.url = url;
        this.multiChoise = multiChoise;
    }

    /**
     * Returns "&url=" followed by the checked ids joined by commas; e.g. url "type" with items 3
     * and 7 checked gives "&type=3,7", and with none checked it returns an empty string.
     */
    public String getUrl() {
        String result = "";
        Boolean add = false;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isChecked) {
                if (add)
                    result += ",";
                else
                    result += "&" + url + "=";
                result += items.get(i).id;
                add = true;
            }
        }
        return result;
    }

}
