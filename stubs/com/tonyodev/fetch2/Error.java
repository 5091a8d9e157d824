package com.tonyodev.fetch2;

/**
 * Stands in for Fetch2's Error: why Fetch refused a call.
 */
public enum Error {
    /**
     * Requests were enqueued after close.
     */
    FETCH_CLOSED
}
