package com.umeng.umzid.pro;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Captures a generic type for Gson: {@code new gd<List<Book>>(){}.getType()}. Only anonymous
 * subclasses carry the type argument.
 */
public abstract class gd<T> {
    private final Type type;

    protected gd() {
        Type superclass = getClass().getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType)) {
            throw new IllegalStateException("gd must be created with a type argument: new gd<...>(){}");
        }
        type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
    }

    public Type getType() {
        return type;
    }
}
