package com.hikvision.isms.commons.os;

import java.nio.charset.Charset;

/**
 * Facts about the operating system this JVM runs on.
 */
public class HostHeplper {

    private HostHeplper() {
    }

    /**
     * @return true when the operating system is Windows
     */
    public static boolean isWindows() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
    }

    /**
     * @return the encoding in which the operating system writes a child process's output
     */
    public static String getOSEncoding() {
        return System.getProperty("sun.jnu.encoding", Charset.defaultCharset().name());
    }
}
