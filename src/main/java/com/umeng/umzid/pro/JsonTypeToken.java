/*
 * Records the type argument of an anonymous subclass when it is constructed, so a generic type
 * such as List<Book> can reach Gson, which a plain Class object cannot describe.
 */
package com.umeng.umzid.pro;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Captures a generic type for Gson: {@code new JsonTypeToken<List<Book>>(){}.getType()}. Only anonymous
 * subclasses carry the type argument.
 */
public abstract class JsonTypeToken<T> {
    private final Type type;

    protected JsonTypeToken() {
        // This is parameterized only when the direct superclass is written as JsonTypeToken<...>.
        // A raw subclass, or an anonymous subclass of another subclass, gets a plain Class here
        // and the constructor throws.
        Type superclass = getClass().getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType)) {
            throw new IllegalStateException("JsonTypeToken must be created with a type argument: new JsonTypeToken<...>(){}");
        }
        type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
    }

    public Type getType() {
        return type;
    }
}
