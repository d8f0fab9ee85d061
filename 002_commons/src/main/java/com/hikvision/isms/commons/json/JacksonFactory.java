package com.hikvision.isms.commons.json;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.BeanSerializerModifier;
import com.fasterxml.jackson.databind.ser.impl.SimpleBeanPropertyFilter;
import com.fasterxml.jackson.databind.ser.impl.SimpleFilterProvider;

/**
 * Builds the ObjectMappers that JsonUtils uses.
 */
public class JacksonFactory {

    /**
     * Mixed into Object so that every bean and map is written through the ignore filter.
     */
    @JsonFilter(JsonUtils.IGNORE_PROPERTIES)
    private static class IgnorePropertiesMixIn {
    }

    private JacksonFactory() {
    }

    /**
     * @param modifier a serializer modifier to register, may be null
     * @return a new mapper that ignores unknown properties on read
     */
    public static ObjectMapper createInstance(BeanSerializerModifier modifier) {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        if (modifier != null) {
            mapper.registerModule(new SimpleModule().setSerializerModifier(modifier));
        }
        return mapper;
    }

    /**
     * Registers the ignore filter, leaving no property out.
     *
     * @param mapper the mapper to set up
     * @return the same mapper
     */
    public static ObjectMapper setIgnoreFilter(ObjectMapper mapper) {
        return setIgnoreFilter(mapper, new String[0]);
    }

    /**
     * Registers the ignore filter, leaving out the named properties of every bean and map.
     *
     * @param mapper the mapper to set up
     * @param ignoreProperties the property names to leave out
     * @return the same mapper
     */
    public static ObjectMapper setIgnoreFilter(ObjectMapper mapper, String... ignoreProperties) {
        mapper.addMixIn(Object.class, IgnorePropertiesMixIn.class);
        mapper.setFilterProvider(new SimpleFilterProvider().addFilter(JsonUtils.IGNORE_PROPERTIES,
                SimpleBeanPropertyFilter.serializeAllExcept(ignoreProperties)));
        return mapper;
    }
}
