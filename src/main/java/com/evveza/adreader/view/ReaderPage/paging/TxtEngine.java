/*
 * Breaks a chapter's text into pages of lines and paints those pages and their status bars onto
 * bitmaps. loadPages splits the content at newlines, cuts each paragraph into lines that fit the
 * content width, and stacks them until the content height runs out. When a character offset is
 * given, it rebuilds the pages before that offset from the bottom up with realignPages and lays
 * out the rest in a second pass. drawBackground paints the skin or colour, title, progress, tip,
 * battery and clock, and drawPageContent paints title and body lines with justified spacing. All
 * methods share the paints and the sizes set by setTextSize, setParagraphSpacing, applyTheme and
 * setScreenSize; until setScreenSize gives a positive content area, loadPagesInner returns no
 * pages.
 */
package com.evveza.adreader.view.ReaderPage.paging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.evveza.adreader.util.DateFormatter;
import com.evveza.adreader.util.DeviceInfo;
import com.evveza.adreader.util.ReaderUtils;
import com.evveza.adreader.view.ReaderPage.animation.PageSnapshot;
import com.evveza.adreaderwp.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 文本排版引擎，整合了排版所需的参数、绘制方法，更方便管理及复用。
 */
public class TxtEngine {

    private Context context;
    private boolean nightMode;

    /**
     * The colours stay 0 until applyTheme runs, so the paints built in the constructor only get
     * real colours from that call.
     */
    private int textColor;
    private int backgroundColor;
    private int lineColor;

    private boolean skinEnabled;
    /**
     * Decoded once in the constructor, then replaced by a screen-sized copy in setScreenSize;
     * recycleSkinBitmap releases it and sets it to null.
     */
    private Bitmap skinBitmap;

    private Paint textPaint;      // 字体画笔
    private Paint statusPaint;    // 状态栏及进度板字体画笔
    private Paint fillPaint;      // 填充画笔
    private Paint batteryPaint;   // 电池画笔
    private Paint titlePaint;     // 加粗画笔
    private Paint underlinePaint; // 选中文字下划线画笔

    /**
     * Built over the text, title and status paints; setTextSize refreshes it after resizing them,
     * so its measurements follow the current font sizes.
     */
    private TextMeasurer textMetrics;

    private int screenWidth;
    private int screenHeight;
    /**
     * Screen size minus twice the padding on each axis; both stay 0 until setScreenSize runs.
     */
    private int contentWidth;
    private int contentHeight;
    private int paddingHorizontal;
    private int paddingVertical;
    private int textSize;
    private int titleSize;
    /**
     * Gap added below each title line; derived from paragraphSpacing in setParagraphSpacing.
     */
    private int lineGap;
    private int titleHeight;
    /**
     * Gap below a body line when the next line continues the same paragraph; paragraphStartGap is
     * used instead when the next line starts a paragraph.
     */
    private int paragraphSpacing;
    private int paragraphStartGap;
    /**
     * Read as a percentage in drawBackground, where 0 draws an empty battery bar and 100 a full
     * one.
     */
    private int batteryLevel;

    /**
     * Padding must be set before the paints and the skin is loaded unscaled; setScreenSize later
     * scales it to the screen.
     */
    public TxtEngine(Context mContext) {
        this.context = mContext;

        initPadding();
        initPaints();

        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 keeps two bytes per pixel and no alpha channel, which is enough for an opaque
        // page background.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        skinBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.skin, opt);
    }

    /**
     * Scales the whole bitmap independently on each axis, e.g. 720x1280 to 1080x1920 gives factors
     * 1.5 and 1.5. The source is recycled, so callers must use only the returned bitmap; null or a
     * non-positive target size returns null.
     */
    private Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        if (origin == null || newWidth <= 0 || newHeight <= 0) {
            return null;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        matrix.preScale(scaleWidth, scaleHeight);
        Bitmap newBitmap = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        origin.recycle();
        return newBitmap;
    }

    /**
     * 设置文字样式参数。
     */
    private void setUpTextParams(int newTextSize) {
        // With a 5dp step of 15px, a 48px text size gives a 63px title size and a title height of
        // 63, and paragraphStartGap becomes 57, since 57.6 is truncated.
        textSize = newTextSize;
        int space = ReaderUtils.dp2px(context, 5);
        titleSize = textSize + space;
        ReaderUtils.logInfo("TxtEngine", "setUpTextParams: mTextSize=" + textSize + " mTitleSize=" + titleSize, new Object[0]);
        paragraphStartGap = (int) (textSize * 1.2f);
        titleHeight = titleSize;
    }

    private void initPadding() {
        // The vertical padding is also the height of the header and footer bands that
        // drawBackground copies out.
        paddingHorizontal = (int) ReaderUtils.dp2px(context, 20.0f);
        paddingVertical = (int) ReaderUtils.dp2px(context, 46.0f);
    }

    /**
     * Runs from the constructor while textColor, textSize, titleSize and lineColor are still 0, so
     * colours and sizes set here are replaced by applyTheme and setTextSize.
     */
    private void initPaints() {

        // 初始化屏幕状态值的画笔
        statusPaint = new Paint();
        statusPaint.setColor(textColor);
        statusPaint.setTextAlign(Paint.Align.LEFT);
        statusPaint.setTextSize(ReaderUtils.dp2px(context, 12));
        // 抗锯齿
        statusPaint.setAntiAlias(true);
        statusPaint.setSubpixelText(true);

        textPaint = new Paint();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);

