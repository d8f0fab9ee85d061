/*
 * Converts objects to JSON strings and JSON text back to typed objects. Each call takes a mapper
 * from JacksonFactory.createInstance, optionally with a BeanSerializerModifier, and passes it
 * through JacksonFactory.setIgnoreFilter before use.
 */
package com.hikvision.isms.commons.json;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ser.BeanSerializerModifier;

import java.io.IOException;

public class JsonUtils {

    public static final String IGNORE_PROPERTIES = "ignoreProperties";

    /**
     * use ignoreProperties configuration
     * 
     * @param object
     * @return
     * @throws JsonProcessingException
     */
    public static String toJsonString(Object object) throws JsonProcessingException {
        // A call with only the object resolves to this overload, not the varargs one, because Java
        // prefers a non-varargs match.
        ObjectMapper mapper = JacksonFactory.createInstance(null);
        return JacksonFactory.setIgnoreFilter(mapper).writeValueAsString(object);
    }
    public static String toJsonString(Object object, BeanSerializerModifier modifier) throws JsonProcessingException {
        ObjectMapper mapper = JacksonFactory.createInstance(modifier);
        return JacksonFactory.setIgnoreFilter(mapper).writeValueAsString(object);
    }

    /**
     * use IgnoreProperties to filter properties.<br>
     * 
     * @param object
     * @return
     * @throws JsonProcessingException
     */
    public static String toJsonString(Object object, String... IgnoreProperties) throws JsonProcessingException {
        ObjectMapper mapper = JacksonFactory.createInstance(null);
        return JacksonFactory.setIgnoreFilter(mapper, IgnoreProperties).writeValueAsString(object);
    }
    /**
     * Both the modifier and the ignore names are applied: the modifier when the mapper is created,
     * the names when the filter is set.
     */
    public static String toJsonString(Object object, BeanSerializerModifier modifier, String... IgnoreProperties) throws JsonProcessingException {
        ObjectMapper mapper = JacksonFactory.createInstance(modifier);
        return JacksonFactory.setIgnoreFilter(mapper, IgnoreProperties).writeValueAsString(object);
    }

    /**
     * TypeReference carries the full generic type, such as a List of a bean class, which a plain
     * Class would lose to erasure.
     */
    public static <T> T parseObject(String content, TypeReference<T> type) throws JsonParseException,
            JsonMappingException, IOException
    {
        return JacksonFactory.setIgnoreFilter(JacksonFactory.createInstance(null)).readValue(content, type);
    }
}
