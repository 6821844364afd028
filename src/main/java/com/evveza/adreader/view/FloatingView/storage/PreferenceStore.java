/*
 * Stores int values in one SharedPreferences file. Call open first: until then saveInt returns
 * false and getInt returns 0 rather than defValue.
 */
package com.evveza.adreader.view.FloatingView.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore
{

	private SharedPreferences prefs = null;

	public void open(Context context, String prefsname)
	{
		// Mode 0 is Context.MODE_PRIVATE. Calling open again switches this store to another file.
		prefs = context.getSharedPreferences(prefsname, 0);
	}

	public boolean saveInt(String key, int value)
	{
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(key, value);
			// commit writes synchronously and returns whether the write reached storage.
			return editor.commit();
		}
		return false;
	}

	public int getInt(String key, int defValue)
	{
		int result = 0;
		if (prefs != null)
		{
			result = prefs.getInt(key, defValue);
		}
		return result;
	}

}
