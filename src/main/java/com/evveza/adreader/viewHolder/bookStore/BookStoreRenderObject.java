/*
 * Holds the data for one book store row: scalar display settings plus several maps keyed by an
 * integer section key. Callers fill the maps through the add methods and set mapKey; the getters
 * then read only the entry for the current mapKey. When that key has no entry, they return false
 * or "". Changing mapKey therefore switches every getter to another section at once, without
 * copying data. clearMap empties the item, rank, trace and attribute maps but leaves unitMap,
 * showScoreMap and every scalar field as they are.
 */
package com.evveza.adreader.viewHolder.bookStore;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

public class BookStoreRenderObject {
    public boolean resetSelectItem = false;
    public int id = 0;
    public int type = -1;
    public int color = 0;
    /**
     * Selects the entry read by every getter below; view holders also use it to pick their item
     * list with map.get(mapKey).
     */
    public int mapKey = 0;
    public int isShowScore;
    public String subIds;
    public String backgroundImg = "";
    public String unit = "";
    public int isShowReaders = 0;
    public View adView = null;
    public int adTimes = 1;
    public int feedBlockId = 0;
    public int feedModuleId = 0;
    public int mRankId = 0;
    /**
     * Placed in front of the section trace when the banner row records a show event.
     */
    public String preTrace = "";

    /**
     * Item lists per section key; LinkedHashMap keeps the keys in insertion order when iterated.
     */
    public LinkedHashMap<Integer, List<Object>> map = new LinkedHashMap<>();
    public LinkedHashMap<Integer, String> unitMap = new LinkedHashMap<>();
    private LinkedHashMap<Integer, Boolean> realRankMap = new LinkedHashMap<>();
    public LinkedHashMap<Integer, Integer> showScoreMap = new LinkedHashMap<>();

    private LinkedHashMap<Integer, String> blockTraceMap = new LinkedHashMap<>();
    private LinkedHashMap<Integer, String> sectionTraceMap = new LinkedHashMap<>();
    private LinkedHashMap<Integer, String> bookTraceMap = new LinkedHashMap<>();

    private LinkedHashMap<Integer, List<String>> blockAttrMap = new LinkedHashMap<>();
    private LinkedHashMap<Integer, List<String>> sectionAttrMap = new LinkedHashMap<>();
    private LinkedHashMap<Integer, List<String>> bookAttrMap = new LinkedHashMap<>();

    /**
     * A later call with the same key replaces the earlier value, as do the three trace setters
     * below.
     */
    public void addRealRank(int mapKey, boolean isRealRank) {
        realRankMap.put(mapKey, isRealRank);
    }

    public void addBlockTrace(int mapKey, String trace) {
        blockTraceMap.put(mapKey, trace);
    }

    public void addSectionTrace(int mapKey, String trace) {
        sectionTraceMap.put(mapKey, trace);
    }

    public void addBookTrace(int mapKey, String trace) {
        bookTraceMap.put(mapKey, trace);
    }

    /**
     * With no values nothing is stored, so an earlier entry for the key survives; otherwise the
     * values are copied into a new list, replacing any old one.
     */
    public void addBlockAttr(int mapKey, String... attr) {
        if (attr.length > 0) {
            blockAttrMap.put(mapKey, new ArrayList<>(Arrays.asList(attr)));
        }
    }

    public void addSectionAttr(int mapKey, String... attr) {
        if (attr.length > 0) {
            sectionAttrMap.put(mapKey, new ArrayList<>(Arrays.asList(attr)));
        }
    }

    public void addBookAttr(int mapKey, String... attr) {
        if (attr.length > 0) {
            bookAttrMap.put(mapKey,  new ArrayList<>(Arrays.asList(attr)));
        }
    }

    /**
     * A key with no entry counts as not a real rank.
     */
    public boolean realRank() {
        if (realRankMap.containsKey(mapKey)) {
            return realRankMap.get(mapKey);
        }
        return false;
    }

    public String getBlockTrace() {
        if (blockTraceMap.containsKey(mapKey)) {
            return blockTraceMap.get(mapKey);
        }
        return "";
    }

    public String getSectionTrace() {
        if (sectionTraceMap.containsKey(mapKey)) {
            return sectionTraceMap.get(mapKey);
        }
        return "";
    }

    public String getBookTrace() {
        if (bookTraceMap.containsKey(mapKey)) {
            return bookTraceMap.get(mapKey);
        }
        return "";
    }

    /**
     * Joins the values in insertion order with "&": after addBlockAttr(3, "a", "b", "c") and with
     * mapKey 3 this gives "a&b&c"; a single value gets no separator.
     */
    public String getBlockAttr() {
        if (blockAttrMap.containsKey(mapKey)) {
            List<String> attr = blockAttrMap.get(mapKey);
            if (attr == null) return "";
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < attr.size(); i++) {
                if (i == 0) {
                    builder.append(attr.get(i));
                }else {
                    builder.append("&").append(attr.get(i));
                }
            }
            return builder.toString();
        }
        return "";
    }

    public String getSectionAttr() {
        if (sectionAttrMap.containsKey(mapKey)) {
            List<String> attr = sectionAttrMap.get(mapKey);
            if (attr == null) return "";
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < attr.size(); i++) {
                if (i == 0) {
                    builder.append(attr.get(i));
                }else {
                    builder.append("&").append(attr.get(i));
                }
            }
            return builder.toString();
        }
        return "";
    }

    public String getBookAttr() {
        if (bookAttrMap.containsKey(mapKey)) {
            List<String> attr = bookAttrMap.get(mapKey);
            if (attr == null) return "";
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < attr.size(); i++) {
                if (i == 0) {
                    builder.append(attr.get(i));
                }else {
                    builder.append("&").append(attr.get(i));
                }
            }
            return builder.toString();
        }
        return "";
    }

    /**
     * Afterwards every getter returns "" or false until the add methods run again.
     */
    public void clearMap() {
        map.clear();
        realRankMap.clear();
        blockTraceMap.clear();
        sectionTraceMap.clear();
        bookTraceMap.clear();
        blockAttrMap.clear();
        sectionAttrMap.clear();
        bookAttrMap.clear();
    }
}
