/*
 * Contract for a native ad's display data: title, description, icon and image URLs, a data-source
 * code and a caller-attached tag.
 */
package com.ellaza.ads.c;

import com.ellaza.ads.base.core.AdDataBase;

import java.util.List;

public abstract interface NativeAdDataComm extends AdDataBase {

	abstract int getDataSource();

	abstract String getDesc();

	abstract String getIconUrl();

	abstract List<String> getImageList();

	abstract String getImageUrl();

	abstract <T> T getTag();

	abstract String getTitle();
}
