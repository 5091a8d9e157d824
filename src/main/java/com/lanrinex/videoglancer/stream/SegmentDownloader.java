/*
 * Reads a source's whole body into memory. It connects the source, copies its input stream into a
 * growing buffer and returns the collected bytes.
 */
package com.lanrinex.videoglancer.stream;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import kotlin.io.ByteStreamsKt;
import kotlin.io.ConstantsKt;
import kotlin.jvm.internal.Intrinsics;

public final class SegmentDownloader {
    public final byte[] downloadBytes(DownloadSource source) throws Throwable {
        Intrinsics.checkParameterIsNotNull(source, "source");
        source.connect();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        InputStream input = source.getInputStream();
        // A null stream after connect throws a NullPointerException instead of giving an empty
        // result.
        if (input == null) {
            Intrinsics.throwNpe();
        }

        ByteStreamsKt.copyTo(input, output, ConstantsKt.DEFAULT_BUFFER_SIZE);
        return output.toByteArray();
    }
}
