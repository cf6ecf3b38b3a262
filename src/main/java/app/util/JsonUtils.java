/*
 * Wraps one shared Gson instance for writing objects to JSON and reading them back, either into an
 * explicit Type or as a list of a given element class.
 */
package app.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class JsonUtils {
    /**
     * Gson instances are thread-safe, so this single static instance serves all callers.
     */
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    /**
     * Reads a JSON array whose elements are of the given class.
     */
    public static <T> List<T> fromJson(String json, Class<T> elementClass) {
        // getParameterized builds List<elementClass> at run time, because a bare Class cannot
        // express a generic element type.
        return GSON.fromJson(json, TypeToken.getParameterized(List.class, elementClass).getType());
    }
}
