/*
 * Stores child-tag text by key, turning null into an empty string so a stored key never maps to
 * null; a repeated key keeps the last value.
 */
package net.dranoto.sdk.data;

import java.util.HashMap;

/**
 * One <app> element of a response: the text of each of its child tags, keyed by tag name.
 */
public class AppEntry {
    private HashMap values;

    public AppEntry() {
        values = new HashMap();
    }

    public void put(String key, String value) {
        values.put(key, value == null ? "" : value);
    }
}
