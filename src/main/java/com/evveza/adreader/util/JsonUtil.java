/*
 * Keeps a single Gson instance for the whole app, configured once for exact whole numbers and
 * lenient date reading, and routes every conversion through it. fromObject lets callers reshape
 * loosely typed data, such as maps Gson built, into beans by a round trip through a JSON tree.
 */
package com.evveza.adreader.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.google.gson.ToNumberPolicy;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's shared Gson and the conversions built on it. Dates are read from epoch milliseconds
 * or from "yyyy-MM-dd HH:mm:ss" / "yyyy-MM-dd'T'HH:mm:ss" / "yyyy-MM-dd" text, and written as
 * "yyyy-MM-dd HH:mm:ss".
 */
public class JsonUtil {
    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};

    private static final Gson GSON = new GsonBuilder()
            // Numbers inside untyped data (Response.getData()) stay exact: whole numbers become Long.
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, typeOfT, context) -> {
                // Throws if the date field is an object or an array, since only primitives are
                // read.
                JsonPrimitive primitive = json.getAsJsonPrimitive();
                if (primitive.isNumber()) {
                    return new Date(primitive.getAsLong());
                }
                String text = primitive.getAsString().trim();
                if (text.isEmpty()) {
                    return null;
                }
                // Digit-only strings are taken as epoch milliseconds before any pattern is tried.
                if (text.matches("\\d+")) {
                    return new Date(Long.parseLong(text));
                }
                // Patterns are tried in order, with a fresh formatter each time because
                // SimpleDateFormat is not thread safe. Text with a T between day and time fails
                // the first pattern at the T and matches the second; a bare day matches the third.
                for (String pattern : DATE_PATTERNS) {
                    try {
                        // Parsing uses the device's default time zone.
                        return new SimpleDateFormat(pattern, Locale.US).parse(text);
                    } catch (ParseException ignored) {
                        // next pattern
                    }
                }
                throw new JsonParseException("unparseable date: " + text);
            })
            .registerTypeAdapter(Date.class, (JsonSerializer<Date>) (src, typeOfSrc, context) ->
                    new JsonPrimitive(new SimpleDateFormat(DATE_PATTERNS[0], Locale.US).format(src)))
            .create();

    public static Gson gson() {
        return GSON;
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * Parses json into type; throws on malformed input.
     */
    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    /**
     * Converts a JSON string, or an object Gson produced (map, list, bean), into type. A String is
     * parsed as JSON; anything else is serialised first. Null gives null; throws on a mismatch.
     */
    @SuppressWarnings("unchecked")
    public static <T> T fromObject(Object object, Type type) {
        if (object == null) {
            return null;
        }
        if (object instanceof String) {
            return GSON.fromJson((String) object, type);
        }
        // An object that is already of the target class is returned as is, with no conversion.
        if (type instanceof Class && ((Class<?>) type).isInstance(object)) {
            return (T) object;
        }
        // Other objects go through a JSON tree, so a map with matching keys becomes the bean.
        return GSON.fromJson(GSON.toJsonTree(object), type);
    }
}
