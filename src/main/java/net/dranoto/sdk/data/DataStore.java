/*
 * Holds string values by key and a list of AppEntry items. put stores null as an empty string and
 * get returns an empty string for a missing key, so get never returns null.
 */
package net.dranoto.sdk.data;

import java.util.ArrayList;
import java.util.HashMap;

public class DataStore {
    private HashMap values;
    private ArrayList items;

    public DataStore() {
        values = new HashMap();
        items = new ArrayList();
    }

    public String get(String key) {
        // The cast holds because put is the only writer to values and it stores only Strings.
        return values.containsKey(key) ? (String)values.get(key) : "";
    }

    public void put(String key, String value) {
        values.put(key, value == null ? "" : value);
    }

    public void add(AppEntry item) {
        items.add(item);
    }
}
