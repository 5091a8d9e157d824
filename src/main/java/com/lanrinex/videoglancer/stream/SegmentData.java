/*
 * Plain holder for a segment's header and payload arrays, each set separately and stored by
 * reference.
 */
package com.lanrinex.videoglancer.stream;

public final class SegmentData {
    private byte[] header;
    private byte[] payload;

    public SegmentData() {
    }

    public final void setHeader(byte[] header) {
        this.header = header;
    }

    public final void setPayload(byte[] payload) {
        this.payload = payload;
    }
}
