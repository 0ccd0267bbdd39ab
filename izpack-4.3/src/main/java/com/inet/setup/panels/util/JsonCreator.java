package com.inet.setup.panels.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the JSON objects that setup panels keep in install variables (for example ADD_TO_CONFIG).
 */
public class JsonCreator {

    /**
     * A single shared mapper that is never reconfigured, which Jackson supports across threads.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Returns the members of a JSON object, each value in its text form.
     *
     * @throws IllegalArgumentException if the text is no JSON object of plain values
     */
    public static HashMap<String, String> createMapFromJson(String json) {
        try {
            return MAPPER.readValue(json, new TypeReference<HashMap<String, String>>() { });
        } catch (IOException e) {
            // Jackson parse and mapping errors are IOExceptions, so both become
            // IllegalArgumentException here.
            throw new IllegalArgumentException(e);
        }
    }
}
