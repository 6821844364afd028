/*
 * Immutable error value made of a code, a message, an extra message and a data source.
 * Constructors that leave out the last two fill in an empty string and -1.
 */
package com.ellaza.ads.c;

public final class ADError {
    /**
     * Shared placeholder with code -1, an empty message, an empty extra message and no data
     * source.
     */
    public static final ADError EMPTY = new ADError(-1, "");

    private int dataSource = -1;

    private int errorCode;
    private String errorMessage;
    private String extMessage;

    public ADError(int errorCode, String errorMessage) {
        this(errorCode, errorMessage, "", -1);
    }

    public ADError(int errorCode, String errorMessage, int dataSource) {
        this(errorCode, errorMessage, "", dataSource);
    }

    public ADError(int errorCode, String errorMessage, String extMessage) {
        this(errorCode, errorMessage, extMessage, -1);
    }

    public ADError(int errorCode, String errorMessage, String extMessage, int dataSource) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.extMessage = extMessage;
        this.dataSource = dataSource;
    }

    public final int getDataSource() {
        return dataSource;
    }

    public final int getErrorCode() {
        return errorCode;
    }

    public final String getErrorMessage() {
        return errorMessage;
    }

    public final String getExtMessage() {
        return extMessage;
    }

    /**
     * Only positive values count, so both the default -1 and 0 report that there is no data
     * source.
     */
    public final boolean hasDataSource() {
        return dataSource > 0;
    }

    @Override
    public final String toString() {
        return "ADError{dataSource=" + dataSource + ", errorCode=" + errorCode + ", errorMessage='" + errorMessage + '\'' + ", extMessage='" + extMessage + '\'' + '}';
    }
}
