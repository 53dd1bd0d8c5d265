package org.geometerplus.zlibrary.core.options;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named setting. Values live in one preference file once {@link #setStorage} has been called
 * (ZLAndroidLibrary does it); before that they are kept in memory only.
 */
public abstract class ZLOption {
	private static SharedPreferences ourStorage;

	public static void setStorage(Context context) {
		ourStorage = context.getSharedPreferences("zloptions", Context.MODE_PRIVATE);
	}

	private final String myKey;
	private String myValue;

	protected ZLOption(String group, String name, String defaultValue) {
		// The key is "group:name", for example "LookNFeel:Orientation". Options with the same
		// group and name share one stored value.
		myKey = group + ":" + name;
		myValue = defaultValue;
	}

	protected String getConfigValue() {
		// The in-memory value is the fallback for a key not yet stored.
		return ourStorage != null ? ourStorage.getString(myKey, myValue) : myValue;
	}

	protected void setConfigValue(String value) {
		myValue = value;
		if (ourStorage != null) {
			// apply() writes to disk asynchronously; reads see the new value at once.
			ourStorage.edit().putString(myKey, value).apply();
		}
	}
}
