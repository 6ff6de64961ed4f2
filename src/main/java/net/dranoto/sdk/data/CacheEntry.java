/*
 * Mutable record of one cached item: an id, a package name, a timestamp, a raw params map and a
 * status string, all public and set by the constructor.
 */
package net.dranoto.sdk.data;

import java.util.HashMap;

public class CacheEntry {

    public int id;
    public String packageName;
    public long timestamp;
    public HashMap params;
    public String status;

    public CacheEntry(int id, String packageName, long timestamp, HashMap params, String status) {
        this.id = id;
        this.packageName = packageName;
        this.timestamp = timestamp;
        this.params = params;
        this.status = status;
    }

}
