package com.hikvision.isms.commons.util;

import com.hikvision.isms.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * File helpers.
 */
public class FileUtils {

    private FileUtils() {
    }

    /**
     * Writes a string to a file in the platform default encoding.
     *
     * @param file the file to write
     * @param data the text to write
     * @param append true to add to the end of the file, false to replace its contents
     * @throws IOException when the file cannot be written
     */
    public static void writeStringToFile(File file, String data, boolean append) throws IOException {
        try (OutputStream out = new FileOutputStream(file, append)) {
            IOUtils.write(data, out);
        }
    }
}
