package br.lanvevo.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * JSON conversion with Gson.
 */
public class JSONUtils {

    private static final Gson gson = new Gson();

    public static String toJSON(Object o) {
        return gson.toJson(o);
    }

    /**
     * @param pretty true for indented output
     */
    public static String toJSON(Object o, boolean pretty) {
        if (!pretty) {
            return toJSON(o);
        }
        return new GsonBuilder().setPrettyPrinting().create().toJson(o);
    }

    /**
     * Null for a null or empty json. Malformed json throws JsonSyntaxException.
     */
    public static <T> T fromJSON(String json, Class<T> cls) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        return gson.fromJson(json, cls);
    }

    /**
     * For generic types, e.g. new TypeToken&lt;List&lt;User&gt;&gt;(){}.getType().
     */
    public static <T> T fromJSON(String json, Type type) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        return gson.fromJson(json, type);
    }
}
