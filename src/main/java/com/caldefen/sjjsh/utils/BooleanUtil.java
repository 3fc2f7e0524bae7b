package com.caldefen.sjjsh.utils;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * File checks of the download folder (<external>/baihui/down/) and the export folders.
 * Java, so Kotlin callers may read getFilesAllName's nullable result both ways.
 */
public class BooleanUtil {

    /** Whether name exists in the download folder. */
    public static boolean isFileExit(String name) {
        return new File(Environment.getExternalStorageDirectory(), "baihui/down/" + name).exists();
    }

    public static boolean isFileExitFile(String path) {
        return new File(path).exists();
    }

    /** Full paths of the files in dir, or null when dir is missing. */
    public static List<String> getFilesAllName(String dir) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return null;
        }
        List<String> paths = new ArrayList<>();
        for (File file : files) {
            if (file.isFile()) {
                paths.add(file.getAbsolutePath());
            }
        }
        return paths;
    }
}
