/*
 * Tests the IOUtils copy, write and reader helpers with streams that record whether they were
 * closed, so the close flags can be checked without real files.
 */
package com.hikvision.isms.commons.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class IOUtilsTest {

    /**
     * close() only records the call, leaving the buffer readable for the later assertions.
     */
    static class TrackedInput extends ByteArrayInputStream {
        boolean closed;

        TrackedInput(byte[] data) {
            super(data);
        }

        @Override
        public void close() {
            closed = true;
        }
    }

    static class TrackedOutput extends ByteArrayOutputStream {
        boolean closed;

        @Override
        public void close() {
            closed = true;
        }
    }

    @Test
    void copiesBytesAndClosesAsTheFlagsSay() throws IOException {
        TrackedInput in = new TrackedInput(new byte[10000]);
        TrackedOutput out = new TrackedOutput();
        // The three-argument copy with false closes the input but not the output, and returns the
        // number of bytes copied.
        assertEquals(10000, IOUtils.copy(in, out, false));
        assertEquals(10000, out.size());
        assertTrue(in.closed);
        assertFalse(out.closed);

        in = new TrackedInput(new byte[] {1, 2, 3});
        // With the four-argument form, (false, true) leaves the input open and closes the output;
        // the 3 counts this call's bytes only, though out already holds 10000.
        assertEquals(3, IOUtils.copy(in, out, false, true));
        assertFalse(in.closed);
        assertTrue(out.closed);
    }

    @Test
    void copiesCharactersAndCountsWithoutWriter() throws IOException {
        StringWriter out = new StringWriter();
        // A two-character buffer forces several reads, and the result counts characters, 5 for
        // "héllo", not UTF-8 bytes.
        assertEquals(5, IOUtils.copy(new StringReader("héllo"), out, true, true, new char[2]));
        assertEquals("héllo", out.toString());
        // With a null writer the characters are still read and counted.
        assertEquals(3, IOUtils.copy(new StringReader("abc"), null, true, false, new char[2]));
    }

    @Test
    void readerSkipsUtf8Bom() throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(IOUtils.getUTF8BOM());
        IOUtils.write("中文\nx", data, "UTF-8");
        // The UTF-8 byte-order mark is skipped and overrides the ISO-8859-1 fallback, so the
        // non-ASCII line decodes intact.
        BufferedReader reader = IOUtils.getReader(new ByteArrayInputStream(data.toByteArray()), "ISO-8859-1");
        assertEquals("中文", reader.readLine());
        assertEquals("x", reader.readLine());

        // The test expects a null encoding to be accepted when the stream has no mark.
        reader = IOUtils.getReader(new ByteArrayInputStream("ab".getBytes(StandardCharsets.UTF_8)), null);
        assertEquals("ab", reader.readLine());
    }
}
