/*
 * A TextView that cuts its text to what fits within its max line count or measured height, then
 * appends an ellipsis string and the last suffixLength characters of the full text. The full text
 * is kept in the text field. onMeasure puts it back before every measure, so each cut starts from
 * the whole text. applyEllipsis finds how many lines fit and trims more characters when the last
 * line plus the suffix is too wide, moving the cut to the start of any CharacterStyle span it
 * would split. A pre-draw listener computes a leftover row width once, and it is reported with a
 * bottom gap to the OnEllipsizeListener.
 */
package com.evveza.adreader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatTextView;

import com.evveza.adreader.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EllipsizeTextView extends AppCompatTextView {

    /**
     * Untruncated text. setText updates it only while captureText is true, so the shortened text
     * set by applyEllipsis never replaces it.
     */
    private CharSequence text;
    private int maxLines;
    private boolean exactlyMeasured;
    /**
     * Cleared only while applyEllipsis sets and appends the shortened text.
     */
    private boolean captureText = true;
    private CharSequence ellipsisText;
    /**
     * Line count used by the last applyEllipsis, never below 1.
     */
    int visibleLines;
    /**
     * Count of trailing characters of the full text repeated after the ellipsis. It comes from
     * styleable index 0 and defaults to 0.
     */
    private int suffixLength;

    private OnEllipsizeListener ellipsizeListener;
    /**
     * Set by getRemainderWidth so the pre-draw listener computes remainderWidth only once.
     */
    private boolean offsetCalculated;
    /**
     * Gap between the bottom of the last fitting line and the content height, set by
     * findVisibleLineCount.
     */
    int lineBottomGap;
    int remainderWidth;

    public EllipsizeTextView(Context context) {
        this(context, null);
    }

    public EllipsizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.text = getText();

        // Index 0 of this styleable is read as the suffix length and index 1 as the ellipsis text.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EllipsizeTextView);

        suffixLength = ta.getInt(0, 0);
        ellipsisText = ta.getText(1);
        // With no ellipsis attribute the view falls back to three dots.
        if (ellipsisText == null) {
            ellipsisText = "...";
        }

        ta.recycle();

        ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                //剩余宽度只计算一次
                if (offsetCalculated) {
                    // Returning true lets the frame draw in both branches.
                    return true;
                }
                remainderWidth = getRemainderWidth();
                return true;
            }
        });
    }

    /**
     * 计算一行排满“一”字后剩余的宽度
     *
     * @return 剩余空间
     */
    public int getRemainderWidth() {
        if (getLayout() == null) return 0;

        // Example: a content width of 1000 px and a glyph width of 48 px give rows = 20 and a
        // remainder of 1000 − 960 = 40 px.
        int textViewWidth = getLayout().getWidth() - getPaddingLeft() - getPaddingRight();
        float tailWidth = getPaint().measureText("一");
        float tempWidth = textViewWidth;
        int rows = (int) (tempWidth / tailWidth);

        int lastRowWidth = (int) (tempWidth - rows * tailWidth);
        offsetCalculated = true;
        return lastRowWidth;
    }

    /**
     * Takes effect at the next measure. length is the number of trailing characters shown after
     * the ellipsis.
     */
    public void setEllipsisText(CharSequence ellipsisText, int length) {
        this.ellipsisText = ellipsisText;
        suffixLength = length;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //先恢复完整原文再测量
        setText(this.text);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        try {
            // Once the width is exact, setText requests a new layout, so every text change re-runs
            // the ellipsis pass.
            exactlyMeasured = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY;
            Layout layout = getLayout();
            // Both checks measure the untruncated layout.
            if (layout != null && (isLineCountExceeded(layout) || isHeightExceeded(layout))) {
                applyEllipsis(layout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setEllipsizeCallBack(OnEllipsizeListener l) {
        this.ellipsizeListener = l;
    }

    public interface OnEllipsizeListener {
        /**
         * @param remainderWidth 剩余宽度
         * @param bottomOffset   下移高度
         */
        void onEllipsize(int remainderWidth, int bottomOffset);
    }

    @Override
    public void setMaxLines(int maxLines) {
        // Cached so isLineCountExceeded can read it. A repeated value skips the super call.
        if (this.maxLines != maxLines) {
            super.setMaxLines(maxLines);
            this.maxLines = maxLines;
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (captureText) this.text = text;
        super.setText(text, type);
        if (exactlyMeasured) requestLayout();
    }

    private void applyEllipsis(Layout layout) {
        final CharSequence text = this.text;
        // Requires suffixLength ≤ text length, or subSequence throws.
        CharSequence tail = text.subSequence(text.length() - suffixLength, text.length());

        int layoutWidth = layout.getWidth();
        int paddingWidth = getPaddingLeft() + getPaddingRight();
        int textWidth = layoutWidth - paddingWidth;
        // At least one line is always kept, even when no line fits the height.
        int lineNum = Math.max(1, findVisibleLineCount(layout));

        int suffixWidth = (int) (Layout.getDesiredWidth(ellipsisText, getPaint()) + Layout.getDesiredWidth(tail, getPaint()));
        int lastLineEndOffset = layout.getLineEnd(lineNum - 1);
        CharSequence availableText = text.subSequence(0, lastLineEndOffset);
        int lastLineWidth = (int) layout.getLineWidth(lineNum - 1);
        // The extra 1 px keeps a line that exactly fills the width from counting as fitting.
        int lastLineTotalWidth = lastLineWidth + suffixWidth + 1;
        // append also routes through setText, so capture stays off until the whole shortened text
        // is built.
        captureText = false;

        visibleLines = lineNum;

        // Example: a text width of 600, a last line of 560 and a suffix of 60 give 621 > 600. diff
        // is 21, so characters at least 21 px wide are dropped from the end of the visible text.
        if (lastLineTotalWidth > textWidth) {
            int diff = lastLineTotalWidth - textWidth;
            int charCountToDrop = computeTrimLength(diff, availableText);
            CharSequence tailText = text.subSequence(0, lastLineEndOffset - charCountToDrop);
            identity(tailText);
            setText(tailText);
            append(ellipsisText);
            append(tail);
        } else {
            identity(availableText);
            setText(availableText);
            append(ellipsisText);
            append(tail);
        }

        captureText = true;

        if (ellipsizeListener != null) {
            // Bottom offset equals lineBottomGap plus the line spacing extra, both in pixels.
            ellipsizeListener.onEllipsize(remainderWidth, lineBottomGap + (int) getLineSpacingExtra());
        }
    }


    /**
     * Returns the first range with lower ≤ offset < upper, or null for a null or empty list or no
     * match.
     */
    private Range<Integer> findRange(List<Range<Integer>> positions, int offset) {
        if (positions == null || positions.isEmpty()) {
            return null;
        }

        for (Range<Integer> range : positions) {
            if (range.contains(offset)) {
                return range;
            }
        }

        return null;
    }

    /**
     * Gathers the start and end of every CharacterStyle span. Each becomes a half-open Range.
     */
    private List<Range<Integer>> collectSpanRanges(CharSequence text) {

        SpannableStringBuilder ssb = SpannableStringBuilder.valueOf(text);
        CharacterStyle[] allSpans = ssb.getSpans(0, ssb.length(), CharacterStyle.class);

        if (allSpans == null || allSpans.length == 0) {
            return Collections.emptyList();
        }

        List<Range<Integer>> spanRanges = new ArrayList<>();

        for (CharacterStyle span : allSpans) {
            spanRanges.add(new Range<>(ssb.getSpanStart(span), ssb.getSpanEnd(span)));
        }
        return spanRanges;
    }

    /**
     * Returns the index of the first line whose bottom is below the content height, which equals
     * the number of lines that fit. It returns every line when all fit. Example: a height of 300
     * with line bottoms 100, 200 and 310 returns 2 and stores gap 300 − 200 = 100.
     */
    private int findVisibleLineCount(Layout layout) {
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

        for (int i = 0; i < layout.getLineCount(); ++i) {
            if (height < layout.getLineBottom(i)) {
                int tempGap = height - layout.getLineBottom(i - 1);
                if (tempGap != lineBottomGap) {
                    lineBottomGap = tempGap;
                }
                return i;
            }
        }

        return layout.getLineCount();
    }


    /**
     * Walks back one code point at a time, measuring the width from the cut to the end, until that
     * width reaches diff. It returns the UTF-16 length to drop. Counting code points keeps
     * surrogate pairs whole. Empty text drops nothing.
     */
    private int computeTrimLength(int diff, CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }

        List<Range<Integer>> spanRanges = collectSpanRanges(text);
        String materialized = text.toString();
        int safeLen = materialized.codePointCount(0, text.length());
        int trim = 0;

        while (safeLen > 0 && diff > trim) {
            safeLen--;
            int safeOffset = materialized.offsetByCodePoints(0, safeLen);

            Range<Integer> toSkip = findRange(spanRanges, safeOffset);
            if (toSkip != null) {
                // A cut inside a span jumps to the span's start, so the whole span is dropped.
                // safeLen is re-synced to that offset.
                safeOffset = toSkip.getLower();
                safeLen = materialized.codePointCount(0, safeOffset);
            }

            trim = (int) Layout.getDesiredWidth(text.subSequence(safeOffset, text.length()), getPaint());
        }

        int start = materialized.offsetByCodePoints(0, safeLen);

        // Converts the code-point cut back into a char count for subSequence.
        return text.length() - start;
    }

    private boolean isLineCountExceeded(Layout layout) {
        // A maxLines of 0 (never set) turns this check off, leaving only the height check.
        return layout.getLineCount() > maxLines && maxLines > 0;
    }

    private boolean isHeightExceeded(Layout layout) {
        return layout.getHeight() > getMeasuredHeight() - getPaddingBottom() - getPaddingTop();
    }

    /**
     * Half-open interval [lower, upper) whose bounds must satisfy lower ≤ upper.
     */
    public static final class Range<T extends Comparable<? super T>> {

        private final T lower;

        private final T upper;

        public Range(T lower, T upper) {
            this.lower = lower;
            this.upper = upper;
            if (lower.compareTo(upper) > 0) {
                throw new IllegalArgumentException("lower must be less than or equal to upper");
            }
        }

        public boolean contains(T number) {
            return number.compareTo(lower) >= 0 && number.compareTo(upper) < 0;
        }

        public T getLower() {
            return lower;
        }

    }

    private CharSequence identity(CharSequence cs) {
        return cs;
    }

}
