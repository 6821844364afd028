/*
 * Carries one chapter-load outcome: a code with pay info, or a code with remains and loadResult;
 * fields a constructor skips stay 0 or null.
 */
package com.evveza.adreader.bean.chapter;

public class DLChapterResult {
    public int code;
    public int loadResult;
    public DLChapterPayInfo payInfo;
    public int remains;

    public DLChapterResult(int code, DLChapterPayInfo payInfo) {
        this.code = code;
        this.payInfo = payInfo;
    }

    public DLChapterResult(int code, int remains, int loadResult) {
        this.code = code;
        this.remains = remains;
        this.loadResult = loadResult;
    }
}
