package com.lanrinex.videoglancer.stream;

import android.net.Uri;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class UrlUtils {
    public static final UrlUtils INSTANCE = new UrlUtils();

    private UrlUtils() {
    }

    public final String resolveUrl(Uri baseUrl, String segment) {
        Intrinsics.checkParameterIsNotNull(baseUrl, "baseUrl");
        Intrinsics.checkParameterIsNotNull(segment, "segment");
        if (!StringsKt.startsWith(segment, "http://", false)
                && !StringsKt.startsWith(segment, "https://", false)
                && !StringsKt.startsWith(segment, "file://", false)
                && !StringsKt.startsWith(segment, "content://", false)) {
            String path = baseUrl.getPath();
            Intrinsics.checkExpressionValueIsNotNull(path, "path");
            if (!StringsKt.endsWith(path, "/", false)) {
                path = (new File(path)).getParent();
                if (path == null) {
                    path = baseUrl.getPath();
                    Intrinsics.checkExpressionValueIsNotNull(path,
                            "path");
                }
            }

            if (!StringsKt.startsWith(segment, "/", false)) {
                segment = new File(path, segment).getPath();
            }

            return this.withPath(baseUrl, segment);
        } else {
            return segment;
        }
    }

    private final String withPath(Uri uri, String path) {
        Uri.Builder builder = uri.buildUpon();
        builder.path(path);
        return builder.build().toString();
    }

    public final boolean isPlainText(byte[] buffer) {
        Intrinsics.checkParameterIsNotNull(buffer, "buffer");
        byte[] head = Arrays
                .copyOf(buffer, buffer.length <= 40 ? buffer.length : 40);
        String text = new String(head, Charset.defaultCharset());
        String stripped = (new Regex("\u0000|\r?\n")).replace(text, "");
        String visible = (new Regex("\\p{C}")).replace(stripped, "");
        return Intrinsics.areEqual(visible, stripped);
    }
}
