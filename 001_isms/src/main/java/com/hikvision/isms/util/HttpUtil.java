package com.hikvision.isms.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.hikvision.isms.commons.io.IOUtils;
import com.hikvision.isms.commons.json.JsonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP client for JSON services.
 */
public class HttpUtil {
    private static final HttpUtil INSTANCE = new HttpUtil();

    private HttpUtil() {
    }

    /**
     * @return the single instance
     */
    public static HttpUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Sends a GET and parses the UTF-8 body as JSON.
     *
     * @param url the address to get
     * @param type the type to parse into
     * @param <T> the parsed type
     * @return the parsed body
     * @throws IOException when the host cannot be reached, the answer is not 2xx or not JSON
     */
    public <T> T doGet(String url, TypeReference<T> type) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("GET " + url + " answered " + status);
            }
            InputStream in = connection.getInputStream();
            StringWriter body = new StringWriter();
            IOUtils.copy(IOUtils.getReader(in, "UTF-8"), body, true, true, new char[IOUtils.DEFAULT_BUFFER_SIZE]);
            return JsonUtils.parseObject(body.toString(), type);
        } finally {
            connection.disconnect();
        }
    }
}
