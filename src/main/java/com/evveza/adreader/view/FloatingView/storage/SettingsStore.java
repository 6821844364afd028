/*
 * Gives static access to a single PreferenceStore bound to one fixed preferences file. init must
 * run with a Context before saves succeed or reads return stored values.
 */
package com.evveza.adreader.view.FloatingView.storage;

import android.content.Context;

public class SettingsStore
{

	private static PreferenceStore store = new PreferenceStore();

	public static void init(Context context)
	{
		// The file name is fixed, so every caller of this class shares the same key space.
		store.open(context, "saveDataGrobal");
	}

	public static boolean saveInt(String key, int value)
	{
		if (store != null)
		{
			return store.saveInt(key, value);
		}
		return false;
	}

	public static int getInt(String key, int defValue)
	{
		if (store != null)
		{
			return store.getInt(key, defValue);
		}
		return 0;
	}
	
}
