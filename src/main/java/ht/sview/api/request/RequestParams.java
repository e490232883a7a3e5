package ht.sview.api.request;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fields of a multipart POST sent by HttpRequestClient: text fields and file parts, in the
 * order they were put.
 */
public class RequestParams {

    /**
     * LinkedHashMap keeps insertion order, so parts go out in the order they were put. Putting a
     * key again replaces its value and keeps its first position.
     */
    final Map<String, String> stringParams = new LinkedHashMap<String, String>();
    final Map<String, File> fileParams = new LinkedHashMap<String, File>();

    public void put(String key, String value) {
        // A null key or value is dropped with no error.
        if (key != null && value != null) {
            stringParams.put(key, value);
        }
    }

    /**
     * Adds a file part; a file that does not exist is refused.
     */
    public void put(String key, File file) throws FileNotFoundException {
        if (file == null || !file.exists()) {
            throw new FileNotFoundException(file == null ? "null" : file.getPath());
        }
        // The existence check runs first, so a missing file throws even with a null key. A null
        // key with an existing file is ignored.
        if (key != null) {
            fileParams.put(key, file);
        }
    }

    @Override
    public String toString() {
        return "RequestParams" + stringParams + " files" + fileParams.keySet();
    }
}
