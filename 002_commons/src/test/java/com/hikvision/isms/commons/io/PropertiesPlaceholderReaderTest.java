/*
 * Checks that PropertiesPlaceholderReader replaces ${key} references with other properties'
 * resolved values, through several levels, in getProperties while keeping raw text in getDefaults.
 */
package com.hikvision.isms.commons.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.hikvision.isms.commons.io.reader.PropertiesPlaceholderReader;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;

class PropertiesPlaceholderReaderTest {

    @Test
    void resolvesChainedPlaceholdersAndKeepsRawValues() throws Exception {
        // Each level builds on the previous one: a.ss, then a.ss.bb, then a.ss.bb.cc.a.ss, which v
        // copies whole.
        String text = "variables.0=a.ss\n"
                + "variables.1=${variables.0}.bb\n"
                + "variables.2=${variables.1}.cc.${variables.0}\n"
                + "v=${variables.2}\n"
                + "u=${undefined}.x\n";
        PropertiesPlaceholderReader reader = new PropertiesPlaceholderReader();
        reader.load(new ByteArrayInputStream(text.getBytes(StandardCharsets.ISO_8859_1)));

        Map<String, String> properties = reader.getProperties();
        assertEquals("a.ss.bb", properties.get("variables.1"));
        assertEquals("a.ss.bb.cc.a.ss", properties.get("variables.2"));
        assertEquals("a.ss.bb.cc.a.ss", properties.get("v"));
        // An undefined key is kept as its literal placeholder rather than failing or becoming
        // empty.
        assertEquals("${undefined}.x", properties.get("u"));
        // getDefaults holds the text as loaded, with no placeholder resolved.
        assertEquals("${variables.2}", reader.getDefaults().getProperty("v"));
    }
}
