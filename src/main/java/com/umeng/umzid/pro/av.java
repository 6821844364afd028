package com.umeng.umzid.pro;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Column annotations read by app.landevex.TaskDatabase when it maps a model class to its table.
 */
public class av {

    /**
     * An indexed column: rows are often looked up by it, and several rows may share a value.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface a {
    }

    /**
     * An integer key the database assigns: a row inserted with 0 gets the next free id, which is
     * written back into the field.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface b {
    }
}
