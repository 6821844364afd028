/*
 * Immutable title, description and image URL for a store feed ad; null arguments become empty
 * strings, so readers never see null.
 */
package com.umeng.umzid.pro;

/**
 * What a store feed ad shows: its title, description and image (empty for an ad that comes as
 * the provider's own view).
 */
public class StoreAdInfo {
    public final String title;
    public final String desc;
    public final String imageUrl;

    public StoreAdInfo(String title, String desc, String imageUrl) {
        this.title = title == null ? "" : title;
        this.desc = desc == null ? "" : desc;
        this.imageUrl = imageUrl == null ? "" : imageUrl;
    }
}
