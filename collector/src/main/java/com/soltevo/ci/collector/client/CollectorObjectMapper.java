package com.soltevo.ci.collector.client;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The shared mapper the *Api classes parse with. It ignores unknown properties and reads enums in
 * the form their toString writes, such as a type attribute's "integer".
 */
public class CollectorObjectMapper {

    private static final ObjectMapper INSTANCE = new ObjectMapper()
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        .configure(DeserializationFeature.READ_ENUMS_USING_TO_STRING, true);

    private CollectorObjectMapper() {
    }

    public static ObjectMapper getInstance() {
        return INSTANCE;
    }
}
