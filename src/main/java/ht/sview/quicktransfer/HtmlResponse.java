/*
 * Builds an HTTP 200 text/html response from a string encoded as UTF-8, copies each given header
 * onto it, and keeps the header map and string for later reading.
 */
package ht.sview.quicktransfer;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Simple HTML response
 *
 */
public class HtmlResponse extends NanoHTTPD.Response {

    private final Map<String, String> headers;
    private final String content;

    public HtmlResponse(final Map<String, String> headers, final String content) {
        // Length is the UTF-8 byte count, not the character count, so "é" counts as two bytes.
        super(Status.OK, "text/html", new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)),
                content.getBytes(StandardCharsets.UTF_8).length);
        this.headers = headers;
        this.content = content;
        // A null map throws here; an empty map adds no headers.
        for (Map.Entry<String, String> header : headers.entrySet()) {
            addHeader(header.getKey(), header.getValue());
        }
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getContent() {
        return content;
    }

}
