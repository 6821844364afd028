/*
 * Value for one laid-out line: text and offset are non-final package fields, while the paragraph
 * flags are fixed at construction.
 */
package com.evveza.adreader.view.ReaderPage.paging;

/**
 * One display line of a paged chapter.
 */
public class TxtLine {
    String text;
    /**
     * Character offset of the line's first character within the chapter.
     */
    int offset;
    /**
     * Both flags may be true at once, as for a one-line paragraph; the constructor accepts any
     * pair.
     */
    private final boolean paragraphStart;
    private final boolean paragraphEnd;

    TxtLine(String text, int offset, boolean paragraphStart, boolean paragraphEnd) {
        this.text = text;
        this.offset = offset;
        this.paragraphStart = paragraphStart;
        this.paragraphEnd = paragraphEnd;
    }

    public boolean isParagraphStart() {
        return paragraphStart;
    }

    public boolean isParagraphEnd() {
        return paragraphEnd;
    }
}
