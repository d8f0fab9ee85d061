/*
 * Static stream helpers that copy between streams or between readers and writers through a buffer,
 * with optional closing. They also build readers and writers with a charset, write strings and
 * read header bytes. Closing goes through closeQuietly, so a failing close never replaces the
 * copy's own exception or result.
 */
package com.hikvision.isms.commons.io;

import com.hikvision.isms.commons.io.reader.UnicodeReader;
import com.hikvision.isms.commons.lang.Assert;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.Charset;

public class IOUtils {
    public static final int DEFAULT_BUFFER_SIZE = 4096;

    /**
     * Null-tolerant close that discards any exception thrown by close.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * copy bytes from input stream to output stream
     * 
     * @param in
     * @param out
     * @param inClose
     * @param outClose
     * @param pBuffer
     * @return
     * @throws IOException
     */
    public static long copy(InputStream in, OutputStream out, boolean inClose, boolean outClose, byte pBuffer[]) throws IOException {
        // Sum of the counts returned by read. If each read fills the 4096-byte buffer, a
        // 10000-byte input gives 4096, 4096 and 1808, so 10000 is returned.
        long total = 0;
        try {
            int res = 0;
            while ((res = in.read(pBuffer)) != -1) {
                out.write(pBuffer, 0, res);
                total += res;
            }
            if (out != null) {
                out.flush();
            }
        } finally {
            // Runs even when read or write throws, so the streams the caller asked to close are
            // closed on both paths.
            if (inClose) {
                closeQuietly(in);
            }
            if (outClose) {
                closeQuietly(out);
            }
        }
        return total;
    }

    /**
     * copy characters from reader to writer
     * 
     * @param in
     * @param out
     * @param inClose
     * @param outClose
     * @param pBuffer
     * @return
     * @throws IOException
     */
    public static long copy(Reader in, Writer out, boolean inClose, boolean outClose, char pBuffer[]) throws IOException {
        long total = 0;
        try {
            int res;
            while ((res = in.read(pBuffer)) != -1) {
                // A null writer is allowed here: characters are still read and counted but
                // dropped, so the call can just measure a reader's length.
                if (out != null) {
                    out.write(pBuffer, 0, res);
                }
                total += res;
            }
            if (out != null) {
                out.flush();
            }
        } finally {
            // The writer is closed before the reader here, the reverse of the byte copy's order.
            if (outClose) {
                closeQuietly(out);
            }
            if (inClose) {
                closeQuietly(in);
            }
        }
        return total;
    }

    public static long copy(InputStream is, OutputStream os, boolean isOutClose) throws IOException {
        // Always closes the input stream; only the output's closing is left to the caller.
        return copy(is, os, true, isOutClose, new byte[DEFAULT_BUFFER_SIZE]);
    }

    public static long copy(InputStream is, OutputStream os, boolean isInClose, boolean isOutClose) throws IOException {
        return copy(is, os, isInClose, isOutClose, new byte[DEFAULT_BUFFER_SIZE]);
    }

    public static BufferedInputStream getInputStream(File file) throws IOException {
        return new BufferedInputStream(new FileInputStream(file));
    }

    public static BufferedReader getReader(URL file, String charSet) throws IOException {
        if (file == null) {
            return null;
        }
        InputStream is = file.openStream();
        UnicodeReader isr = new UnicodeReader(is, charSet);
        return new BufferedReader(isr);
    }

    public static BufferedReader getReader(InputStream is, String charSet) {
        if (is == null) {
            return null;
        }
        return new BufferedReader(new UnicodeReader(is, charSet));
    }

    public static BufferedWriter getWriter(OutputStream os, String charSet) throws UnsupportedEncodingException {
        Assert.notNull(os);
        // A null charset falls back to the name of the JVM default charset.
        if (charSet == null)
            charSet = Charset.defaultCharset().name();
        OutputStreamWriter osw = new OutputStreamWriter(os, charSet);
        return new BufferedWriter(osw);
    }

    public static byte[] getUTF8BOM() {
        // Builds a new array on every call, so a caller may change it without affecting others.
        byte[] bom = new byte[3];
        bom[0] = (byte) 0xef;
        bom[1] = (byte) 0xbb;
        bom[2] = (byte) 0xbf;
        return bom;
    }

    /**
     * Writes a byte sequence to this stream.
     * 
     * @param data the data to write to this stream
     * @throws IOException
     */
    public static void write(String data, OutputStream output) throws IOException {
        if (data != null) {
            // getBytes without a charset encodes with the platform default charset.
            output.write(data.getBytes());
        }
    }

    public static void write(String data, OutputStream output, String encoding) throws IOException {
        if (data != null) {
            // A null encoding routes to the default-charset overload above; null data writes
            // nothing at all.
            if (encoding == null)
                write(data, output);
            else
                output.write(data.getBytes(encoding));
        }
    }

    /**
     * read header bytes
     * 
     * @param in
     * @param byteCount
     * @param close
     * @return
     * @throws IOException
     */
    public static byte[] readHeader(InputStream in, int byteCount, boolean close) throws IOException {
        byte[] b = new byte[byteCount];
        try {
            // Makes a single read call. If it returns fewer than byteCount bytes, the rest of the
            // array stays zero and the full-length array is still returned.
            in.read(b, 0, byteCount);
            return b;
        } finally {
            if (close) {
                closeQuietly(in);
            }
        }
    }

}
