package com.hikvision.isms.commons.io.reader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;
import java.nio.charset.Charset;

/**
 * A reader that skips a leading byte-order mark (UTF-8, UTF-16 BE/LE, UTF-32 BE/LE) and decodes
 * with the encoding that the mark names, else with the given encoding (the JVM default when null).
 * The mark is looked for on the first read.
 */
public class UnicodeReader extends Reader {

    private static final int BOM_SIZE = 4;

    private final PushbackInputStream in;

    private final String defaultEncoding;

    private InputStreamReader reader;

    /**
     * @param in the stream to read
     * @param defaultEncoding the encoding used when the stream has no byte-order mark, may be null
     */
    public UnicodeReader(InputStream in, String defaultEncoding) {
        this.in = new PushbackInputStream(in, BOM_SIZE);
        this.defaultEncoding = defaultEncoding;
    }

    private void init() throws IOException {
        if (reader != null) {
            return;
        }
        byte[] bom = new byte[BOM_SIZE];
        int n = 0;
        int res;
        while (n < BOM_SIZE && (res = in.read(bom, n, BOM_SIZE - n)) != -1) {
            n += res;
        }
        String encoding;
        int bomLength;
        if (n >= 4 && bom[0] == 0 && bom[1] == 0 && bom[2] == (byte) 0xFE && bom[3] == (byte) 0xFF) {
            encoding = "UTF-32BE";
            bomLength = 4;
        } else if (n >= 4 && bom[0] == (byte) 0xFF && bom[1] == (byte) 0xFE && bom[2] == 0 && bom[3] == 0) {
            encoding = "UTF-32LE";
            bomLength = 4;
        } else if (n >= 3 && bom[0] == (byte) 0xEF && bom[1] == (byte) 0xBB && bom[2] == (byte) 0xBF) {
            encoding = "UTF-8";
            bomLength = 3;
        } else if (n >= 2 && bom[0] == (byte) 0xFE && bom[1] == (byte) 0xFF) {
            encoding = "UTF-16BE";
            bomLength = 2;
        } else if (n >= 2 && bom[0] == (byte) 0xFF && bom[1] == (byte) 0xFE) {
            encoding = "UTF-16LE";
            bomLength = 2;
        } else {
            encoding = defaultEncoding == null ? Charset.defaultCharset().name() : defaultEncoding;
            bomLength = 0;
        }
        if (n > bomLength) {
            in.unread(bom, bomLength, n - bomLength);
        }
        reader = new InputStreamReader(in, encoding);
    }

    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {
        init();
        return reader.read(cbuf, off, len);
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
