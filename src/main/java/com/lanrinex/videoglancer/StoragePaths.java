/*
 * Computes once, when the class loads, the absolute path of the shared Downloads directory and
 * hands it out through getPath.
 */
package com.lanrinex.videoglancer;

import android.os.Environment;

import java.io.File;

public final class StoragePaths {

    private static final String path;

    static {
        File file = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS);
        String absolutePath = file.getAbsolutePath();
        if (absolutePath == null) {
            File externalStorageDirectory = Environment
                .getExternalStorageDirectory();
            absolutePath = externalStorageDirectory.getAbsolutePath() + "/videoGlancer";
        }
        // The path is fixed for the life of the process, so later storage changes are not picked
        // up.
        path = absolutePath;
    }

    public static final String getPath() {
        return path;
    }
}
