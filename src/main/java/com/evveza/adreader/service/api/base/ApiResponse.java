/*
 * Models the server's reply envelope. Gson fills it through the no-argument constructor, and
 * RawDataAdapter turns the data field into text. Callers read code and msg, then parse getData
 * themselves.
 */
package com.evveza.adreader.service.api.base;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.internal.Streams;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * 服务器返回的统一结构 {"code": int, "msg": string, "data": ...}
 * data keeps the JSON text of whatever the server put there: an object or array stays as its
 * JSON text, a string stays as the string, so callers can hand it to CommonUtils.parseJson or use
 * it as a String. ChapterApi also stores raw String or byte[] content here with setData.
 */
public class ApiResponse {
    /**
     * The -1 start value survives when the JSON has no "code" key, because Gson builds the object
     * through the no-argument constructor.
     */
    private int code = -1;
    private String msg;
    /**
     * Gson uses RawDataAdapter for this field alone; code and msg keep the default mapping.
     */
    @JsonAdapter(RawDataAdapter.class)
    private Object data;

    public ApiResponse() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Typed by the caller: a String for JSON answers, byte[] or String for content set by
     * ChapterApi.getSyncOssContent.
     */
    @SuppressWarnings("unchecked")
    public <T> T getData() {
        // The cast is unchecked, so asking for the wrong type fails with a ClassCastException at
        // the caller's assignment, not here.
        return (T) data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * Reads any JSON value into a String (null stays null) and writes a String that holds an
     * object or array back as that JSON value.
     */
    static class RawDataAdapter extends TypeAdapter<Object> {
        /**
         * Turns the value into text with toString, so any non-String data is written as its
         * toString text.
         */
        @Override
        public void write(JsonWriter out, Object value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            String text = value.toString();
            String trimmed = text.trim();
            // Only text that starts with { or [ after trimming is tried as JSON. For example,
            // "{\"a\":1}" is written as the object {"a":1}, while "{broken" fails to parse and
            // falls through.
            if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
                try {
                    JsonElement element = JsonParser.parseString(trimmed);
                    Streams.write(element, out);
                    return;
                } catch (Exception ignored) {
                    // not JSON, written as a plain string below
                }
            }
            // Writes the untrimmed original text, so surrounding spaces are kept in a plain
            // string.
            out.value(text);
        }

        @Override
        public Object read(JsonReader in) throws IOException {
            // Peeks at the token without consuming it, so the right read method can still take it.
            JsonToken token = in.peek();
            if (token == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            // A JSON string comes back unquoted: "abc" becomes abc.
            if (token == JsonToken.STRING) {
                return in.nextString();
            }
            // Consumes the whole value, object or array included, so the reader is left after it.
            JsonElement element = JsonParser.parseReader(in);
            // Numbers and booleans become their text: 12 becomes "12" and true becomes "true".
            if (element.isJsonPrimitive()) {
                return element.getAsString();
            }
            // Objects and arrays become compact JSON text, for example {"a": 1} becomes {"a":1}.
            return element.toString();
        }
    }
}
