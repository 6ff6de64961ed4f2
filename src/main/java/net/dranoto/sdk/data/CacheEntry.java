package net.dranoto.sdk.data;

import java.util.HashMap;

/**
 * Plain value holder. params is kept as the same map that was passed in.
 */
public class CacheEntry {

    public int code;
    public String name;
    public long timestamp;
    public HashMap params;
    public String payload;

    public CacheEntry(int code, String name, long timestamp, HashMap params, String payload) {
        this.code = code;
        this.name = name;
        this.timestamp = timestamp;
        this.params = params;
        this.payload = payload;
    }

}
