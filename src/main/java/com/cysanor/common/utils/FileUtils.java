package com.cysanor.common.utils;

import java.io.File;

/**
 * 文件操作工具
 */
public class FileUtils {

    public static boolean deleteFile(String path) {
        File file = new File(path);
        // False when the file is missing or could not be deleted.
        return file.exists() && file.delete();
    }
}
