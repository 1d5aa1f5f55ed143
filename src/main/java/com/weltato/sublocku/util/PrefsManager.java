/*
 * Singleton over one libGDX Preferences store whose name is fixed by the first getInstance call.
 * putValue notifies an optional change listener, then stores the value with the put method
 * matching its boxed type. PrefsValue objects passed in are also kept, and flush writes each again
 * before persisting.
 */
package com.weltato.sublocku.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;

/**
 * Small helper class for managing preferences
 */

public class PrefsManager {
	private static volatile PrefsManager sInstance;

	private final Array<PrefsValue> values;
	private Preferences preferences;
	private IOnChangeListener changeListener;
	private final String name;

	private PrefsManager(String name) {

		// An empty name falls back to the application listener's toString as the store name.
		if (name.isEmpty()) {
			name = Gdx.app.getApplicationListener().toString();
		}

		preferences = Gdx.app.getPreferences(name);
		values = new Array<>(4);
		this.name = name;
	}

	public static PrefsManager getInstance(String name) {
		if (sInstance == null) {
			synchronized (PrefsManager.class) {
				if (sInstance == null) {
					sInstance = new PrefsManager(name);
				}
			}
		}

		// A later call with a different name throws instead of opening a second store.
		if (!name.equals(sInstance.name)) {
			throw new IllegalArgumentException("PrefsManager is initialized with name " + sInstance.name);
		}

		return sInstance;
	}

	public PrefsValue findValue(String name) {
		for (int i = 0, s = values.size; i < s; i++) {
			PrefsValue<?> value = values.get(i);
			if (name.equalsIgnoreCase(value.name)) {
				return value;
			}
		}
		return null;
	}

	public PrefsManager putValue(PrefsValue value) {
		// contains with identity false uses equals, which compares name and value, so a same-named
		// object holding a different value becomes a separate entry.
		if (!values.contains(value, false)) {
			values.add(value);
		}

		putValue(value.getName(), value.getValue());
		return this;
	}

	public <T> PrefsManager putValue(String name, T value) {
		// The listener gets the registered PrefsValue for that key, or null, as the old value,
		// before anything is written.
		if (changeListener != null) {
			changeListener.onChange(name, findValue(name), value);
		}
		// Dispatch is by exact class, so value must be non-null; any other type is only logged,
		// not stored.
		if (value.getClass().equals(Boolean.class)) {
			preferences.putBoolean(name, (Boolean) value);
		} else if (value.getClass().equals(Integer.class)) {
			preferences.putInteger(name, (Integer) value);
		} else if (value.getClass().equals(Long.class)) {
			preferences.putLong(name, (Long) value);
		} else if (value.getClass().equals(Float.class)) {
			preferences.putFloat(name, (Float) value);
		} else if (value.getClass().equals(String.class)) {
			preferences.putString(name, (String) value);
		} else {
			Gdx.app.log("ERROR", "Unsupported type " + value.getClass());
		}

		return this;
	}

	public PrefsManager putBoolean(String key, boolean value) {
		putValue(key, value);
		return this;
	}

	public boolean getBoolean(String key, boolean def) {
		return preferences.getBoolean(key, def);
	}

	public PrefsManager putInteger(String key, int value) {
		putValue(key, value);
		return this;
	}

	public int getInteger(String key, int def) {
		return preferences.getInteger(key, def);
	}

	public void flush() {
		for (int i = 0, s = values.size; i < s; i++) {
			PrefsValue<?> value = values.get(i);
			putValue(value);
		}
		preferences.flush();
	}

	public interface IOnChangeListener {

		public <T> void onChange(String key, T oldVal, T newVal);
	}

}
