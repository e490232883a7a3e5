package ht.sview.quicktransfer;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.util.Map;

/**
 * Simple HTML response
 *
 */
public class HtmlResponse extends NanoHTTPD.Response {

    private final Map<String, String> headers;
    private final String content;

    public HtmlResponse(final Map<String, String> headers, final String content) {
        // The superclass gets an empty body of length 0, so it sends no bytes itself; the page
        // text is kept apart and is only reachable through getContent.
        super(Status.OK, "text/html", new ByteArrayInputStream(new byte[0]), 0L);
        this.headers = headers;
        this.content = content;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getContent() {
        return content;
    }

}
