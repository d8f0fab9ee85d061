/*
 * Tests JsonUtils serialization with named properties left out, with a Jackson
 * BeanSerializerModifier applied, and on its own; it also parses JSON into a generic list type.
 */
package com.hikvision.isms.commons.json;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.ser.BeanPropertyWriter;
import com.fasterxml.jackson.databind.ser.BeanSerializerModifier;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class JsonUtilsTest {

    /**
     * Public fields let Jackson read and write both properties without getters.
     */
    public static class User {
        public String name = "tom";
        public String password = "secret";
    }

    @Test
    void leavesOutIgnoredPropertiesOfBeansAndMaps() throws Exception {
        assertEquals("{\"name\":\"tom\",\"password\":\"secret\"}", JsonUtils.toJsonString(new User()));
        assertEquals("{\"name\":\"tom\"}", JsonUtils.toJsonString(new User(), "password"));

        Map<String, Object> map = new LinkedHashMap<>();
        map.put("user", new User());
        map.put("password", "x");
        // The ignored name applies at every level, to the map's own key and to the nested bean's
        // field alike, as the filter that JacksonFactory mixes into Object covers beans and maps.
        assertEquals("{\"user\":{\"name\":\"tom\"}}", JsonUtils.toJsonString(map, "password"));
    }

    @Test
    void appliesTheSerializerModifier() throws Exception {
        BeanSerializerModifier dropName = new BeanSerializerModifier() {
            @Override
            public List<BeanPropertyWriter> changeProperties(SerializationConfig config,
                    BeanDescription beanDesc, List<BeanPropertyWriter> beanProperties) {
                // Removing the writer drops the property from every bean written with this
                // modifier.
                beanProperties.removeIf(p -> p.getName().equals("name"));
                return beanProperties;
            }
        };
        assertEquals("{\"password\":\"secret\"}", JsonUtils.toJsonString(new User(), dropName));
        // Both mechanisms combine: the modifier drops name and the ignore list drops password,
        // leaving {}.
        assertEquals("{}", JsonUtils.toJsonString(new User(), dropName, "password"));
    }

    @Test
    void parsesGenericTypesAndIgnoresUnknownProperties() throws Exception {
        // The unknown age property is skipped rather than failing, matching the
        // FAIL_ON_UNKNOWN_PROPERTIES setting JacksonFactory turns off, and the TypeReference keeps
        // the element type so the items are User objects.
        List<User> users = JsonUtils.parseObject("[{\"name\":\"a\",\"age\":3},{\"name\":\"b\"}]",
                new TypeReference<List<User>>() {
                });
        assertEquals(2, users.size());
        assertEquals("b", users.get(1).name);
    }
}
