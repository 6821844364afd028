/*
 * Measures text for paging with three paints. Widths from the content paint are cached per string,
 * and refreshMetrics records glyph heights for the content, title and number paints plus the
 * advance of one sample character. The height and width getters stay zero until refreshMetrics
 * runs, and it must run again whenever contentPaint changes, because the cache is keyed by string
 * alone.
 */
package com.evveza.adreader.view.ReaderPage.paging;

import android.graphics.Paint;
import android.graphics.Rect;

import java.util.HashMap;
import java.util.Map;

public class TextMeasurer {
    private Paint contentPaint;
    private Paint titlePaint;
    private Paint numberPaint;
    private float chineseHeight;
    private float chineseWidth;
    private float titleHeight;
    private float hanHeight;
    private float digitHeight;
    private Map<String, WidthEntry> widthCache = new HashMap<>();

    TextMeasurer(Paint contentPaint, Paint titlePaint, Paint numberPaint) {
        this.contentPaint = contentPaint;
        this.titlePaint = titlePaint;
        this.numberPaint = numberPaint;
    }

    public float getStringWidth(String string) {
        WidthEntry entry = widthCache.get(string);
        if (entry != null) {
            return entry.width;
        } else {
            float w = getCharAdvance(contentPaint, string);
            widthCache.put(string, new WidthEntry(string, w));
            return w;
        }
    }

    public float getTextWidth(String strings) {
        float total = 0f;
        // Measures one character at a time, so each distinct character is measured once and then
        // served from the cache, and the result is the sum of those widths.
        for (int i = 0; i < strings.length(); i++)
            total += getStringWidth(strings.substring(i, i + 1));
        return total;
    }

    public float getTitleHeight() {
        return titleHeight;
    }

    public float getChineseHeight() {
        return chineseHeight;
    }

    public float getChineseWidth() {
        return chineseWidth;
    }

    public void refreshMetrics() {
        widthCache.clear();
        // Heights come from the glyph bounds of the sample character, not from font metrics.
        this.chineseHeight = getCharBounds(contentPaint, "汉").height();
        //读取汉字宽度
        this.chineseWidth = getCharAdvance(contentPaint, "汉");
        this.titleHeight = getCharBounds(titlePaint, "汉").height();
        this.digitHeight = getCharBounds(numberPaint, "1").height();
        this.hanHeight = getCharBounds(numberPaint, "汉").height();
    }

    public float getHanHeight() {
        return hanHeight;
    }

    /**
     * Returns the sum of the advances of all characters in the string.
     */
    private float getCharAdvance(Paint p, String string) {
        float[] w = new float[string.length()];
        p.getTextWidths(string, w);
        float total = 0f;
        for (float f : w)
            total += f;
        return total;
    }

    public float getDigitHeight() {
        return digitHeight;
    }

    private Rect getCharBounds(Paint paint, String string) {
        Rect bounds = new Rect();
        // Only the first character of the string is bounded.
        paint.getTextBounds(string, 0, 1, bounds);
        return bounds;
    }

    private class WidthEntry {
        float width;

        WidthEntry(String string, float w) {
            this.width = w;
        }
    }
}
