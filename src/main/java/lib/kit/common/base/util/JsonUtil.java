/*
 * Gives every caller the same ObjectMapper, configured once at class load.
 */
package lib.kit.common.base.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The shared Jackson ObjectMapper; unknown JSON properties are ignored when reading.
 */
public final class JsonUtil {

    /**
     * Configured once here; an ObjectMapper shared across threads should not be reconfigured after
     * use, so callers should only read and write with it.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private JsonUtil() {
    }

    public static ObjectMapper getMapper() {
        return MAPPER;
    }
}
