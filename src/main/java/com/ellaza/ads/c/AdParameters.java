/*
 * Holds ad request parameters in two separate stores: booleans, ints, longs and strings go into an
 * Android Bundle, and arbitrary objects go into an insertion-ordered map. Each typed getter reads
 * only the store its matching put writes to. containsKey, remove and size span both stores. A key
 * can exist in both stores at once.
 */
package com.ellaza.ads.c;

import android.os.Bundle;

import java.util.LinkedHashMap;

public class AdParameters {

	private final Bundle bundle = new Bundle();
	private final LinkedHashMap<String, Object> objectMapping = new LinkedHashMap<String, Object>();

	public AdParameters() {

	}

	/**
	 * Copies the entries of both stores with putAll, so object values are shared with params
	 * rather than cloned.
	 */
	public AdParameters(AdParameters params) {
		bundle.putAll(params.bundle);
		objectMapping.putAll(params.objectMapping);
	}

	public void clear() {
		bundle.clear();
		objectMapping.clear();
	}

	public boolean containsKey(String key) {
		if (bundle.containsKey(key)) {
			return true;
		}
		if (objectMapping.containsKey(key)) {
			return true;
		}
		return false;
	}

	public boolean getBoolean(String key) {
		return bundle.getBoolean(key);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return bundle.getBoolean(key, defaultValue);
	}

	/**
	 * Returns the live Bundle, not a copy, so changes made through it alter this instance.
	 */
	public Bundle getBundle() {
		return bundle;
	}

	public int getInt(String key) {
		return bundle.getInt(key);
	}

	public int getInt(String key, int defaultValue) {
		return bundle.getInt(key, defaultValue);
	}

	public long getLong(String key) {
		return bundle.getLong(key);
	}

	public long getLong(String key, long defaultValue) {
		return bundle.getLong(key, defaultValue);
	}

	@SuppressWarnings("unchecked")
	public <T> T getObject(String key) {
		return (T) objectMapping.get(key);
	}

	/**
	 * Tests containsKey rather than null, so a key explicitly mapped to null returns null, not
	 * defaultValue.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getObject(String key, T defaultValue) {
		if (!objectMapping.containsKey(key)) {
			return defaultValue;
		}
		return (T) objectMapping.get(key);
	}

	/**
	 * Returns the live map; edits through it alter this instance.
	 */
	public LinkedHashMap<String, Object> getObjectMapping() {
		return objectMapping;
	}

	public String getString(String key) {
		return bundle.getString(key);
	}

	public String getString(String key, String defaultValue) {
		return bundle.getString(key, defaultValue);
	}

	/**
	 * Merges the given Bundle's entries, overwriting values for equal keys; the object map is
	 * untouched.
	 */
	public void putAll(Bundle bundle) {
		this.bundle.putAll(bundle);
	}

	public void putBoolean(String key, boolean value) {
		bundle.putBoolean(key, value);
	}

	public void putInt(String key, int value) {
		bundle.putInt(key, value);
	}

	public void putLong(String key, long value) {
		bundle.putLong(key, value);
	}

	public void putObject(String key, Object value) {
		objectMapping.put(key, value);
	}

	public void putString(String key, String value) {
		bundle.putString(key, value);
	}

	/**
	 * Removes only from the Bundle when the key is there, otherwise from the object map, so a key
	 * held in both stores keeps its object entry after one call.
	 */
	public void remove(String key) {
		if (bundle.containsKey(key)) {
			bundle.remove(key);
		} else {
			if (objectMapping.containsKey(key)) {
				objectMapping.remove(key);
			}
		}
	}

	/**
	 * A key held in both stores counts twice: "k" put as a string and as an object gives 2.
	 */
	public int size() {
		return bundle.size() + objectMapping.size();
	}
}
