/*
 * Reads T from the anonymous subclass's generic superclass once, at construction.
 */
package com.umeng.umzid.pro;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Captures a generic type for JSON parsing: {@code new TypeCaptureToken<List<X>>() {}.getType()}.
 */
public abstract class TypeCaptureToken<T> {
    private final Type type;

    protected TypeCaptureToken() {
        // Throws ClassCastException when the direct superclass is not parameterized, for example a
        // raw new TypeCaptureToken() {}.
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public Type getType() {
        return type;
    }
}
