/*
 * Turns the loosely typed data of a server answer into an ordered list of ad placements, held as
 * its own copy, and lets a loader walk it one provider at a time through next. parse turns the
 * input into a JSON array, drops entries without a provider, and turns parse errors into an empty
 * list, so callers never get null.
 */
package com.evveza.adreader.bean.ad;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The ad configuration of one slot: the providers that may fill it, in the order they are tried.
 * An empty list means no ad is configured for the slot.
 */
public class AdContentList {

    private final List<AdContent> list;

    public AdContentList(List<AdContent> list) {
        // Copies the list so that later changes to the caller's list don't reach this one; null
        // becomes an empty list.
        this.list = list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /**
     * The config from the data field of the server's answer: a list of AdContent, or a single one.
     * Anything else (null, a malformed answer) gives an empty list.
     */
    public static AdContentList parse(Object data) {
        if (data == null) {
            return new AdContentList(null);
        }
        try {
            Gson gson = new Gson();
            // A String is parsed as JSON text; any other object, such as a map Gson made earlier,
            // is turned back into a tree.
            JsonElement tree = data instanceof String ? gson.fromJson((String) data, JsonElement.class)
                    : gson.toJsonTree(data);
            if (tree == null || tree.isJsonNull()) {
                return new AdContentList(null);
            }
            // A lone object is wrapped in a one-element array so that the list type below fits.
            if (tree.isJsonObject()) {
                JsonArray single = new JsonArray();
                single.add(tree);
                tree = single;
            }
            List<AdContent> parsed = gson.fromJson(tree, new TypeToken<List<AdContent>>() {
            }.getType());
            List<AdContent> kept = new ArrayList<>();
            if (parsed != null) {
                for (AdContent ad : parsed) {
                    // Example: [{"cp":"baidu"}, {"siteId":3}] keeps only the first entry, because
                    // the second has no cp.
                    if (ad != null && ad.getCp() != null) {
                        kept.add(ad);
                    }
                }
            }
            return new AdContentList(kept);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return new AdContentList(null);
        }
    }

    public List<AdContent> getList() {
        return Collections.unmodifiableList(list);
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    /**
     * The provider to try after the given one (the first when after is null); null when none is
     * left or after is not in this list.
     */
    public AdContent next(AdContent after) {
        if (after == null) {
            return list.isEmpty() ? null : list.get(0);
        }
        // indexOf falls back to identity because AdContent has no equals, so after must be the
        // very object taken from this list; in a list of three, next on the third gives null.
        int index = list.indexOf(after);
        if (index < 0 || index + 1 >= list.size()) {
            return null;
        }
        return list.get(index + 1);
    }
}
