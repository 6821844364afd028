/*
 * Enumerates a user's gender, each constant carrying the lowercase string that getName returns.
 */
package com.evveza.adreader.util;

public enum Gender {
    UNKNOWN("unknown"),
    BOY("boy"),
    GIRL("girl");

    Gender(String name) {
        this.name = name;
    }

    private String name;

    public String getName() {
        return this.name;
    }

}
