package io.github.zenlerix.commons.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * 文件工具
 */
public class FileUtil {

    public static boolean isExist(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Writes the stream into the file, replacing what it held and making its folders.
     */
    public static void write(File file, InputStream in) throws IOException {
        // Made absolute first, so a bare name like "a.txt" still has a parent folder to create.
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // Overwrites an existing file. The input stream is not closed here; the caller owns it.
        Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
