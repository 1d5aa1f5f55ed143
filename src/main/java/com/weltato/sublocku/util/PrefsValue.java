/*
 * Named preference value whose equality and hash use both name and value, so PrefsManager treats
 * same-named entries with different values as distinct.
 */
package com.weltato.sublocku.util;

/**
 * Simple class with generic holding data from {@link PrefsManager}
 *
 */
public abstract class PrefsValue<T> {
	public String name;
	private T value;

	public T getValue() {
		return value;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Exact class match, so two different subclasses never compare equal.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		PrefsValue<?> that = (PrefsValue<?>) o;

		if (!name.equals(that.name)) {
			return false;
		}
		return value != null ? value.equals(that.value) : that.value == null;

	}

	@Override
	public int hashCode() {
		int result = name.hashCode();
		result = 31 * result + (value != null ? value.hashCode() : 0);
		return result;
	}
}
