/*
 * Worker thread that reads a process stream line by line until it ends, decoding with the encoding
 * from HostHeplper.getOSEncoding. Only the error-stream variant logs lines, and every variant
 * closes the reader and the stream when done.
 */
package com.hikvision.isms.commons.os;

import com.hikvision.isms.commons.io.IOUtils;
import com.hikvision.isms.commons.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Drains a process stream.<br>
 * type = 2: error stream, lines are logged as errors<br>
 * type = 1: input stream<br>
 * Reading encoding is the OS encoding.
 */
class StreamGobbler extends Thread {
    private static final Logger log = LoggerFactory.getLogger(StreamGobbler.class);

    private InputStream is;

    /**
     * 2 selects error logging; any other value only drains the stream.
     */
    private int type;

    public StreamGobbler(InputStream is, int type) {
        this.is = is;
        this.type = type;
    }

    @Override
    public void run() {
        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(is, HostHeplper.getOSEncoding());
            BufferedReader br = new BufferedReader(isr);
            String line = null;
            while ((line = br.readLine()) != null) {
                // FIXME 还有其他系统的
                if (StringUtils.isNotBlank(line) && type == 2 && !line.contains("找不到批处理文件")) {
                    // Only non-blank lines on type 2 that lack the fixed message text reach here;
                    // all other lines are read and dropped.
                    log.error("Batch run error:{}", line);
                }
            }
        } catch (UnsupportedEncodingException e) {
            log.error("StreamGobbler get input stream reader using encoding {} error:", HostHeplper.getOSEncoding(),
                    e);
        } catch (IOException e) {
            log.error("", e);
        } finally {
            // Closed here even on failure, so the caller need not close the stream it passed in.
            IOUtils.closeQuietly(isr);
            IOUtils.closeQuietly(is);
        }
    }

}
