/*
 * Loads config.properties from the class path once, when the class is first initialized, and
 * exposes its bicCoreAddress entry as a public static field that other code reads and tests
 * overwrite.
 */
package com.hikvision.isms.util;

import com.hikvision.isms.commons.io.reader.PropertiesPlaceholderReader;

import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Settings read once from config.properties on the class path.
 */
public class ConfigLoader {
    private static final Logger logger = LoggerFactory.getLogger(ConfigLoader.class);

    /**
     * Address of the bic service registry, key bicCoreAddress.
     */
    public static String bicCoreAddress;

    static {
        // The name is looked up through the class loader, so it is relative to the class-path
        // root; try-with-resources closes the stream once loading ends.
        try (InputStream in = ConfigLoader.class.getClassLoader().getResourceAsStream("config.properties")) {
            PropertiesPlaceholderReader reader = new PropertiesPlaceholderReader();
            reader.load(in);
            bicCoreAddress = reader.getProperties().get("bicCoreAddress");
        } catch (IOException e) {
            // On an IOException only the error is logged, and bicCoreAddress keeps whatever value
            // it had, null on first load.
            logger.error("load config.properties error.", e);
        }
    }

    private ConfigLoader() {
    }
}
