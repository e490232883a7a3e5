/*
 * Collects one request's parameters in three concurrent maps: text fields, headers and files.
 * Every constructor funnels into the Map one, which copies entries through addUrlParam. Null keys
 * or values are dropped there and in addHeader, keeping them out of ConcurrentHashMap, which
 * rejects nulls. addFile drops only a null key.
 */
package ht.sview.net.request;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RequestParams {
    public ConcurrentHashMap<String, String> urlParams = new ConcurrentHashMap<String, String>();
    public ConcurrentHashMap<String, String> headerParams = new ConcurrentHashMap<String, String>();
    public ConcurrentHashMap<String, Object> fileParams = new ConcurrentHashMap<String, Object>();
    public RequestParams(Map<String, String> source) {
        if (source != null) {
            for (Map.Entry<String, String> entry : source.entrySet()) {
                addUrlParam(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Constructs a new empty <code>RequestParams</code> instance.
     */
    public RequestParams() {
        this((Map<String, String>) null);
    }

    /**
     * Constructs a new RequestParams instance containing the key/value string params provided.
     *
     * @param key   the key to add
     * @param value the value to add
     */
    public RequestParams(final String key, final String value) {
        // An anonymous HashMap holding the single pair, copied like any other source map.
        this(new HashMap<String, String>() {{
            put(key, value);
        }});
    }

    /**
     * Returns this so calls can be chained. A repeated key replaces the earlier value.
     */
    public RequestParams addUrlParam(String key, String value) {
        if (key != null && value != null) {
            urlParams.put(key, value);
        }
        return this;
    }

    public void addHeader(String key, String value) {
        if (key != null && value != null) {
            headerParams.put(key, value);
        }
    }

    public void addFile(String key, Object file) throws FileNotFoundException {
        if (key != null) {
            fileParams.put(key, file);
        }
    }

    /**
     * Headers are not counted, so params holding only headers report false.
     */
    public boolean hasParams() {
        return urlParams.size() > 0 || fileParams.size() > 0;
    }

    @Override
    public String toString() {
        return "RequestParams{" +
                "urlParams=" + urlParams +
                ", headerParams=" + headerParams +
                ", fileParams=" + fileParams +
                '}';
    }
}
