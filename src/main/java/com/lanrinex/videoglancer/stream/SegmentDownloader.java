package com.lanrinex.videoglancer.stream;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import kotlin.io.ByteStreamsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Reads the whole response into memory and returns it as one array; an empty stream yields an
 * empty array.
 */
public final class SegmentDownloader {
    public final byte[] downloadBytes(DownloadSource client) throws Throwable {
        Intrinsics.checkParameterIsNotNull(client, "client");
        client.connect();
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        InputStream input = client.getInputStream();
        // A null stream throws NullPointerException before anything is copied.
        if (input == null) {
            Intrinsics.throwNpe();
        }

        // 8 KB is the default buffer size of copyTo
        ByteStreamsKt.copyTo(input, (OutputStream) bs, 8 * 1024);
        byte[] bytes = bs.toByteArray();
        Intrinsics.checkExpressionValueIsNotNull(bytes, "ba.toByteArray()");
        return bytes;
    }
}
