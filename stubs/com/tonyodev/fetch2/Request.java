// Stands in for Fetch2's Request: a URL to save to a file path.
package com.tonyodev.fetch2;

/**
 * Fetch2's Request also carries headers, a priority and an id.
 */
public class Request {

    final String url;
    final String file;

    public Request(String url, String file) {
        this.url = url;
        this.file = file;
    }
}
