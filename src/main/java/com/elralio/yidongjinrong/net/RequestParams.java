/*
 * Wraps an insertion-ordered string map that NetworkHelper reads through keySet and get; putFile
 * puts files in the same map under a prefixed key.
 */
package com.elralio.yidongjinrong.net;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The params of one request, in the order they were put. Files are kept under keys that start
 * with FILE_PREFIX and are sent as multipart file parts.
 */
public class RequestParams {

    public static final String FILE_PREFIX = "post-file-data";

    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        // A repeated key replaces the value but keeps its first position in the order.
        params.put(key, value);
    }

    public void put(String key, int value) {
        // Stored as decimal text, so 6 becomes "6".
        params.put(key, String.valueOf(value));
    }

    /** Adds the file at filePath, sent as the part named key. */
    public void putFile(String key, String filePath) {
        params.put(FILE_PREFIX + key, filePath);
    }

    public String get(String key) {
        return params.get(key);
    }

    public String remove(String key) {
        // A file entry must be removed with FILE_PREFIX + key.
        return params.remove(key);
    }

    public Set<String> keySet() {
        return params.keySet();
    }
}