        underlinePaint = new Paint();
        underlinePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        underlinePaint.setAntiAlias(true);
        underlinePaint.setColor(lineColor);
        underlinePaint.setStrokeWidth(ReaderUtils.dp2px(context, 1.0f));

        // 初始化标题画笔对象
        titlePaint = new Paint();
        // FILL_AND_STROKE together with the bold typeface and fake bold thickens the title glyphs.
        titlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        titlePaint.setAntiAlias(true);
        titlePaint.setFakeBoldText(true);
        titlePaint.setColor(textColor);
        titlePaint.setTextSize(titleSize);

        textMetrics = new TextMeasurer(textPaint, titlePaint, statusPaint);

        // 初始化填充画笔
        fillPaint = new Paint();
        fillPaint.setColor(backgroundColor);

        // 初始化电池画笔
        batteryPaint = new Paint();
        batteryPaint.setAntiAlias(true);
        batteryPaint.setDither(true);
    }

    /**
     * 设置正文字体大小。
     */
    public void setTextSize(int size) {
        // The size arrives in sp and is converted to pixels before the derived title size and gaps
        // are computed.
        int newTextSize = DeviceInfo.spToPx(context, size);
        ReaderUtils.logInfo("TxtEngine", "setTextSize: textSize(sp)=" + size + " newTextSize(px)=" + newTextSize, new Object[0]);
        setUpTextParams(newTextSize);
        textPaint.setTextSize(textSize);
        titlePaint.setTextSize(titleSize);
        // The measurer must be refreshed after the paints change size, or layout would measure
        // with the old font. Line breaks already stored in pages are not recomputed here.
        textMetrics.refreshMetrics();
    }

    public int getPaddingVertical() {
        return paddingVertical;
    }

    public int getContentHeight() {
        return contentHeight;
    }

    public boolean getSkinEnabled() {
        return skinEnabled;
    }

    /**
     * Nulling the field after recycling makes a second call do nothing.
     */
    public void recycleSkinBitmap() {
        if (skinBitmap != null && !skinBitmap.isRecycled()) {
            skinBitmap.recycle();
            skinBitmap = null;
        }
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public Bitmap getSkinBitmap() {
        return skinBitmap;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    /**
     * 设置段落间距
     */
    public void setParagraphSpacing(int paragraphSpacing) {
        // lineGap adds half of a 5dp step, using integer division; with spacing 20 and a 15px step
        // it becomes 20 + 7 = 27.
        this.paragraphSpacing = paragraphSpacing;
        int space = ReaderUtils.dp2px(context, 5);
        lineGap = paragraphSpacing + space / 2;
    }

    /**
     * 设置阅读主题。
     */
    public void applyTheme(int theme, int backgroundColor, int textColor, boolean isNight, boolean skinEnabled) {
        // Status text and battery are drawn at alpha 0x82, about half opacity, so they stand back
        // from the body text. Night mode selects a darker underline colour for selections.
        this.nightMode = isNight;
        this.skinEnabled = skinEnabled;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        statusPaint.setColor(this.textColor);
        statusPaint.setAlpha(0x82);
        titlePaint.setColor(this.textColor);
        textPaint.setColor(this.textColor);
        batteryPaint.setColor(this.textColor);
        batteryPaint.setAlpha(0x82);
        fillPaint.setColor(this.backgroundColor);
        if (nightMode) {
            lineColor = 0XFF830004;
        } else {
            lineColor = 0XFFFD454A;
        }
        underlinePaint.setColor(lineColor);
    }

    /**
     * With a 1080px width and 60px horizontal padding the content width is 960. The skin is
     * rescaled from the current bitmap, and the previous one is recycled.
     */
    void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        contentWidth = screenWidth - paddingHorizontal * 2;
        contentHeight = screenHeight - paddingVertical * 2;
        skinBitmap = scaleBitmap(skinBitmap, screenWidth, screenHeight);
    }

    /**
     * drawBackground picks one entry per page by page.position modulo the array length, so
     * consecutive pages cycle through the tips.
     */
    private static final String TIPS[] = {
            "广告是为了更多图书可以免费",
            "点击屏幕中央进行阅读设置",
            "点击屏幕中央可以调节亮度",
            "点击屏幕中央可以设置字体大小",
            "点击屏幕中央可以切换夜间模式",
            "点击屏幕中央可以查看目录",
            "有问题请在我的-意见反馈里反馈",
            "向您索要银行卡信息的都可能诈骗",
            "要求事先打款汇款的都可能是诈骗",
            "网上汇款需谨慎以防被骗"
    };

    /**
     * Check if the given character is a punctuation.
     */
    private boolean isPunctuation(String content) {
        // Compares against half-width and full-width marks one by one; only a one-character string
        // can match.
        return (",".equals(content)
                || "，".equals(content)
                || ".".equals(content)
                || "。".equals(content)
                || "!".equals(content)
                || "！".equals(content)
                || ";".equals(content)
                || "；".equals(content)
                || ":".equals(content)
                || "：".equals(content)
                || "?".equals(content)
                || "？".equals(content)
                || "\"".equals(content)
                || "”".equals(content)
                || "…".equals(content));
    }

    /**
     * A null page shows 0.0%, and so does a total of 0 pages. The type-4 check runs last, so it
     * wins even on the final page. DecimalFormat built from a pattern uses the default locale's
     * decimal separator.
     */
    public String formatProgress(PageBuildState page, int totalPageCount) {
        if (page == null) {
            return "0.0%";
        }
        // Shows the page as one-based; for example page index 4 of 10 gives 50.0, and the last
        // page always shows 100. Paying pages (type 4) show 0.
        float percent = totalPageCount > 0 ? (float) ((page.rawPos + 1) * 100) / totalPageCount : 0.0f;
        String percent_str = new DecimalFormat("0.0").format(percent);
        if (((page.rawPos + 1) == totalPageCount)) {
            percent_str = "100";
        }
        if (page.type == 4) {
            percent_str = "0";
        }
        return percent_str + "%";
    }

    /**
     * Paints the status layer into backgroundBitmap and, when both band bitmaps are given, copies
     * the top and bottom paddingVertical bands into them. chapterId 2 adds the title, progress and
     * tip; other values leave only the background, battery and clock.
     */
    public void drawBackground(PageBuildState page, int chapterId, int totalPages, int layoutType, Bitmap backgroundBitmap, Bitmap headerBitmap, Bitmap footerBitmap, boolean partial, boolean isAdVip) {
        Canvas canvas;
        Canvas headerCanvas;
        Canvas footerCanvas;
        int space;
        if (backgroundBitmap == null) {
            return;
        }

        canvas = new Canvas(backgroundBitmap);
        if (headerBitmap == null || footerBitmap == null) {
            headerCanvas = null;
            footerCanvas = null;
        } else {
            headerCanvas = new Canvas(headerBitmap);
            footerCanvas = new Canvas(footerBitmap);
        }

        // 12dp is the distance from the top edge to the header baseline offset and from the bottom
        // edge to the footer baseline.
        space = (int) ReaderUtils.dp2px(context, 12.0f);
        String tip = TIPS[page.position % TIPS.length];
        // Centres the tip horizontally by subtracting half its measured width from the screen
        // midpoint.
        float tip_x = (screenWidth / 2.0f) - statusPaint.measureText(tip) / 2.0f;

        // A partial redraw repaints only the lower left of the page, the battery and time and the
        // tip's part there, leaving the title, progress and the rest of the tip as drawn before.
        if (!partial) {
            if (skinEnabled) {
                // With a skin the band bitmaps are not filled here; they still receive the skin
                // through the copies at the end.
                canvas.drawBitmap(skinBitmap, 0, 0, textPaint);
            } else {
                canvas.drawColor(backgroundColor);
                if (headerCanvas != null) {
                    headerCanvas.drawColor(backgroundColor);
                    footerCanvas.drawColor(backgroundColor);
                }
            }
            // The header baseline sits the measurer's Han height below the 12dp margin, so the
            // glyph tops start near that margin.
            float headerY = (float) space + textMetrics.getHanHeight();
            if (chapterId == 2) {
                if (page.title != null) {
                    canvas.drawText(page.title, paddingHorizontal, headerY, statusPaint);
                } else {
                    canvas.drawText("", paddingHorizontal, headerY, statusPaint);
                }
            }
            ReaderUtils.logInfo("TxtEngine", "drawBackground: txtPage.type=" + page.type, new Object[0]);
            ReaderUtils.logInfo("TxtEngine", "drawBackground: isAdVip=" + isAdVip, new Object[0]);
            // Paying pages (type 4), and recommend pages (type 5) for users without ad VIP, get no status bar. Only
            // the header and footer bands are copied out.
            if (page.type == 4 || (page.type == 5 && !isAdVip)) {
                if (headerCanvas != null && footerCanvas != null) {
                    headerCanvas.drawBitmap(backgroundBitmap, new Rect(0, 0, screenWidth, paddingVertical), new Rect(0, 0, screenWidth, paddingVertical), null);
                    footerCanvas.drawBitmap(backgroundBitmap, new Rect(0, screenHeight - paddingVertical, screenWidth, screenHeight), new Rect(0, 0, screenWidth, paddingVertical), null);
                }
                return;
            }
            // The footer baseline is shared by the progress text and the tip and sits 12dp above
            // the bottom edge.
            float footerY = (float) screenHeight - space;
            if (chapterId == 2) {
                String progress_str = formatProgress(page, totalPages);
                // Right-aligns the progress text so it ends at the right padding.
                float progress_x = (float) screenWidth - paddingHorizontal - statusPaint.measureText(progress_str);
                canvas.drawText(progress_str, progress_x, footerY, statusPaint);
                canvas.drawText(tip, tip_x, footerY, statusPaint);
            }
        } else {
            // Type-4 pages and recommend pages without ad VIP still get their band copies in a
            // partial redraw but no battery or clock.
            if (page.type == 4 || (page.type == 5 && !isAdVip)) {
                if (headerCanvas != null && footerCanvas != null) {
                    headerCanvas.drawBitmap(backgroundBitmap, new Rect(0, 0, screenWidth, paddingVertical), new Rect(0, 0, screenWidth, paddingVertical), null);
                    footerCanvas.drawBitmap(backgroundBitmap, new Rect(0, screenHeight - paddingVertical, screenWidth, screenHeight), new Rect(0, 0, screenWidth, paddingVertical), null);
                }
                return;
            }

            // Top of the repainted strip: the bottom of the content area plus the text font's
            // descent, so body text above it is left intact.
            float offsetY = ((screenHeight - paddingVertical) + textPaint.getFontMetrics().bottom);

            // Layout type 4 repaints this strip with the plain colour even when a skin is on;
            // other layouts copy the matching skin region onto itself.
            if (skinEnabled && layoutType != 4) {
                Rect src = new Rect(0, (int) offsetY, screenWidth / 2, screenHeight);
                Rect des = new Rect(0, (int) offsetY, screenWidth / 2, screenHeight);
                canvas.drawBitmap(skinBitmap, src, des, null);
            } else {
                fillPaint.setColor(backgroundColor);
                canvas.drawRect(0, offsetY, screenWidth / 2, screenHeight, fillPaint);
            }
            if (chapterId == 2) {
                canvas.save();
                // Clipping to the left half redraws only the part of the centred tip inside the
                // repainted strip, matching the half that was cleared.
                canvas.clipRect(0, offsetY, screenWidth / 2, screenHeight);
                canvas.drawText(tip, tip_x, (float) screenHeight - space, statusPaint);
                canvas.restore();
            }
        }

        // Shared baseline for the battery and the clock.
        int statusY = screenHeight - space;

        int batteryHeight = (int) textMetrics.getDigitHeight();
        int batteryWidth = (int) statusPaint.measureText("xxx") - (int) ReaderUtils.dp2px(context, 3.0f);
        int barPadding = batteryHeight - (int) ReaderUtils.dp2px(context, 1.2f);

        int capHeight = (int) ReaderUtils.dp2px(context, 3.6f);
        int capWidth = (int) ReaderUtils.dp2px(context, 1.8f);

        int batteryLeft = paddingHorizontal;
        int batteryRight = batteryLeft + batteryWidth;
        // The outline is barPadding tall and ends (h - p) / 2 above the baseline. With digit
        // height h 30, barPadding p 26 and statusY 1880, top is 1852 and bottom 1878.
        int batteryTop = statusY - (batteryHeight + barPadding) / 2;
        int batteryBottom = statusY - (batteryHeight - barPadding) / 2;

        RectF outerRect = new RectF(batteryLeft, batteryTop, batteryRight, batteryBottom);
        batteryPaint.setStyle(Paint.Style.STROKE);
        batteryPaint.setStrokeWidth(1);
        float outerRadius = ReaderUtils.dp2px(context, 1.2f);
        canvas.drawRoundRect(outerRect, outerRadius, outerRadius, batteryPaint);

        // Inner width is the outline width minus 6 (a 1px stroke plus 2px gap per side), scaled by
        // the level; a 60px outline at 50% gives 27px.
        float fillWidth = (outerRect.width() - 4 - 2) * (batteryLevel / 100.0f);
        RectF fillRect = new RectF(batteryLeft + 1 + 2, batteryTop + 1 + 2, batteryLeft + 1 + 2 + fillWidth, batteryBottom - 1 - 2);
        batteryPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(fillRect, batteryPaint);

        // 这是电池盖
        int capRight = batteryRight + capWidth;
        // Centring the cap: its middle is statusY - (h + c) / 2 + c / 2 = statusY - h / 2, which
        // is also the middle of the outline.
        int capTop = statusY - (batteryHeight + capHeight) / 2;
        int capBottom = capTop + capHeight;
        Rect capRect = new Rect(batteryRight, capTop, capRight, capBottom);
        batteryPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(capRect, batteryPaint);

        // 这是时间
        String time_str = DateFormatter.formatDate(System.currentTimeMillis(), "HH:mm");
        // The clock starts 4dp right of the cap and shares the status baseline.
        float time_x = capRight + ReaderUtils.dp2px(context, 4.0f);
        canvas.drawText(time_str, time_x, statusY, statusPaint);

        // Copies the top band to the header bitmap and the bottom band to the footer bitmap at its
        // origin, each screenWidth by paddingVertical.
        if (headerCanvas != null && footerCanvas != null) {
            headerCanvas.drawBitmap(backgroundBitmap, new Rect(0, 0, screenWidth, paddingVertical), new Rect(0, 0, screenWidth, paddingVertical), null);
            footerCanvas.drawBitmap(backgroundBitmap, new Rect(0, screenHeight - paddingVertical, screenWidth, screenHeight), new Rect(0, 0, screenWidth, paddingVertical), null);
        }
    }

    /**
     * Paints one page's lines into the snapshot bitmap and stores the final baseline in
     * page.topTextY. With dragState 2 it also underlines the characters whose offsets fall between
     * selectionStart and selectionEnd.
     */
    public void drawPageContent(PageBuildState page, int chapterId, int totalPages, int layoutType, PageSnapshot cache, int dragState, int selectionStart, int selectionEnd) {
        if (cache == null) {
            return;
        }
        Bitmap bitmap = cache.getBitmap();
        if (bitmap == null) {
            return;
        }

        Canvas canvas = new Canvas(bitmap);
        // Layout type 4 clears the bitmap first, to transparent when a skin is on so the skin
        // beneath shows, otherwise to the background colour. Other layouts draw over whatever the
        // bitmap already holds.
        if (layoutType == 4) {
            if (skinEnabled) {
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            } else {
                canvas.drawColor(backgroundColor);
            }
        }

        // Any chapterId other than 2 shows a single centred message; only 5 has text, other values
        // draw an empty string.
        if (chapterId != 2) {
            String errorText = "";
            if (chapterId == 5) {
                errorText = "该图书已下架";
            }
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            // top is negative above the baseline, so this height is negative and offsetY lands
            // half a font height below centre. With top -50, bottom 12 and a 1920px screen the
            // baseline is at 991.
            float fontHeight = (fontMetrics.top - fontMetrics.bottom);
            float errorWidth = textPaint.measureText(errorText);
            float offsetX = (screenWidth - errorWidth) / 2.0f;
            float offsetY = (screenHeight - fontHeight) / 2.0f;
            canvas.drawText(errorText, offsetX, offsetY, textPaint);
            return;
        }

        int x;
        float topTextY;
        int max_top_offset;
        int i = 0;
        float bottomY = textPaint.getFontMetrics().bottom;
        float textHeight = 0;
        // Sums the same per-line advances the drawing loops below use, without the spread space;
        // the two must change together or the justification will be off.
        for (int j = 0; j < page.lines.size(); j++) {
            if (j < page.lineIndex) {
                if (j == 0) {
                    textHeight += titleHeight;
                }
                if (j == page.lineIndex - 1) {
                    textHeight += (titleHeight + textMetrics.getChineseHeight());
                } else {
                    textHeight += (textMetrics.getTitleHeight() + lineGap);
                }
            } else {
                if (j == page.lines.size() - 1) {
                    textHeight += textMetrics.getChineseHeight();
                } else {
                    if (page.lines.get(j + 1).isParagraphStart()) {
                        textHeight += (textMetrics.getChineseHeight() + paragraphStartGap);
                    } else {
                        textHeight += (textMetrics.getChineseHeight() + paragraphSpacing);
                    }
                }
            }
        }
        float space = 0;
        // 剩余的空白高度平均分配到各行之间
        float emptySpace = contentHeight - bottomY - textHeight;
        // Leftover height is shared equally between line gaps, e.g. 100px over 11 lines adds 10
        // per gap. Single-line pages and the chapter's last page stay top-aligned; if the text
        // overflows, emptySpace is negative and the gaps shrink.
        if (page.lines.size() > 1 && page.rawPos != totalPages - 1) {
            space = emptySpace / (float) (page.lines.size() - 1);
        }
        // The first baseline sits one Chinese-character height below the content top, and below
        // the top padding unless the layout is type 4.
        topTextY = (layoutType == 4 ? textMetrics.getChineseHeight() : paddingVertical + textMetrics.getChineseHeight()) - 1.0f;
        // The paying-page cut-off is 40% of the screen height, or 40% of the content height in
        // layout type 4.
        int bottom_line_offset = (int) (getScreenHeight() * 0.4f);
        if (layoutType == 4) {
            max_top_offset = (int) (getContentHeight() * 0.4f);
        } else {
            max_top_offset = bottom_line_offset;
        }
        // Lines before lineIndex are title lines drawn with the bold paint; an extra title height
        // is reserved above the first one.
        while (i < page.lineIndex) {
            TxtLine line = page.lines.get(i);
            if (i == 0) {
                topTextY += titleHeight;
            }
            canvas.drawText(line.text, paddingHorizontal, topTextY, this.titlePaint);
            if (i == page.lineIndex - 1) {
                topTextY += (titleHeight + textMetrics.getChineseHeight()) + space;
            } else {
                topTextY += (textMetrics.getTitleHeight() + lineGap) + space;
            }
            i++;
        }
        for (x = i; x < page.lines.size(); x++) {
            TxtLine line = page.lines.get(x);
            int charOffset;
            float sentenceSpace;
            float wordStartX;
            float mOffset;
            // A paragraph's first line is indented by two Chinese-character widths, the same
            // amount loadPagesInner takes off its line width.
            if (line.isParagraphStart()) {
                charOffset = (int) (textMetrics.getChineseWidth() * 2);
            } else {
                charOffset = 0;
            }
            int freeSpace = paddingHorizontal + charOffset;
            // Spreads the line's unused width across the gaps between characters. With
            // contentWidth 960, no indent, a 900px text and 16 characters, each gap grows by 4px.
            // Paragraph-end and single-character lines keep natural spacing.
            if (line.isParagraphEnd() || line.text.length() <= 1) {
                sentenceSpace = 0.0f;
            } else {
                float realWidth = textMetrics.getTextWidth(line.text);
                sentenceSpace = (float) (contentWidth - charOffset - realWidth) / (float) (line.text.length() - 1);
            }
            // Advance from this baseline to the next; after the last line it is 0, so topTextY
            // ends on the last baseline.
            if (x < page.lines.size() - 1) {
                if (page.lines.get(x + 1).isParagraphStart()) {
                    mOffset = (textMetrics.getChineseHeight() + (float) paragraphStartGap) + space;
                } else {
                    mOffset = (textMetrics.getChineseHeight() + (float) paragraphSpacing) + space;
                }
            } else {
                mOffset = 0.0f;
            }
            // On a paying page (type 4), text is drawn only down to about 40 percent of the height. The
            // line that crosses it gets an ellipsis in place of its last two characters and
            // drawing stops.
            if (page.type == 4) {
                // The ellipsis is written into the page's TxtLine, so the changed text stays in
                // the page data.
                if ((topTextY + mOffset) > max_top_offset) {
                    int l = line.text.length();
                    if (l > 2) {
                        line.text = line.text.substring(0, l - 2) + "……";
                    } else {
                        line.text = line.text + "……";
                    }
                }
            }
            // Characters are drawn one at a time so the justification space can follow each one. A
            // wordStartX of 0 means no character has reached selectionStart yet.
            wordStartX = 0;
            int selectedFrom = 0;
            for (int i2 = 0; i2 < line.text.length(); i2++) {
                String word = line.text.substring(i2, i2 + 1);
                canvas.drawText(word, freeSpace, topTextY, textPaint);
                int charPosition = i2 + line.offset;
                if (charPosition >= selectionStart && wordStartX == 0) {
                    wordStartX = freeSpace;
                }
                // freeSpace is an int, so the compound addition truncates each step's fractional
                // width.
                freeSpace += textMetrics.getStringWidth(word) + sentenceSpace;
                if (charPosition <= selectionEnd) {
                    selectedFrom = freeSpace;
                }
            }
            if (dragState == 2 && wordStartX != 0 && selectedFrom != 0) {
                // The underline sits 2dp plus two fifths of the paragraph spacing below the
                // baseline.
                float lineY = topTextY + (ReaderUtils.dp2px(context, 2.0f) + paragraphSpacing * 2 / 5.0f);
                canvas.drawLine(wordStartX, lineY, selectedFrom, lineY, underlinePaint);
            }
            topTextY += mOffset;
            if (page.type == 4) {
                if (topTextY > max_top_offset)
                    break;
            }
        }
        // Overwrites the used-height value set during layout with the last baseline actually
        // drawn.
        page.topTextY = (int) topTextY;

        // For layout type 4 with no title on the page, the snapshot offset is the gap above the
        // first line minus the font descent.
        if (layoutType == 4 && page.lineIndex == 0 && page.lines.size() > 0) {
            int height_top = page.lines.get(0).isParagraphStart() ? paragraphStartGap : paragraphSpacing;
            cache.setOffset(height_top - (int) bottomY);
        }
    }


    /**
     * 加载章节正文内容，生成分页后的页面内容列表。
     *
     * @param textOffset 分页的位置，小于0时定位到最后一页
     */
    public PageResult loadPages(ChapterData chapter, int textOffset) {
        // A negative offset lays out from the start and then selects the final page.
        boolean forceLast = false;
        if (textOffset < 0) {
            forceLast = true;
            textOffset = 0;
        }
        ReaderUtils.logInfo("TxtEngine", "loadPages: chapterId=" + chapter.getChapterId() + " displayOffset=" + textOffset, new Object[0]);
        // First pass: the title and content from the start, stopping at the page holding
        // textOffset.
        PageResult result = loadPagesInner(chapter.getRawTitle(), chapter.getContent(), true, true, textOffset, 0);
        if (result.pages == null) return result;
        if (result.needRelayout) {
            // 内容在最后一行要分页, 进行二次排版
            List<PageBuildState> pageList = realignPages(result.pages);
            // Offsets count the title plus one newline, so subtracting them maps back into the
            // content; a title of 3 characters and offset 104 give position 100.
            int pos = textOffset - chapter.getRawTitle().length() - 1;
            if (pos < 0) {
                pos = 0;
            }
            String content = chapter.getContent().substring(pos);
            // Second pass without the title, numbering characters on from textOffset. When the
            // first pass stopped mid-paragraph its complete flag is false, so the first line is
            // not indented.
            PageResult result2 = loadPagesInner(chapter.getRawTitle(), content, false, result.complete, 0, textOffset);

            String before = "";
            for (int i = 0; i < result.pages.size(); i++) {
                PageBuildState txtPage = result.pages.get(i);
                for (int j = 0; j < txtPage.lines.size(); j++) {
                    before = before + txtPage.lines.get(j).text + "\n";
                }
                before = before + "\n";
            }
            String after = "";
            for (int i = 0; i < pageList.size(); i++) {
                PageBuildState txtPage = pageList.get(i);
                for (int j = 0; j < txtPage.lines.size(); j++) {
                    after = after + txtPage.lines.get(j).text + "\n";
                }
                after = after + "\n";
            }
            // The second pass's pages follow the rebuilt ones.
            if (result2.pages != null) {
                pageList.addAll(result2.pages);
            }
            result.pages = pageList;
            // After merging both passes, page indices are renumbered in order and each page's
            // offset is reset to its first line's character offset.
            for (int i = 0; i < result.pages.size(); i++) {
                PageBuildState txtPage = result.pages.get(i);
                txtPage.position = i;
                txtPage.rawPos = i;
                if (txtPage.lines.size() > 0) {
                    txtPage.offset = txtPage.lines.get(0).offset;
                }
            }
        }
        if (forceLast) {
            result.curPageIndex = result.pages.size() - 1;
        }
        ReaderUtils.logInfo("TxtEngine", "loadPages: forceLine=" + result.needRelayout + " curPageIndex=" + result.curPageIndex + " pages=" + result.pages.size(), new Object[0]);
        return result;
    }

    /**
     * Walks every line from the last page's last line back to the first, subtracting heights from
     * a fresh content height and opening a new page on overflow. Pages and their lines are
     * collected in reverse, then flipped.
     */
    private List<PageBuildState> realignPages(List<PageBuildState> resultList) {
        if (resultList == null || resultList.size() <= 0) return new ArrayList<>();

        PageBuildState afterPage = resultList.get(0);
        int mVisibleHeight = contentHeight;
        List<PageBuildState> buffer = new ArrayList<>();
        List<TxtLine> pageText = new ArrayList<>();

        // 内容在最后一行要分页, 进行二次排版
        for (int i = resultList.size() - 1; i >= 0; i--) {
            PageBuildState page = resultList.get(i);

            for (int j = page.lines.size() - 1; j >= 0; j--) {
                TxtLine line = page.lines.get(j);
                boolean isTitle = false;
                // Only lines on the original first page before its lineIndex count as title lines.
                if (i == 0 && j < page.lineIndex) {
                    isTitle = true;
                }

                if (isTitle) {
                    mVisibleHeight -= textMetrics.getTitleHeight();
                    if (line.isParagraphStart()) {
                        mVisibleHeight -= titleHeight;
                    }
                } else {
                    mVisibleHeight -= textMetrics.getChineseHeight();
                }

                // On overflow the collected lines become a page without title lines, and j++ makes
                // the loop retry the same line on the empty page.
                if (mVisibleHeight < 0) {  // 新页
                    Collections.reverse(pageText);
                    PageBuildState txtPage = new PageBuildState();
                    txtPage.type = 1;
                    txtPage.position = buffer.size();
                    txtPage.rawPos = txtPage.position;
                    txtPage.title = page.title;
                    txtPage.lines = new ArrayList<>(pageText);
                    txtPage.lineIndex = 0;
                    buffer.add(txtPage);

                    pageText.clear();
                    mVisibleHeight = contentHeight;
                    j++;
                } else {

                    pageText.add(line);
                    int paragraphMargin = 0;

                    if (isTitle) {
                        if (line.isParagraphStart()) {
                            // A title line that starts a paragraph already had the title height
                            // taken off above, so it skips the margin.
                            continue;
                        }
                        paragraphMargin = lineGap;
                    } else {

                        if (!line.isParagraphStart()) {

                            paragraphMargin = paragraphSpacing;
                        } else {
                            // Walking backwards, the margin taken after a line is the gap above
                            // it. A paragraph start right after the title lines gets the title
                            // height instead of paragraphStartGap.
                            if (j > 0 && j - 1 < page.lineIndex) {
                                paragraphMargin = titleHeight;
                            } else {
                                paragraphMargin = paragraphStartGap;
                            }
                        }

                    }

                    mVisibleHeight -= paragraphMargin;
                }
            }
        }
        // Leftover lines form the earliest page, which keeps the first page's title line count.
        if (pageText.size() != 0) {
            Collections.reverse(pageText);

            PageBuildState txtPage = new PageBuildState();
            txtPage.type = 1;
            txtPage.position = buffer.size();
            txtPage.rawPos = txtPage.position;
            txtPage.title = afterPage.title;
            txtPage.lines = new ArrayList<>(pageText);
            txtPage.lineIndex = afterPage.lineIndex;
            buffer.add(txtPage);

            pageText.clear();
        }

        // The page built from the earliest lines takes the title and its title line count from
        // the original first page.
        if (buffer.size() > 0) {
            PageBuildState firstPage = buffer.get(buffer.size() - 1);
            firstPage.title = afterPage.title;
            // Clamped so lineIndex never exceeds the lines the page actually holds.
            firstPage.lineIndex = Math.min(afterPage.lineIndex, firstPage.lines.size());
        }
        Collections.reverse(buffer);
        return buffer;
    }

    /**
     * Lays out the optional title and then each newline-separated paragraph, numbering characters
     * from initFedText. A positive loadPages is the target offset: layout stops once a content
     * line reaches it, unless the remaining room is under one line at exactly that offset.
     * isFirstOrLastChapter false leaves the first paragraph unindented.
     */
    private PageResult loadPagesInner(String mTitle_0, String mContent_0, boolean firstChapter, boolean isFirstOrLastChapter, int loadPages, int initFedText) {
        String title = mTitle_0;
        String content = mContent_0;
        List<TxtLine> buffer;
        List<PageBuildState> resultList;
        boolean line_need_new_page = false;
        int mVisibleHeight = contentHeight;
        int mTitleLines = 0;
        boolean bContentEnd = true;
        // Once set, the offset checks are skipped and layout runs to the end of the content.
        boolean redrawFeedPosition = false;
        int mFedTextPages = 0;

        // Without a content area there is nothing to measure against, so pages stay null and
        // loadPages returns early.
        if (mVisibleHeight <= 0 || contentWidth <= 0) {
            return new PageResult(false, null, 0, false);
        }
        // String.split drops trailing empty strings, so blank lines at the end of the content are
        // not counted.
        String[] lines = content.split("\n");
        int i = 0;
        buffer = new ArrayList<>();
        resultList = new ArrayList<>();
        boolean isTitle = firstChapter;
        try {
            while ((isTitle || i < lines.length)) {
                if (isTitle) {
                    // Reserves space above the title, matching the extra title height
                    // drawPageContent adds before the first title line.
                    mVisibleHeight -= titleHeight;
                } else {
                    title = lines[i];
                    i++;
                }

                // 首段不从段首开始时（接续上一页截断的段落），不做首行缩进
                boolean isNewLine;
                // The flag is consumed once, so only the first paragraph can skip its indent.
                if (!isFirstOrLastChapter) {
                    isNewLine = false;
                    isFirstOrLastChapter = true;
                } else {
                    isNewLine = true;
                }

                while (title.length() > 0) {
                    int sizep;
                    if (isTitle) {
                        // Room left after placing one more line; a negative value means the line
                        // does not fit.
                        sizep = (int) (mVisibleHeight - textMetrics.getTitleHeight());
                    } else {
                        sizep = (int) (mVisibleHeight - textMetrics.getChineseHeight());
                    }

                    if (sizep < 0) { // 新页
                        PageBuildState txtPage = new PageBuildState();
                        txtPage.type = 1;
                        txtPage.position = resultList.size();
                        txtPage.rawPos = txtPage.position;
                        // topTextY records the used height of the page, for example contentHeight
                        // 1000 with 120 left gives 880.
                        txtPage.topTextY = contentHeight - mVisibleHeight;
                        txtPage.title = mTitle_0;
                        txtPage.lines = new ArrayList<>(buffer);
                        txtPage.lineIndex = mTitleLines;
                        if (buffer.size() > 0) {
                            txtPage.offset = buffer.get(0).offset;
                        }
                        resultList.add(txtPage);

                        buffer.clear();
                        mVisibleHeight = contentHeight;
                        mTitleLines = 0;
                        // Retries the same remaining text on the fresh page; the title line count
                        // restarts at 0.
                        continue;
                    }

                    int mTextWidthTemp = contentWidth;
                    String text = title;
                    float[] measuredWidth = new float[1];

                    int charSize;
                    if (isTitle) {
                        charSize = titlePaint.breakText(text, true, mTextWidthTemp, measuredWidth);
                    } else {
                        if (isNewLine) {
                            // The first line of a paragraph has two Chinese-character widths less
                            // room, matching the indent drawPageContent applies.
                            mTextWidthTemp = (int) (mTextWidthTemp - (textMetrics.getChineseWidth() * 2));
                        }
                        charSize = textPaint.breakText(text, true, mTextWidthTemp, measuredWidth);
                    }
                    boolean shouldPaddingParagraph;
                    // 行尾剩余不足一个字且下一个字符是标点时，避免标点出现在行首
                    if (((mTextWidthTemp - ((int) measuredWidth[0])) < textMetrics.getChineseWidth()) && title.length() > charSize) {
                        shouldPaddingParagraph = false;
                        if (charSize > 3) {
                            String lastChar = title.substring(charSize, charSize + 1);
                            if (isPunctuation(lastChar)) {
                                String punctuations = title.substring(charSize - 1, charSize);
                                if (isPunctuation(punctuations)) {
                                    punctuations = title.substring(charSize - 2, charSize - 1);
                                    if (isPunctuation(punctuations)) {
                                        shouldPaddingParagraph = true;
                                    }
                                }
                            }
                        }
                        while (!shouldPaddingParagraph && charSize > 3) {
                            String temp = title.substring(charSize, charSize + 1);
                            if (!isPunctuation(temp)) {
                                shouldPaddingParagraph = true;
                            } else {
                                charSize--;
                            }
                        }
                    }

                    String mLineContent = title.substring(0, charSize);
                    title = title.substring(charSize);
                    boolean lineEnd = title.length() <= 0;
                    buffer.add(new TxtLine(mLineContent, initFedText, isNewLine, lineEnd));
                    // initFedText moves past the characters just placed, so the next line's offset
                    // starts where this one ended.
                    initFedText += charSize;
                    int paragraphMargin;
                    if (isTitle) {
                        mTitleLines++;
                        paragraphMargin = lineGap;
                    } else {
                        paragraphMargin = paragraphSpacing;
                    }
                    // Replaces the spacing after this line; at the paragraph end it is swapped
                    // below.
                    mVisibleHeight = sizep - paragraphMargin;

                    // Stops at the first content line whose end reaches the requested offset; an
                    // offset inside the title stops after the whole title, below. The rest of
                    // the source line is written back into lines[i] after stepping i back, so a
                    // later pass can resume mid-paragraph; bContentEnd is cleared only when text
                    // is still left on that line.
                    if (!isTitle && !redrawFeedPosition && loadPages > 0 && (initFedText >= loadPages)) {
                        if (title.length() > 0) {
                            bContentEnd = false;
                            isFirstOrLastChapter = false;
                        }
                        line_need_new_page = true;
                        // 加载重复的一行
                        i--;
                        lines[i] = title;
                        break;
                    }
                    isNewLine = false;
                }
                // Counts the newline between source lines. After the title, lineGap is swapped for
                // the title height, and after a paragraph, paragraphSpacing is swapped for
                // paragraphStartGap.
                if (!line_need_new_page) {
                    initFedText++;
                    if (isTitle) {
                        mVisibleHeight = mVisibleHeight - titleHeight;
                        mVisibleHeight = mVisibleHeight + lineGap;
                    } else if (buffer.size() != 0) {
                        mVisibleHeight = mVisibleHeight - paragraphStartGap;
                        mVisibleHeight = mVisibleHeight + paragraphSpacing;
                    }
                }
                if (isTitle) {
                    isTitle = false;
                }

                // An offset inside the title or at a paragraph end is caught here, after the whole
                // line has been placed.
                if (!redrawFeedPosition && loadPages > 0 && (initFedText >= loadPages)) {
                    line_need_new_page = true;
                }
                if (line_need_new_page) {
                    // Number of pages up to the target, counting the unfinished buffer as one more
                    // page.
                    mFedTextPages = resultList.size();
                    if (buffer.size() > 0) {
                        mFedTextPages++;
                    }
                    // 当前页剩余空间不足一行且正好到达目标位置时，继续排版余下内容
                    if (!(mVisibleHeight < textMetrics.getChineseHeight()) || initFedText != loadPages) {
                        break;
                    }
                    title = mTitle_0;
                    redrawFeedPosition = true;
                    line_need_new_page = false;
                } else {
                    title = mTitle_0;
                }
            }
            // Flushes the unfinished page; its used height is clamped to the content height when
            // the room went negative.
            if (buffer.size() != 0) {
                PageBuildState txtPage = new PageBuildState();
                txtPage.type = 1;
                txtPage.position = resultList.size();
                txtPage.rawPos = txtPage.position;
                if (mVisibleHeight > 0) {
                    txtPage.topTextY = contentHeight - mVisibleHeight;
                } else {
                    txtPage.topTextY = contentHeight;
                }
                ReaderUtils.logInfo("TxtEngine", "loadPagesInner: mVisibleHeight=" + contentHeight, new Object[0]);
                ReaderUtils.logInfo("TxtEngine", "loadPagesInner: topTextY=" + txtPage.topTextY, new Object[0]);
                txtPage.title = mTitle_0;
                txtPage.lines = new ArrayList<>(buffer);
                txtPage.lineIndex = mTitleLines;
                if (buffer.size() > 0) {
                    txtPage.offset = buffer.get(0).offset;
                }
                resultList.add(txtPage);
                buffer.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new PageResult(line_need_new_page, resultList, mFedTextPages, bContentEnd);
    }
}
